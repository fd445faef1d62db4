package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the transactions a query found.
 */
public interface GetTransactionHistoryCallback {
}
