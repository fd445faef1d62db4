// Stand-in for MagTek's MagTekSCRA (MagTek SCRA Android SDK, audio-jack card readers), written for
// this project.
package com.magtek.mobile.android.scra;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio-jack card reader. A reader counts as attached while the phone's wired-headset jack
 * reports plugged (AudioManager.isWiredHeadsetOn()). openDevice on an attached reader sends the
 * state messages what=1 with arg1=2 (connecting), then arg1=1 (connected). A card is presented
 * from the host side with {@link #swipe(String, String)}: each open reader stores the card and
 * sends what=2 (data start) and what=3 (data ready) to its handler.
 *
 * Card data as a real encrypting reader gives it, except that nothing is encrypted (a stand-in
 * has no key): getTrack1/getTrack2 are the upper-case hex of the track's ASCII bytes, padded with
 * 00 bytes to a multiple of 8; the masked tracks keep the first 6 and last 4 PAN digits and put
 * '0' in between; the decode status is two hex digits per track ("00" read, "01" blank).
 */
public class MagTekSCRA {

	/** "what" of the messages sent to the handler. */
	private static final int STATE_CHANGED = 1;
	private static final int DATA_START = 2;
	private static final int DATA_READY = 3;
	/** arg1 of STATE_CHANGED. */
	private static final int STATE_CONNECTED = 1;
	private static final int STATE_CONNECTING = 2;

	private static final String DEVICE_SERIAL = "B50A9F0E1C2D3E4F";
	private static final String KSN = "9010010B1234560000A1";

	/** Readers between openDevice and closeDevice; only these receive a swipe. */
	private static final List<MagTekSCRA> openReaders = new ArrayList<MagTekSCRA>();

	private final Handler handler;
	private int deviceType = 0;
	private String configuration = null;
	private boolean connected = false;

	private String responseData = null;
	private String decodeStatus = null;
	private String track1 = null;
	private String track1Masked = null;
	private String track2 = null;
	private String track2Masked = null;
	private String ksn = null;

	public MagTekSCRA(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Host side: swipes a card through every open reader. track1 is the ASCII track 1 with its
	 * sentinels ("%B4111111111111111^DOE/JOHN^2512101...?"), track2 the ASCII track 2
	 * (";4111111111111111=2512101...?"); either may be null or empty for a blank track. With
	 * nothing in the jack the card reaches no reader.
	 */
	public static void swipe(String track1, String track2) {
		if (!jackPlugged()) {
			return;
		}
		synchronized (openReaders) {
			for (MagTekSCRA reader : new ArrayList<MagTekSCRA>(openReaders)) {
				reader.cardData(track1, track2);
			}
		}
	}

	/**
	 * Host side: forgets every open reader, for a clean start between tests.
	 */
	public static void reset() {
		synchronized (openReaders) {
			openReaders.clear();
		}
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Keeps the audio settings; the stand-in needs none, so it never throws.
	 */
	public void setConfigurationParams(String params) throws MTSCRAException {
		configuration = params;
	}

	/**
	 * Opens the reader if one is attached; with nothing in the jack the reader stays closed and no
	 * message is sent.
	 */
	public void openDevice() {
		if (!jackPlugged()) {
			return;
		}
		connected = true;
		synchronized (openReaders) {
			if (!openReaders.contains(this)) {
				openReaders.add(this);
			}
		}
		handler.obtainMessage(STATE_CHANGED, STATE_CONNECTING, 0).sendToTarget();
		handler.obtainMessage(STATE_CHANGED, STATE_CONNECTED, 0).sendToTarget();
	}

	public void closeDevice() {
		connected = false;
		synchronized (openReaders) {
			openReaders.remove(this);
		}
	}

	public boolean isDeviceConnected() {
		return connected;
	}

	/**
	 * Forgets the last card.
	 */
	public void clearBuffers() {
		responseData = null;
		decodeStatus = null;
		track1 = null;
		track1Masked = null;
		track2 = null;
		track2Masked = null;
		ksn = null;
	}

	/**
	 * The whole last read, its fields joined by '|'; null when there is none.
	 */
	public String getResponseData() {
		return responseData;
	}

	public String getTrackDecodeStatus() {
		return decodeStatus;
	}

	public String getTrack1() {
		return track1;
	}

	public String getTrack1Masked() {
		return track1Masked;
	}

	public String getTrack2() {
		return track2;
	}

	public String getTrack2Masked() {
		return track2Masked;
	}

	public String getDeviceSerial() {
		return DEVICE_SERIAL;
	}

	public String getKSN() {
		return ksn;
	}

	private void cardData(String t1, String t2) {
		decodeStatus = status(t1) + status(t2) + "01";
		track1 = hex(t1);
		track2 = hex(t2);
		track1Masked = mask(t1);
		track2Masked = mask(t2);
		ksn = KSN;
		responseData = decodeStatus + "|" + track1Masked + "|" + track2Masked + "|" + track1 + "|"
				+ track2 + "|" + DEVICE_SERIAL + "|" + ksn;
		handler.obtainMessage(DATA_START).sendToTarget();
		handler.obtainMessage(DATA_READY).sendToTarget();
	}

	private static String status(String track) {
		return track == null || track.length() == 0 ? "01" : "00";
	}

	/**
	 * Upper-case hex of the ASCII bytes, padded with 00 bytes to a multiple of 8 bytes.
	 */
	private static String hex(String track) {
		if (track == null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		int length = (track.length() + 7) / 8 * 8;
		for (int i = 0; i < length; i++) {
			int b = i < track.length() ? track.charAt(i) & 0xFF : 0;
			out.append(String.format("%02X", b));
		}
		return out.toString();
	}

	/**
	 * The track with the PAN digits between the first 6 and the last 4 replaced by '0'.
	 */
	private static String mask(String track) {
		if (track == null) {
			return "";
		}
		int start = 0;
		if (track.startsWith("%B") || track.startsWith("%b")) {
			start = 2;
		} else if (track.startsWith(";")) {
			start = 1;
		}
		int end = start;
		while (end < track.length() && Character.isDigit(track.charAt(end))) {
			end++;
		}
		StringBuilder out = new StringBuilder(track);
		for (int i = start + 6; i < end - 4; i++) {
			out.setCharAt(i, '0');
		}
		return out.toString();
	}

	/**
	 * Whether the wired-headset jack reports plugged. The real SDK listens to the jack itself; the
	 * stand-in asks the AudioManager of the running application.
	 */
	private static boolean jackPlugged() {
		Context context = application();
		if (context == null) {
			return false;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager != null && audioManager.isWiredHeadsetOn();
	}

	/**
	 * The running application, which the constructor is not given.
	 */
	private static Context application() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
