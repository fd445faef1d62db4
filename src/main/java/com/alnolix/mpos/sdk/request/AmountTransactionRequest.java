package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

/**
 * Base data class for all Amount-Modifying transactions.
 */
abstract class AmountTransactionRequest extends OriginalSaleTransactionRequest {

    /**
     * Amount to modify.
     */
    private Amount amount;

    /**
     * Package-private base for follow-up transactions that carry both an original sale ID and an
     * amount.
     */
    AmountTransactionRequest(TransactionType transactionType,
                                  String originalSaleTransactionId,
                                  Amount amount,
                                  String gpsLongitude,
                                  String gpsLatitude) {
        super(transactionType,
                originalSaleTransactionId,
                gpsLongitude,
                gpsLatitude);

        // Not final. setAmount can replace it at any time, so the value read when the request is
        // used may differ from the one passed here.
        this.amount = amount;
    }

    /**
     * Amount modifying this subsequent transaction.
     *
     * @return {@link Amount} amount of subsequent transaction.
     */
    public Amount getAmount() {
        return amount;
    }
    /**
     * Sets the Amount modifying this subsequent transaction.
     *
     * @param amount {@link Amount} amount of subsequent transaction.
     */
    public void setAmount(Amount amount) {
        this.amount = amount;
    }
}
