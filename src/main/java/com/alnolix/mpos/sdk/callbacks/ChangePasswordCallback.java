package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when the user's password has been changed.
 */
public interface ChangePasswordCallback {
}
