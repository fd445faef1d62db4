package com.alnolix.mpos.sdk.data;

/**
 * The merchant's e-mail receipt settings.
 */
public class EmailReceiptInfo {
}
