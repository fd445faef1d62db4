package com.alnolix.mpos.sdk.constants;

/**
 * Card brands.
 */
public enum CardType {
    Visa,
    MasterCard
}
