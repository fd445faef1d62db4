package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Request for a Debit Sale Transaction.
 */
public class DebitSaleTransactionRequest extends ProductTransactionRequest {

    /**
     * Starts null and is assigned only through setCard, so anything reading it must handle null.
     */
    private Card card;

    public DebitSaleTransactionRequest(Amount amount,
                                           List<Product> products,
                                           String gpsLongitude,
                                           String gpsLatitude,
                                           String transactionGroupID) {
        // Typed DebitSale. Unlike the keyed sale request, the card is not a constructor argument.
        super(TransactionType.DebitSale, amount, products, gpsLongitude, gpsLatitude, transactionGroupID);

    }

    /**
     * The card used in this transaction, can be {@code null}.
     *
     * @return {@link Card} card used in this transaction.
     */
    public Card getCard() {
        return card;
    }

    /**
     * Sets the card used in this transaction.
     *
     * @param card card used in this transaction.
     */
    public void setCard(Card card) {
        this.card = card;
    }
}
