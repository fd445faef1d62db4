package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Request for a Credit Sale Transaction.
 */
public class CreditSaleTransactionRequest extends ProductTransactionRequest {

    /**
     * The constructor leaves this null, and it stays null unless setCard supplies one. Readers of
     * getCard must handle that.
     */
    private Card card;

    public CreditSaleTransactionRequest(Amount amount,
                                            List<Product> products,
                                            String gpsLongitude,
                                            String gpsLatitude,
                                            String transactionGroupID) {
        // Same CreditSale type as KeyedCardSaleTransactionRequest, which instead takes the card at
        // construction and keeps it final.
        super(TransactionType.CreditSale,
                amount,
                products,
                gpsLongitude,
                gpsLatitude,
                transactionGroupID);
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
