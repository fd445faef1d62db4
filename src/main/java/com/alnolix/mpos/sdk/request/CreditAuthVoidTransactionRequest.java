/*
 * Builds a request that voids a credit authorization by its original transaction ID, with no
 * amount. The parent chain adds a random client ID and a UTC creation time.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * Request for a Credit Authorization Void Transaction.
 */
public class CreditAuthVoidTransactionRequest extends OriginalSaleTransactionRequest{

    public CreditAuthVoidTransactionRequest(String originalSaleTransactionId,
                                                String gpsLongitude,
                                                String gpsLatitude) {
        // Longitude precedes latitude, as the parent expects.
        super(TransactionType.CreditAuthVoid,
                originalSaleTransactionId,
                gpsLongitude,
                gpsLatitude);
    }

}
