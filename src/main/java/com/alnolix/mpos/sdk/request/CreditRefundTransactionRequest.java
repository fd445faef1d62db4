/*
 * Builds a credit refund request tied to an original sale, with an amount that can be replaced
 * later through setAmount.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

/**
 * Request for a Credit Refund Transaction.
 */
public class CreditRefundTransactionRequest extends AmountTransactionRequest {

    public CreditRefundTransactionRequest(String originalSaleTransactionId,
                                                Amount amount,
                                                String gpsLongitude,
                                                String gpsLatitude) {
        // Uses the same CreditRefund type as CreditCardRefundTransactionRequest, but only this
        // class carries an original sale ID.
        super(TransactionType.CreditRefund,
                originalSaleTransactionId,
                amount,
                gpsLongitude,
                gpsLatitude);
    }
}
