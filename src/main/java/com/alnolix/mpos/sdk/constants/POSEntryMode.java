package com.alnolix.mpos.sdk.constants;

/**
 * How the card data was obtained.
 */
public enum POSEntryMode {
    Swipe,
    Keyed
}
