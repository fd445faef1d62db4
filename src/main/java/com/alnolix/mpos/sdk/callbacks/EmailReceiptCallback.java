package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when an e-mail receipt has been sent.
 */
public interface EmailReceiptCallback {
}
