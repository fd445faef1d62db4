// Stand-in for ID TECH's uniMagReader (ID TECH UniMag Android SDK, audio-jack card readers),
// written for this project.
package IDTech.MSR.uniMag;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An audio-jack card reader. It counts as attached while the phone's wired-headset jack reports
 * plugged (AudioManager.isWiredHeadsetOn()). Every callback is posted to the main looper, as the
 * SDK delivers them: registerListen reports onReceiveMsgConnected when a reader is attached (and
 * nothing otherwise); startSwipeCard on a connected reader reports onReceiveMsgToSwipeCard and arms
 * it for one swipe, which ends with the card data or, after the swipe timeout, with
 * onReceiveMsgTimeout. A card is presented from the host side with {@link #swipe(String, String)}
 * or, as raw bytes, with {@link #swipe(byte[])}.
 */
public class uniMagReader {

	/** Readers between registerListen and unregisterListen/release. */
	private static final List<uniMagReader> listening = new ArrayList<uniMagReader>();

	private static final byte[] SERIAL = "UM00000001".getBytes(StandardCharsets.ISO_8859_1);
	private static final String KSN = "FFFF9876543210E00001";

	private final uniMagReaderMsg listener;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean verbose = false;
	private String xmlFile = null;
	private int swipeTimeout = 20;
	private boolean connected = false;
	private boolean armed = false;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (armed) {
				armed = false;
				listener.onReceiveMsgTimeout("Swipe card timeout");
			}
		}
	};

	/**
	 * @param flag kept only; it changes nothing in the stand-in
	 */
	public uniMagReader(uniMagReaderMsg listener, Context context, boolean flag) {
		this.listener = listener;
		this.context = context;
	}

	/**
	 * Host side: swipes a card through every armed reader. track1 is the ASCII track 1 with its
	 * sentinels ("%B4111111111111111^DOE/JOHN^2512101...?"), track2 the ASCII track 2
	 * (";4111111111111111=2512101...?"); either may be null for a blank track. The reader sends
	 * the frame that IDTech_2-style parsers read: a 10-byte header (STX, data length little
	 * endian, encode type, track status, track 1 length, track 2 length, track 3 length, two
	 * field flags), the masked tracks (PAN digits between the first 6 and the last 4 become '*'),
	 * the "encrypted" tracks (the clear track bytes unencrypted, padded with 00 bytes to a
	 * multiple of 8, since a stand-in has no key), a 10-byte serial "UM00000001",
	 * a 10-byte KSN FFFF9876543210E00001, then LRC, checksum and ETX.
	 */
	public static void swipe(String track1, String track2) {
		byte[] t1 = track1 == null ? new byte[0] : track1.getBytes(StandardCharsets.ISO_8859_1);
		byte[] t2 = track2 == null ? new byte[0] : track2.getBytes(StandardCharsets.ISO_8859_1);
		if (t1.length > 127 || t2.length > 127) {
			throw new IllegalArgumentException("track longer than 127 bytes");
		}
		int e1 = (t1.length + 7) / 8 * 8;
		int e2 = (t2.length + 7) / 8 * 8;
		int dataLength = 7 + t1.length + t2.length + e1 + e2 + SERIAL.length + 10;
		byte[] frame = new byte[3 + dataLength + 3];
		int presence = (t1.length > 0 ? 1 : 0) | (t2.length > 0 ? 2 : 0);
		frame[0] = 0x02;
		frame[1] = (byte) (dataLength & 0xFF);
		frame[2] = (byte) (dataLength >> 8);
		frame[3] = (byte) 0x80;
		frame[4] = (byte) presence;
		frame[5] = (byte) t1.length;
		frame[6] = (byte) t2.length;
		frame[7] = 0;
		frame[8] = (byte) presence;
		frame[9] = (byte) (presence | 0x80);
		int pos = 10;
		pos = put(frame, pos, mask(track1).getBytes(StandardCharsets.ISO_8859_1), t1.length);
		pos = put(frame, pos, mask(track2).getBytes(StandardCharsets.ISO_8859_1), t2.length);
		pos = put(frame, pos, t1, e1);
		pos = put(frame, pos, t2, e2);
		pos = put(frame, pos, SERIAL, SERIAL.length);
		for (int i = 0; i < 10; i++) {
			frame[pos++] = (byte) Integer.parseInt(KSN.substring(2 * i, 2 * i + 2), 16);
		}
		int lrc = 0;
		int sum = 0;
		for (int i = 3; i < pos; i++) {
			lrc ^= frame[i];
			sum += frame[i] & 0xFF;
		}
		frame[pos++] = (byte) lrc;
		frame[pos++] = (byte) sum;
		frame[pos] = 0x03;
		swipe(frame);
	}

	/**
	 * Host side: hands cardData, unchanged, to every armed reader whose jack reports plugged, as
	 * onReceiveMsgCardData(0, cardData) on the main looper. Each of those readers is disarmed.
	 */
	public static void swipe(byte[] cardData) {
		List<uniMagReader> readers;
		synchronized (listening) {
			readers = new ArrayList<uniMagReader>(listening);
		}
		for (final uniMagReader reader : readers) {
			if (!reader.armed || !reader.jackPlugged()) {
				continue;
			}
			reader.armed = false;
			reader.handler.removeCallbacks(reader.timeout);
			final byte[] data = cardData.clone();
			reader.handler.post(new Runnable() {
				@Override
				public void run() {
					reader.listener.onReceiveMsgCardData((byte) 0, data);
				}
			});
		}
	}

	/**
	 * Host side: forgets every listening reader, for a clean start between tests.
	 */
	public static void reset() {
		synchronized (listening) {
			listening.clear();
		}
	}

	public String getInfoManufacture() {
		return "ID TECH";
	}

	public String getInfoModel() {
		return "UniMag";
	}

	public String getSDKVersionInfo() {
		return "stand-in";
	}

	public void setVerboseLoggingEnable(boolean enable) {
		verbose = enable;
	}

	/**
	 * Starts listening to the jack. With a reader attached, onReceiveMsgConnected follows on the
	 * main looper.
	 */
	public void registerListen() {
		synchronized (listening) {
			if (!listening.contains(this)) {
				listening.add(this);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isListening() && jackPlugged()) {
					connected = true;
					listener.onReceiveMsgConnected();
				}
			}
		});
	}

	public void unregisterListen() {
		detach();
	}

	public void release() {
		detach();
	}

	public boolean setXMLFileNameWithPath(String path) {
		xmlFile = path;
		return path != null;
	}

	/**
	 * True when the file named by setXMLFileNameWithPath exists; the stand-in reads nothing from it.
	 */
	public boolean loadingConfigurationXMLFile(boolean update) {
		return xmlFile != null && new File(xmlFile).exists();
	}

	/**
	 * @param seconds how long an armed reader waits for a swipe; 0 waits for ever
	 */
	public boolean setTimeoutOfSwipeCard(int seconds) {
		swipeTimeout = seconds;
		return true;
	}

	/**
	 * Arms a connected reader for one swipe and reports onReceiveMsgToSwipeCard; false when the
	 * reader is not connected.
	 */
	public boolean startSwipeCard() {
		if (!connected) {
			return false;
		}
		armed = true;
		handler.removeCallbacks(timeout);
		if (swipeTimeout > 0) {
			handler.postDelayed(timeout, swipeTimeout * 1000L);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReceiveMsgToSwipeCard();
			}
		});
		return true;
	}

	public void stopSwipeCard() {
		armed = false;
		handler.removeCallbacks(timeout);
	}

	private void detach() {
		stopSwipeCard();
		connected = false;
		synchronized (listening) {
			listening.remove(this);
		}
	}

	private boolean isListening() {
		synchronized (listening) {
			return listening.contains(this);
		}
	}

	private boolean jackPlugged() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager != null && audioManager.isWiredHeadsetOn();
	}

	private static int put(byte[] frame, int pos, byte[] bytes, int length) {
		System.arraycopy(bytes, 0, frame, pos, Math.min(bytes.length, length));
		return pos + length;
	}

	/**
	 * The track with the PAN digits between the first 6 and the last 4 replaced by '*'.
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
			out.setCharAt(i, '*');
		}
		return out.toString();
	}
}
