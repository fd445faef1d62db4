/*
 * Builds a credit refund request that needs no original sale ID. It extends the base class
 * directly and keeps its own amount.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

/**
 * Request for a Credit Card Refund Transaction.
 */
public class CreditCardRefundTransactionRequest extends BaseTransactionRequest {

    /**
     * Final, unlike the settable amount held by AmountTransactionRequest subclasses.
     */
    private final Amount amount;

    public CreditCardRefundTransactionRequest(Amount amount,
                                                        String gpsLongitude,
                                                        String gpsLatitude) {
        // Shares the CreditRefund type with CreditRefundTransactionRequest, so code that tells the
        // two apart must check the class, not getType().
        super(TransactionType.CreditRefund,
                gpsLongitude,
                gpsLatitude);
        this.amount = amount;
    }

    /**
     * Amount of this transaction.
     *
     * @return {@link Amount}
     */
    public Amount getAmount() {
        return amount;
    }
}
