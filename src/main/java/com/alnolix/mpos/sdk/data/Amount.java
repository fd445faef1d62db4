package com.alnolix.mpos.sdk.data;

/**
 * An amount of money in the smallest unit of its currency (cents).
 */
public class Amount {

    private final String currency;
    private final int total;

    public Amount(String currency, int total) {
        this.currency = currency;
        this.total = total;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * @return the amount in cents.
     */
    public int getTotal() {
        return total;
    }
}
