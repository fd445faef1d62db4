package com.alnolix.mpos.sdk.data;

/**
 * The logged-in user's session.
 */
public class Session {
}
