// Stands in for the card SDK's native library (the JNI side of NativeHelper) and, behind it, the
// RP350x audio jack reader and the payment service. A Robolectric shadow named in
// robolectric.properties; only the natives the Ingenico facade calls are here.
package com.syberen.host;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.List;
import java.util.Locale;

/**
 * The reader counts as connected while the context's audio jack reports a wired headset when the
 * device layer starts, or after one of the found readers is connected. The merchant account is
 * MERCHANT_USER / MERCHANT_PASS. A credit sale is approved for a positive amount when the merchant
 * is logged in and the reader connected, else declined. Every callback is posted on the main
 * looper. reset() clears the state.
 */
@Implements(NativeHelper.class)
public class ShadowNativeHelper {

	public static final String MERCHANT_USER = "merchant";
	public static final String MERCHANT_PASS = "secret";
	public static final String[] DEVICE_NAMES = { "RP350x-0001", "RP350x-0002" };
	/** The readers a search finds: DEVICE_NAMES, unless the host takes them out of range. */
	public static String[] inRange = DEVICE_NAMES;

	private static DeviceType deviceType;
	private static DeviceStatusHandler statusHandler;
	private static boolean connected;
	private static boolean loggedIn;
	private static int sequence;
	/** The last credit sale the payment service was asked for, as a log for the host. */
	public static CreditSaleTransactionRequest lastSale;

	@Resetter
	public static void reset() {
		deviceType = null;
		statusHandler = null;
		connected = false;
		loggedIn = false;
		sequence = 0;
		lastSale = null;
		inRange = DEVICE_NAMES;
	}

	public static boolean isConnected() {
		return connected;
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * The stand-in service needs no address or key.
	 */
	@Implementation
	protected static void initializeRoam(String apiKey, String baseUrl, String clientVersion) {
	}

	@Implementation
	protected static void setLogging(boolean enable) {
	}

	/**
	 * Only the selected type (setDeviceType) counts.
	 */
	@Implementation
	protected static void setDeviceTypes(List<DeviceType> types) {
	}

	@Implementation
	protected static void setDeviceType(DeviceType type) {
		deviceType = type;
	}

	/**
	 * Reports onConnected when an RP350x is selected and the jack is plugged, else onDisconnected.
	 */
	@Implementation
	protected static void initializeDeviceManager(final Context context, final DeviceStatusHandler handler) {
		statusHandler = handler;
		post(new Runnable() {
			@Override
			public void run() {
				AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				connected = deviceType == DeviceType.RP350x && audio.isWiredHeadsetOn();
				if (connected) {
					handler.onConnected();
				} else {
					handler.onDisconnected();
				}
			}
		});
	}

	@Implementation
	protected static void loginWithUserCredentials(final String username, final String password, final LoginCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				loggedIn = MERCHANT_USER.equals(username) && MERCHANT_PASS.equals(password);
				callback.done(loggedIn, loggedIn ? null : "Invalid user name or password");
			}
		});
	}

	@Implementation
	protected static void searchDevices(Context context, final SearchListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				for (String name : inRange) {
					listener.onDeviceDiscovered(new Device(name));
				}
				listener.onDiscoveryComplete();
			}
		});
	}

	/**
	 * One of DEVICE_NAMES connects; any other device reports an error. The registered handler is told.
	 */
	@Implementation
	protected static void connectDevice(final Device device) {
		post(new Runnable() {
			@Override
			public void run() {
				if (statusHandler == null) {
					return;
				}
				for (String name : DEVICE_NAMES) {
					if (device != null && name.equals(device.getName())) {
						connected = true;
						statusHandler.onConnected();
						return;
					}
				}
				statusHandler.onError("Device not found");
			}
		});
	}

	@Implementation
	protected static void processCreditSaleTransactionWithCardReader(final CreditSaleTransactionRequest request, final TransactionCallback callback) {
		lastSale = request;
		post(new Runnable() {
			@Override
			public void run() {
				int cents = request.getAmount() == null ? 0 : request.getAmount().getTotal();
				if (loggedIn && connected && cents > 0) {
					sequence++;
					String seq = String.valueOf(sequence);
					TransactionResponse response = new TransactionResponse(cents,
							String.format(Locale.US, "A%05d", sequence), "T" + seq, request.getTransactionGroupID(),
							request.getClientTransactionId(), "APPROVED", seq,
							POSEntryMode.Swipe, CardVerificationMethod.Signature);
					callback.done(TransactionResponseCode.Approved, response);
				} else {
					TransactionResponse response = new TransactionResponse(null, null, null,
							request.getTransactionGroupID(), request.getClientTransactionId(), "DECLINED",
							null, null, null);
					callback.done(TransactionResponseCode.Declined, response);
				}
			}
		});
	}
}
