package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when a transaction has been updated.
 */
public interface UpdateTransactionCallback {
}
