/*
 * Builds a cash sale request holding the amount, the product list and a group ID. The base
 * constructor gives each instance a fresh random client ID and a UTC creation time.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Request for a Cash Sale Transaction.
 */
public class CashSaleTransactionRequest extends ProductTransactionRequest {

    public CashSaleTransactionRequest(Amount amount,
                                          List<Product> products,
                                          String gpsLongitude,
                                          String gpsLatitude,
                                          String transactionGroupID) {
        // The parent stores the product list reference as passed, so later changes the caller
        // makes to that list show in this request.
        super(TransactionType.CashSale, amount, products, gpsLongitude, gpsLatitude, transactionGroupID);

    }
}
