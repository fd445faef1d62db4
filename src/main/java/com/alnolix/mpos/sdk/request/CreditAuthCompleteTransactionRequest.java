/*
 * Builds the request that completes an earlier credit authorization. It pairs sale data (amount,
 * products and group ID) with the ID of the authorization being completed.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Request for a Credit Authorization Completion Transaction.
 */
public class CreditAuthCompleteTransactionRequest extends ProductTransactionRequest {

    /**
     * Kept here because the product-based parent has no original-transaction field. Unlike the
     * void and refund requests, this class does not inherit it from
     * OriginalSaleTransactionRequest.
     */
    private final String originalSaleTransactionId;

    public CreditAuthCompleteTransactionRequest(String originalSaleTransactionId,
                                                    Amount amount,
                                                    List<Product> products,
                                                    String gpsLongitude,
                                                    String gpsLatitude,
                                                    String transactionGroupID) {
        // The type is fixed to CreditAuthCompletion. The original ID is assigned only after the
        // parent chain has set the client ID, timestamp and sale data.
        super(TransactionType.CreditAuthCompletion,
                amount,
                products,
                gpsLongitude,
                gpsLatitude,
                transactionGroupID);
        this.originalSaleTransactionId = originalSaleTransactionId;
    }

    /**
     * ID to identify the original sale transaction.
     *
     * @return {@link String} original sale transaction id.
     */
    public String getOriginalSaleTransactionId() {
        return originalSaleTransactionId;
    }
}
