/*
 * Builds a debit refund request tied to an original sale ID, with a refund amount that stays
 * settable.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

/**
 * Request for a Debit Refund Transaction.
 */
public class DebitRefundTransactionRequest extends AmountTransactionRequest {

    public DebitRefundTransactionRequest(String originalSaleTransactionId,
                                             Amount amount,
                                             String gpsLongitude,
                                             String gpsLatitude) {
        // The parent stores the amount before returning, and setAmount can replace it afterwards.
        super(TransactionType.DebitRefund,
                originalSaleTransactionId,
                amount,
                gpsLongitude,
                gpsLatitude);
    }
}
