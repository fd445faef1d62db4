package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the e-mail receipt information.
 */
public interface GetEmailReceiptInfoCallback {
}
