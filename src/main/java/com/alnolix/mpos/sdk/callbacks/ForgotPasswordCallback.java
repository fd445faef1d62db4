package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when a forgotten password request has been sent.
 */
public interface ForgotPasswordCallback {
}
