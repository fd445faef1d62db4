/*
 * Builds a sale request for a card typed in by hand. It holds the card alongside the amount, the
 * products and the group ID.
 */
package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Request for a Keyed-in Credit Card Sale Transaction.
 */
public class KeyedCardSaleTransactionRequest extends ProductTransactionRequest {

    /**
     * Final and set only in the constructor, unlike the settable card on
     * CreditSaleTransactionRequest.
     */
    private final Card card;

    public KeyedCardSaleTransactionRequest(Card card,
                                                Amount amount,
                                                List<Product> products,
                                                String gpsLongitude,
                                                String gpsLatitude,
                                                String transactionGroupID) {
        // Reports the CreditSale type, the same as CreditSaleTransactionRequest, so getType()
        // alone does not show that the card was keyed in.
        super(TransactionType.CreditSale,
                amount,
                products,
                gpsLongitude,
                gpsLatitude,
                transactionGroupID);
        this.card = card;
    }

    /**
     * Credit card to use to perform the transaction.
     *
     * @return {@link Card}
     */
    public Card getCard() {
        return card;
    }
}
