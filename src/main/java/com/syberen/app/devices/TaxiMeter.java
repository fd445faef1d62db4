/*
 * Base for meters that report the current fare and extras as doubles.
 */
package com.syberen.app.devices;

public abstract class TaxiMeter extends DispatchDevice {
	
	abstract public double  fare();
	
	abstract public double  extras();
	
}
