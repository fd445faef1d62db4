package com.alnolix.mpos.sdk.callbacks;

/**
 * Told when the user's security questions have been set.
 */
public interface SetSecurityQuestionsCallback {
}
