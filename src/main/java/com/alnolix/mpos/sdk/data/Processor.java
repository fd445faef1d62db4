package com.alnolix.mpos.sdk.data;

/**
 * The merchant's payment processor.
 */
public class Processor {
}
