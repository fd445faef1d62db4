package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when the user's e-mail address has been set.
 */
public interface SetUserEmailCallback {
}
