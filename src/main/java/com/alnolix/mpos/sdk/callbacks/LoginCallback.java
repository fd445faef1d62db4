package com.alnolix.mpos.sdk.callbacks;

/**
 * Told the outcome of a merchant login.
 */
public interface LoginCallback {

    /**
     * @param success true when the merchant is logged in.
     * @param message why the login failed, or null on success.
     */
    void done(boolean success, String message);
}
