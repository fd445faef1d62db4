package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when the user has logged off.
 */
public interface LogoffCallback {
}
