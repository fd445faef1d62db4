/*
 * Builds a request that voids a credit sale, identified only by the original sale's transaction ID
 * plus GPS data.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * Request for a Credit Sale Void Transaction.
 */
public class CreditSaleVoidTransactionRequest extends OriginalSaleTransactionRequest{

    public CreditSaleVoidTransactionRequest(String originalSaleTransactionId,
                                                String gpsLongitude,
                                                String gpsLatitude) {
        // Longitude precedes latitude in this call.
        super(TransactionType.CreditSaleVoid,
                originalSaleTransactionId,
                gpsLongitude,
                gpsLatitude);
    }
}
