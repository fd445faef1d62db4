package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when pending transactions have been reversed.
 */
public interface ReversePendingTransactionCallback {
}
