/*
 * Base for card readers on top of DispatchDevice. The track, encrypted track, serial and KSN
 * getters are abstract. Pairing, search, authorization and data capture default to doing nothing
 * or returning null, false or an empty string.
 */
package com.syberen.app.devices;

import android.os.Handler;

import com.syberen.app.Entity;
import com.syberen.app.Item;
import com.roam.roamreaderunifiedapi.data.Device;

import java.util.ArrayList;

public abstract class Swipe extends DispatchDevice {
	
	public void search(Handler handler) {
		
	}
	
	public ArrayList<Device> devices() {
		return null;
	}
	
	public void pair(Device device) {
		
	}
	
	public void pair() {
		
	}
	
	public void pairComplete() {
		
	}
	
	public boolean pairing() { return false; }
	
	public abstract String track1();
	public abstract String track2();
	
	public abstract String encTrack1();
	public abstract String encTrack2();
	
	public abstract String sn();
	
	public abstract String ksn();
	
	public boolean canAuthorize() {
		return false;
	}
	
	public Entity authorize(ArrayList<Item> items) {
		return null;
	}
	
	public String dataCapture() {
		return "";
	}
}
