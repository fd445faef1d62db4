package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the user's security questions.
 */
public interface GetSecurityQuestionsCallback {
}
