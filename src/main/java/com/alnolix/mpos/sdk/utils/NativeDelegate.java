package com.alnolix.mpos.sdk.utils;

/**
 * Receives calls from the SDK's native library.
 */
public interface NativeDelegate {
}
