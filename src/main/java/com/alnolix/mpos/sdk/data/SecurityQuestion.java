package com.alnolix.mpos.sdk.data;

/**
 * A security question of the user.
 */
public class SecurityQuestion {
}
