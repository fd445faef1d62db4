/*
 * Static logging helpers that all write under one fixed tag; stack writes at debug level and
 * appends the caller's current stack trace.
 */
package com.syberen.app;

import android.util.Log;

/**
 * Custom logging class
 */
public class Logger
{
	public static void d(String text)
	{
		Log.d("pergo-dispatch", text);
	}
	
	public static void i(String text)
	{
		Log.i("pergo-dispatch", text);
	}
	
	public static void w(String text)
	{
		Log.w("pergo-dispatch", text);
	}
	
	public static void stack(String text)
	{
		Log.d("pergo-dispatch", text+Log.getStackTraceString(new Exception()));
	}
}
