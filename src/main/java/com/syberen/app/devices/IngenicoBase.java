package com.syberen.app.devices;

import android.os.Handler;
import android.os.Message;

import com.alnolix.mpos.sdk.Ingenico;
import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.data.Device;
import com.syberen.app.Dispatch;
import com.syberen.app.Entity;
import com.syberen.app.Item;
import com.syberen.app.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for Ingenico readers driven through the SDK facade. The reader authorizes sales itself and
 * hands out no track data. A merchant login that succeeds makes it Dispatch.swipe and reports
 * DEVICE_COMPLETE; a failed login reports DEVICE_FAIL. When the reader reports disconnected before
 * a login, DEVICE_FAIL is sent and the pairing dialog opens.
 */
public abstract class IngenicoBase extends Swipe implements DeviceStatusHandler {

	protected String version = Dispatch.versionName;
	protected boolean connected = false;
	protected boolean loggedIn = false;

	/**
	 * True from pair() until pairComplete(), a failed merchant login or an error; DispatchHandler's
	 * DEVICE_START then finishes the pairing instead of starting the next device.
	 */
	private boolean pairing = false;

	/**
	 * Transaction id of the last approved sale, for dataCapture().
	 */
	private String transactionId = null;

	void dumpMethods(Class<?> c) {
		for (Method m : c.getDeclaredMethods()) {
			Logger.d(c.getSimpleName() + " method... " + m.toString());
		}
	}

	public class LoginCallbackImpl implements LoginCallback {
		@Override
		public void done(boolean success, String message) {
			loggedIn = success;
			if (success) {
				Logger.d("merchant login ok...");
				Dispatch.swipe = IngenicoBase.this;
				sendMessage(Dispatch.DEVICE_COMPLETE, "Complete");
			} else {
				Logger.w("merchant login failed... " + message);
				pairing = false;
				sendMessage(Dispatch.DEVICE_FAIL, "Merchant login failed");
			}
		}
	}

	@Override
	public void onDisconnected() {
		connected = false;
		Logger.d("ingenico disconnected...");
		if (!loggedIn) {
			sendMessage(Dispatch.DEVICE_FAIL, "Reader not connected");
			new PairingDialog(dispatch, this).show();
		}
	}

	@Override
	public void onError(String message) {
		Logger.w("ingenico error... " + message);
		pairing = false;
		sendMessage(Dispatch.DEVICE_FAIL, message);
	}

	@Override
	public void search(final Handler listHandler) {
		final ArrayList<Device> found = new ArrayList<Device>();
		Ingenico.getInstance().device().search(dispatch, new SearchListener() {
			@Override
			public void onDeviceDiscovered(Device device) {
				Logger.d("found... " + device);
				found.add(device);
			}

			@Override
			public void onDiscoveryComplete() {
				Message msg = Message.obtain();
				msg.obj = found;
				listHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * The reader's onConnected (and from there the merchant login) follows through the SDK.
	 */
	@Override
	public void pair(Device device) {
		pairing = true;
		Ingenico.getInstance().device().connect(device);
	}

	@Override
	public boolean pairing() {
		return pairing;
	}

	@Override
	public void pairComplete() {
		Logger.d("pairing complete...");
		pairing = false;
	}

	@Override
	public boolean canAuthorize() {
		return loggedIn && connected;
	}

	/**
	 * With items, runs a credit sale on the reader for Dispatch.totalFare (as set by authConfirm)
	 * and sends its outcome to Dispatch.handler as AUTH_COMPLETE with response_code 0 when approved,
	 * else 1. Without items (swipe screen or swipe test) there is no card data to read:
	 * SWIPE_COMPLETE when the reader can authorize, else SWIPE_ERROR. Returns null; the outcome
	 * arrives later.
	 */
	@Override
	public Entity authorize(ArrayList<Item> items) {
		if (items == null) {
			sendMessage(canAuthorize() ? Dispatch.SWIPE_COMPLETE : Dispatch.SWIPE_ERROR);
			return null;
		}
		List<Product> products = new ArrayList<Product>();
		for (Item item : items) {
			products.add(new Product(item.desc(), item.amount()));
		}
		Amount amount = new Amount("USD", (int) Math.round(Dispatch.totalFare * 100));
		CreditSaleTransactionRequest request = new CreditSaleTransactionRequest(amount, products,
				String.valueOf(Dispatch.lon / 1E6), String.valueOf(Dispatch.lat / 1E6), null);
		Logger.d("ingenico sale... " + amount.getTotal());

		Ingenico.getInstance().payment().processCreditSaleTransactionWithCardReader(request, new TransactionCallback() {
			@Override
			public void done(TransactionResponseCode responseCode, TransactionResponse response) {
				Entity result = new Entity();
				result.put("response_code", responseCode == TransactionResponseCode.Approved ? 0 : 1);
				if (response != null) {
					if (responseCode == TransactionResponseCode.Approved) {
						transactionId = response.getTransactionId();
					}
					result.put("auth_code", response.getAuthCode());
					result.put("message", response.getClerkDisplay());
					if (response.getAuthorizedAmount() != null) {
						result.put("authorized_amount", response.getAuthorizedAmount() / 100.0);
					}
				}
				Message msg = Message.obtain();
				msg.what = Dispatch.AUTH_COMPLETE;
				msg.obj = result;
				Dispatch.handler.sendMessage(msg);
			}
		});
		return null;
	}

	/**
	 * The last approved sale's transaction id, or "" before one.
	 */
	@Override
	public String dataCapture() {
		return transactionId == null ? "" : transactionId;
	}

	@Override
	public String track1() {
		return "";
	}

	@Override
	public String track2() {
		return "";
	}

	@Override
	public String encTrack1() {
		return "";
	}

	@Override
	public String encTrack2() {
		return "";
	}

	@Override
	public String sn() {
		return "";
	}

	@Override
	public String ksn() {
		return "";
	}

	@Override
	public void enable() {

	}

	@Override
	public void disable() {

	}

	@Override
	public boolean isEnabled() {
		return connected;
	}
}
