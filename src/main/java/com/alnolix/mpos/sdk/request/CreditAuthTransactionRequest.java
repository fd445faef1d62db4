package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Request for a Credit Authorization Transaction.
 */
public class CreditAuthTransactionRequest extends ProductTransactionRequest {

    /**
     * Not a constructor argument, so it stays null until setCard is called. It can also be
     * replaced at any time, unlike the final card of KeyedCardSaleTransactionRequest.
     */
    private Card card;

    public CreditAuthTransactionRequest(Amount amount,
                                            List<Product> products,
                                            String gpsLongitude,
                                            String gpsLatitude,
                                            String transactionGroupID) {
        super(TransactionType.CreditAuth,
                amount,
                products,
                gpsLongitude,
                gpsLatitude,
                transactionGroupID);
    }

    /**
     * Card to be authorized.
     *
     * @return {@link Card} to be authorized.
     */
    public Card getCard() {
        return card;
    }

    /**
     * Sets the Card to be authorized.
     *
     * @param card the {@link Card} to be used during the transaction.
     */
    public void setCard(Card card) {
        this.card = card;
    }
}
