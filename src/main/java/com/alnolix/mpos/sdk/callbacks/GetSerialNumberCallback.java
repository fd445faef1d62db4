package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the reader's serial number.
 */
public interface GetSerialNumberCallback {
}
