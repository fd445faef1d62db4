package com.alnolix.mpos.sdk.constants;

/**
 * Outcome of a transaction.
 */
public enum TransactionResponseCode {
    Approved,
    Declined
}
