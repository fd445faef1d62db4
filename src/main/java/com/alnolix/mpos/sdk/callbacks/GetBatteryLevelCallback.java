package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the reader's battery level.
 */
public interface GetBatteryLevelCallback {
}
