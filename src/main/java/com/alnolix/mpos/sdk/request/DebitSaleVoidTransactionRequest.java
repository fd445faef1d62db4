/*
 * Builds a request that voids a debit sale by the original sale's transaction ID, with no amount.
 * Each instance gets its own random client ID at construction.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * Request for a Debit Sale Void Transaction.
 */
public class DebitSaleVoidTransactionRequest extends OriginalSaleTransactionRequest{

    public DebitSaleVoidTransactionRequest(String originalSaleTransactionId,
                                               String gpsLongitude,
                                               String gpsLatitude) {
        super(TransactionType.DebitSaleVoid,
                originalSaleTransactionId,
                gpsLongitude,
                gpsLatitude);
    }
}
