/*
 * Build-specific constants: server base URL, display flavor name and package name.
 */
package com.syberen.app;

public class Flavor {
	public static final String baseURL = "https://dispatch.example/apps/driver";
	public static final String flavor = "Acme";
	public static final String pkg = "com.pergorides.app";
}
