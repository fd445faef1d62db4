package com.alnolix.mpos.sdk.data;

/**
 * Details of the cardholder attached to a transaction.
 */
public class CardholderInfo {
}
