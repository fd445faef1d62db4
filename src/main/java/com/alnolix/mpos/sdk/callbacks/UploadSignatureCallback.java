package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when a signature image has been uploaded.
 */
public interface UploadSignatureCallback {
}
