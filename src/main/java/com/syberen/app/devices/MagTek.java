/*
 * Drives an audio-jack card reader through MagTekSCRA. start registers this object as
 * Dispatch.swipe and reports whether a wired plug is present. authorize opens the reader, raises
 * the music-stream volume and starts a 10-second timer. The SDK then posts reader events to
 * SCRAHandlerCallback, which stores the encrypted and masked tracks, serial and KSN. It then
 * closes the device, puts the saved volume back and sends SWIPE_COMPLETE. The magTek,
 * timeoutThread, connected and audio fields are shared by authorize, disconnect, disable and the
 * callback, and only authorize creates the device that the others close.
 */
package com.syberen.app.devices;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.magtek.mobile.android.scra.MTSCRAException;
import com.magtek.mobile.android.scra.MagTekSCRA;
import com.syberen.app.Dispatch;
import com.syberen.app.Entity;
import com.syberen.app.Item;
import com.syberen.app.Logger;

import java.util.ArrayList;

public class MagTek extends Swipe {

	private boolean connected = false;
	/**
	 * Starts at 0 and is set to 1 only when start finds nothing in the jack; nothing here resets
	 * it.
	 */
	private int status = 0;
	
	/**
	 * Music-stream level read in authorize before any change; minVolume writes this value back
	 * rather than a minimum.
	 */
	private int currentVolume;
	private AudioManager audioManager;

	@Override
	public void start() {
		AudioManager audioManager = (AudioManager) dispatch.getSystemService(
				Context.AUDIO_SERVICE); 
		// Registered first, so a reader plugged in later still takes cards. With nothing in the
		// jack the reader cannot be attached, so start ends with status 1.
		Dispatch.swipe = this;
		if (audioManager.isWiredHeadsetOn() == false) {
			sendMessage(Dispatch.DEVICE_FAIL, "MagTek not connected");
			status = 1;
			return;
		}
		sendMessage(Dispatch.DEVICE_COMPLETE, "Complete");
	}

	@Override
	public void setParams(Entity parms) {
		this.params = parms;
	}

	/**
	 * Always returns null; card data arrives later through SCRAHandlerCallback, and SWIPE_ERROR
	 * follows if no swipe finishes within 10 seconds.
	 */
	@Override
	public Entity authorize(ArrayList<Item> items) {
		try {
			Logger.d("magtek authorize... ");
			audioManager = (AudioManager) dispatch.getSystemService(
					Context.AUDIO_SERVICE);
			// Read before any call that raises the volume, so the level from before the swipe is
			// what gets restored.
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			magtekHandler = new Handler(new SCRAHandlerCallback());
			magTek = new MagTekSCRA(magtekHandler);
			// Needs magTek from the line above, since the chosen configuration is sent through it.
			setupParameters();
			Logger.d("setup audio params...");
			magTek.clearBuffers();
			// audio jack device
			magTek.setDeviceType(1);
			magTek.openDevice();
			// connected is only assigned on the next line, so on a fresh instance this changes
			// nothing; the volume is then raised when the reader reports state 1 to the callback.
			maxVolume();
			
			connected = magTek.isDeviceConnected();
			Logger.d("connected " + connected);	
			
			// Each authorize starts a new timer; interrupting it on a swipe or disconnect stops it
			// before it sends SWIPE_ERROR.
			timeoutThread = new TimeoutThread(this);
			timeoutThread.start();
		} catch (Exception e) {
			Logger.w("exception " + e.toString());
			sendMessage(Dispatch.DEVICE_FAIL, "Failed to open MagTek swipe");
		}
		
		return null;
	}
	
	@Override
	public int status() {
		return status;
	}

	@Override
	public String track1() {
		return track1;
	}
	
	@Override
	public String track2() {
		return track2;
	}
	
	@Override
	public String encTrack1() {
		return encTrack1;
	}
	
	@Override
	public String encTrack2() {
		return encTrack2;
	}
	
	@Override
	public String sn() {
		return sn;
	}
	
	@Override
	public String ksn() {
		return ksn;
	}
	
	/**
	 * Sets the music stream to its own maximum, without sound or vibration, and only while
	 * connected is true.
	 */
	private void maxVolume() {
		if (connected == true) {
			int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,streamMaxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
		}
	}
	
	/**
	 * Restores the volume saved in authorize. It does nothing once connected is false, so callers
	 * must run it before clearing that flag.
	 */
	private void minVolume() {
		if (connected == true) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
		}
	}
	
	private void setupParameters()
    {
        try 
        {
        	Logger.d("params... " + params);
        	// An "audio" parameter is passed to the SDK as given; without one the model table
        	// below is used. A rejected string is only logged.
        	if (params != null && params.has("audio")) {
        		magTek.setConfigurationParams(params.getString("audio"));
        	}
        	else {
        		setAudioConfigManual();
        	}
        }
        catch (MTSCRAException e) 
        {
        	Logger.d("MTSCRAException Exception:" + e.getMessage());
        }
		
        
    }
	
	/**
	 * Picks one configuration string by the upper-cased Build.MODEL. Only the first branch matches
	 * by substring; the rest need an exact match. Example: "xt910" becomes "XT910" and gets the
	 * 48000 Hz rate. Any model not listed gets the same VRECOG source as the Samsung group.
	 */
	void setAudioConfigManual()
	{
		String model = android.os.Build.MODEL.toUpperCase();
		try
		{
			// Droid Devices
			if (model.contains("DROID RAZR") || (model.toUpperCase().contains("XT910")))
			{
				magTek.setConfigurationParams("INPUT_SAMPLE_RATE_IN_HZ=48000,"); 
			
			}
			else if ((model.equals("DROID PRO")) || (model.equals("MB508")) ||
					(model.equals("DROIDX")) || (model.equals("DROID2")) || (model.equals("MB525")))
			{
				magTek.setConfigurationParams("INPUT_SAMPLE_RATE_IN_HZ=32000,");
			}
			else if ((model.equals("GT-I9300")) ||
					 (model.equals("SPH-L710"))  ||
					 (model.equals("SGH-T999"))  ||
					 (model.equals("SCH-I535"))  ||
					 (model.equals("SCH-R530"))  ||
					 (model.equals("SAMSUNG-SGH-I747")) ||
					 (model.equals("M532"))   ||
					 (model.equals("GT-N7100")) ||
					 (model.equals("GT-N7105")) ||
					 (model.equals("SAMSUNG-SGH-I317")) ||
					 (model.equals("SCH-I605")) ||
					 (model.equals("SCH-R950")) ||
					 (model.equals("SGH-T889")) ||
					 (model.equals("SPH-L900")) ||
					 (model.equals("GT-P3113")))
				
			{

				magTek.setConfigurationParams("INPUT_AUDIO_SOURCE=VRECOG,");               
			}
			else if (model.equals("ALCATEL ONETOUCH P310A") || model.equals("QMV7B"))
			{
				magTek.setConfigurationParams("INPUT_SAMPLE_RATE_IN_HZ=44100");
			}
			else if (model.equals("VK810 4G"))
			{
				magTek.setConfigurationParams("INPUT_SAMPLE_RATE_IN_HZ=48000");
			}
			else if (model.equals("XT907"))
			{
				magTek.setConfigurationParams("INPUT_WAVE_FORM=0,");
			}
			else
			{
				Logger.d("No settings for: " + model);
				magTek.setConfigurationParams("INPUT_AUDIO_SOURCE=VRECOG,");               
			}
		}
		catch (MTSCRAException ee) {Logger.d("Exception:" + ee.getMessage());}

				
	}
	
	/**
	 * Left empty, because the reader is only opened by authorize.
	 */
	@Override
	public void enable() {
		
	}

	@Override
	public void disable() {
		disconnect();
	}

	/**
	 * Mirrors connected, which only authorize sets true, from isDeviceConnected.
	 */
	@Override
	public boolean isEnabled() {
		return connected;
	}

	
	/**
	 * Values from the last accepted swipe; each later swipe overwrites them and nothing here
	 * clears them.
	 */
	private String track1 = null;
	private String track2 = null;
	private String encTrack1 = null;
	private String encTrack2 = null;
	private String sn = null;
	private String ksn = null;
	private TimeoutThread timeoutThread;

	private MagTekSCRA magTek = null;
	private Handler magtekHandler = null;
	
	
	/**
	 * Can be called more than once: magTek is nulled after closing and connected cleared, so later
	 * calls only interrupt the timer.
	 */
	public void disconnect() {
		if (magTek != null) {
			magTek.clearBuffers();
			magTek.closeDevice();	
			magTek = null;
		}
		if (timeoutThread != null) {
			timeoutThread.interrupt();
		}
		// Must come before connected is cleared, because minVolume does nothing once it is false.
		minVolume();
		connected = false;
		Logger.d("not connected " + connected);	
		
	}
	
	/**
	 * Sleeps 10 seconds, then sends SWIPE_ERROR through the outer sendMessage. An interrupt during
	 * the sleep makes it return without sending anything.
	 */
	private class TimeoutThread extends Thread {

		private Swipe audioMSR = null;
		
		public TimeoutThread(Swipe audioMSR) {
			this.audioMSR = audioMSR;
		}

		@Override
		public void run() {
			try {
				sleep(10000);	
			}
			catch(InterruptedException e) {
				return;
			}
	
			sendMessage(Dispatch.SWIPE_ERROR);
		}
	}
	
	private class SCRAHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Left true except on the short-track path. Returning false lets the Handler's own
			// handleMessage see the message as well.
			boolean isReceived = true;
			try {
				switch (msg.what)
				{
					case 1: // device state changed, new state in arg1
						switch (msg.arg1)
						{
							case 0:
								Logger.d("disconnected...");
								// Besides closing the device, this interrupts the timer and
								// restores the volume.
								disconnect();
								break;
							case 1:
								Logger.d("connected...");
								// Raises the volume if connected is already true, then sends
								// SWIPE_READY.
								maxVolume();
								sendMessage(Dispatch.SWIPE_READY);
								break;
							case 2:
								Logger.d("connecting...");
								break;
							default:
								break;
						}
						break;
	
					case 2:
						Logger.d("data start...");	
						break;
	
					case 3:
						Logger.d("data change...");
						String resp = magTek.getResponseData();
	
						if (resp != null) {
						
							// Characters 2 to 3 of the decode status must be "00"; otherwise SWIPE_ERROR is
							// sent and nothing is stored. A status under 4 characters throws and
							// is caught below.
							if (!magTek.getTrackDecodeStatus().substring(2, 4).equals("00"))
							{
								sendMessage(Dispatch.SWIPE_ERROR);
								break;
							}
							
							
			            	// When track 1 is under 100 characters, no field is stored, the device
			            	// stays open and the timer keeps running. The callback then returns
			            	// false.
			            	if (magTek.getTrack1().length() < 100) {
			            		isReceived = false;
			            		break;
			            	}

							magTek.getTrack1Masked();
							encTrack1 = magTek.getTrack1();
							encTrack2 = magTek.getTrack2();
							track1 = magTek.getTrack1Masked();
							track2 = magTek.getTrack2Masked();
							// The stored serial is the device serial with "K3MT" in front.
							sn = "K3MT" + magTek.getDeviceSerial();
							ksn = magTek.getKSN();
							
							// The device is closed and the timer interrupted before SWIPE_COMPLETE,
							// so a finished swipe does not also produce SWIPE_ERROR later.
							magTek.clearBuffers();
							magTek.closeDevice();
							// Runs while connected is still true, so the saved volume is really
							// restored here.
							minVolume();
							
							if (timeoutThread != null) {
								timeoutThread.interrupt();
							}
							
							sendMessage(Dispatch.SWIPE_COMPLETE);
	
						}
						break;
	
					case 4:
						Logger.d("data error...");
						disconnect();
						break;
	
					default:
						Logger.d("unknown...");
						break;
				}
			}
			catch (Exception e) {
				Logger.w("scra handler exception " + e.toString());
			}

			return isReceived;
		}
	}
	
}
