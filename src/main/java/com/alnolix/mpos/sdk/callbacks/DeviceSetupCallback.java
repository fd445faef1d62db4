package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when the reader's setup has finished.
 */
public interface DeviceSetupCallback {
}
