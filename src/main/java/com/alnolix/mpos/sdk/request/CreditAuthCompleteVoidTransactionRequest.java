/*
 * Builds a request that voids a completed credit authorization. It carries only the type, the
 * original transaction ID and GPS data, with no amount or products.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * Request for a Credit Authorization Completion Void Transaction.
 */
public class CreditAuthCompleteVoidTransactionRequest extends OriginalSaleTransactionRequest{

    public CreditAuthCompleteVoidTransactionRequest(String originalSaleTransactionId,
                                                        String gpsLongitude,
                                                        String gpsLatitude) {
        // Longitude is passed before latitude, matching the parent's parameter order.
        super(TransactionType.CreditAuthCompletionVoid,
                originalSaleTransactionId,
                gpsLongitude,
                gpsLatitude);
    }
}
