package com.alnolix.mpos.sdk.data;

/**
 * The merchant's configuration.
 */
public class Configuration {
}
