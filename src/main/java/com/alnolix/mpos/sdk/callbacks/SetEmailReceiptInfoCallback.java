package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when the e-mail receipt information has been set.
 */
public interface SetEmailReceiptInfoCallback {
}
