package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Base data class for all product transactions.
 */
abstract class ProductTransactionRequest extends BaseTransactionRequest {

    private final Amount amount;
    /**
     * The caller's list is kept by reference, so later changes to it show through getProducts. It
     * can be null, as getProducts documents.
     */
    private final List<Product> products;
    private final String transactionGroupId;

    ProductTransactionRequest(TransactionType transactionType,
                                   Amount amount,
                                   List<Product> products,
                                   String gpsLongitude,
                                   String gpsLatitude,
                                   String transactionGroupID) {
        super(transactionType,
                gpsLongitude,
                gpsLatitude);

        this.amount = amount;
        this.products = products;
        // The parameter and getter spell it with "ID", the field with "Id". TransactionResponse
        // exposes it as getTransactionGroupId.
        this.transactionGroupId = transactionGroupID;
    }

    /**
     * Amount of the sale.
     *
     * @return {@link Amount}
     */
    public Amount getAmount() {
        return amount;
    }

    /**
     * List of the products being sold, can be {@code null}.
     *
     * @return List of {@link Product}
     */
    public List<Product> getProducts() {
        return products;
    }
    /**
     * ID of the group this transaction belongs to.
     *
     * @return {@link String} ID of the group this transaction belongs to
     */
    public String getTransactionGroupID() {
        return transactionGroupId;
    }
}
