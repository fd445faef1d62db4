/*
 * Connects an RP350x audio-jack card reader through the Ingenico SDK and logs the merchant in.
 * start() sends a progress update, initializes the SDK and the device with the dispatch and params
 * fields, and registers this object for connection status updates. onConnected() sets connected
 * and starts the login.
 */
package com.syberen.app.devices;

import com.alnolix.mpos.sdk.Ingenico;
import com.alnolix.mpos.sdk.callbacks.ApplicationSelectionCallback;
import com.syberen.app.Dispatch;
import com.syberen.app.Logger;
import com.roam.roamreaderunifiedapi.constants.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Ingenico350 extends IngenicoBase {
	
   public Ingenico350() {
		Logger.d("loaded Ingenico350...");
		dumpMethods(ApplicationSelectionCallback.class);
	}

	public void start() {

		Logger.d("start Ingenico350...");
		List<DeviceType> audioJackDeviceTypes = new ArrayList<DeviceType>();
		audioJackDeviceTypes.add(DeviceType.RP350x);

		Logger.d("starting ingenico roam audio... ");

		// DEVICE_UPDATE carries a progress text for display.
		sendMessage(Dispatch.DEVICE_UPDATE, "initializing...");
		
		// params must be set with setParams before start(); url and api_key are read from it here,
		// and user and pass in onConnected().
		Ingenico.getInstance().initialize(dispatch, params.getString("url"), params.getString("api_key"), version);
		Ingenico.getInstance().setLogging(true);
		Ingenico.getInstance().device().setDeviceTypes(audioJackDeviceTypes);
		Ingenico.getInstance().device().setDeviceType(DeviceType.RP350x);
		Ingenico.getInstance().device().initialize(dispatch);

		// register for connection status updates
		Ingenico.getInstance().device().registerConnectionStatusUpdates(this);
		Logger.d("register connect Ingenico350...");

	}
	
	public void onConnected() {
		// device is connected, login
		connected = true;
		Logger.d("connected 350...");
		sendMessage(Dispatch.DEVICE_UPDATE, "Merchant Login...");
		Ingenico.getInstance().user().login(params.getString("user"), params.getString("pass"), new LoginCallbackImpl());
		
	}

}
