package com.alnolix.mpos.sdk.data;

/**
 * Flags of the user's account.
 */
public class AccountFlags {
}
