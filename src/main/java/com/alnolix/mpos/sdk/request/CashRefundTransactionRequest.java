/*
 * Builds a cash refund request tied to an original sale. The refund amount is given at
 * construction and can still be replaced later through the inherited setAmount.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

/**
 * Request for a Cash Refund Transaction.
 */
public class CashRefundTransactionRequest extends AmountTransactionRequest {

    public CashRefundTransactionRequest(String originalSaleTransactionId,
                                            Amount amount,
                                            String gpsLongitude,
                                            String gpsLatitude) {
        // Longitude comes before latitude here and in each parent constructor in the chain, so
        // swapped arguments compile without error.
        super(TransactionType.CashRefund,
                originalSaleTransactionId,
                amount,
                gpsLongitude,
                gpsLatitude);
    }
}
