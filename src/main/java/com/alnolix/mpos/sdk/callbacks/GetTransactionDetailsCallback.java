package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the details of one transaction.
 */
public interface GetTransactionDetailsCallback {
}
