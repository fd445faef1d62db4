package com.alnolix.mpos.sdk.data;

/**
 * A payment card.
 */
public class Card {
}
