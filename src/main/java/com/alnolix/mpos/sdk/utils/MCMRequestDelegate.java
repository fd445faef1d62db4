package com.alnolix.mpos.sdk.utils;

/**
 * Sends the native library's requests to the payment service.
 */
public interface MCMRequestDelegate {
}
