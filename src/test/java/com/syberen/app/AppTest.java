package com.syberen.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alnolix.mpos.sdk.Ingenico;
import com.magtek.mobile.android.scra.MagTekSCRA;
import com.syberen.app.devices.IDTech_2;
import com.syberen.app.devices.PairingDialog;
import com.syberen.app.devices.Pulsar;
import com.syberen.host.DispatchServer;
import com.syberen.host.Host;
import com.syberen.host.ShadowNativeHelper;

import IDTech.MSR.uniMag.uniMagReader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Launches Dispatch as the host does, against a fresh stand-in dispatch server, with the app's
 * static state put back as it was when its classes loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final Class<?>[] STATEFUL = {Dispatch.class, DB.class, LoginDialog.class, IDTech_2.class,
			PairingDialog.class, Pulsar.class, Ingenico.class};
	private static Map<Field, Object> initial;

	protected DispatchServer server;
	protected Dispatch dispatch;
	protected ActivityController<Dispatch> controller;

	@Before
	public void launch() throws Exception {
		restoreStatics();
		MagTekSCRA.reset();
		uniMagReader.reset();
		ShadowNativeHelper.reset();
		Context app = RuntimeEnvironment.getApplication();
		server = new DispatchServer(new URL(app.getString(R.string.base_url)).getPort());
		server.start();
		Host.phone(app);
		controller = Robolectric.buildActivity(Dispatch.class).setup();
		dispatch = controller.get();
		waitFor(() -> dispatch.loginDialog != null && dispatch.loginDialog.isShowing());
	}

	@After
	public void stop() throws Exception {
		Field status = Dispatch.class.getDeclaredField("statusThread");
		status.setAccessible(true);
		Thread thread = (Thread) status.get(null);
		if (thread != null) {
			thread.getClass().getDeclaredMethod("stopThread").invoke(thread);
		}
		if (Dispatch.dispatch != null && Dispatch.dispatch.bg() != null) {
			Dispatch.dispatch.bg().interrupt();
		}
		server.stop();
	}

	private static void restoreStatics() throws Exception {
		boolean first = initial == null;
		if (first) {
			initial = new HashMap<Field, Object>();
		}
		for (Class<?> c : STATEFUL) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) {
					continue;
				}
				f.setAccessible(true);
				if (first) {
					initial.put(f, f.get(null));
				} else {
					f.set(null, initial.get(f));
				}
			}
		}
	}

	/** Runs the main looper until the condition holds, and fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		assertTrue("timed out", Host.waitFor(10000, condition));
	}

	/** Lets replies and posted work run for a while. */
	protected static void settle(long millis) {
		Host.waitFor(millis, () -> false);
	}

	/** Types the digits on a keypad dialog's own keys, then presses Enter. */
	protected static void keypad(Dialog dialog, String digits) {
		GridView grid = (GridView) dialog.findViewById(R.id.grid);
		for (char c : digits.toCharArray()) {
			int key = c == '0' ? 10 : c - '1';
			grid.getAdapter().getView(key, null, grid).performClick();
		}
		dialog.findViewById(R.id.keypad_enter).performClick();
	}

	/** Logs in at the keypad and waits for the reply to be handled. */
	protected void login(String driver, String pin, String vehicle) {
		LoginDialog dialog = dispatch.loginDialog;
		keypad(dialog, driver);
		keypad(dialog, pin);
		keypad(dialog, vehicle);
		waitFor(() -> !dialog.isShowing() || ShadowToast.getLatestToast() != null);
	}

	/** Logs in driver 1001 on a vehicle and waits for its idle or device start-up screen. */
	protected void login(String vehicle) {
		login("1001", "1234", vehicle);
		waitFor(() -> Dispatch.driverID > 0);
	}

	/** The texts the activity's window shows. */
	protected List<String> screen() {
		return Host.texts(dispatch.getWindow().getDecorView());
	}

	/** The texts the latest dialog shows. */
	protected static List<String> dialogTexts() {
		return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Clicks the shown view of the activity whose text is exactly the given one. */
	protected void click(String text) {
		View view = find(dispatch.getWindow().getDecorView(), text);
		assertTrue("no " + text + " in " + screen(), view != null);
		view.performClick();
		settle(50);
	}

	/** Clicks the view of the latest dialog whose text is exactly the given one. */
	protected static void clickDialog(String text) {
		View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue("no " + text + " in " + dialogTexts(), view != null);
		view.performClick();
		settle(50);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Plugs a card reader into the audio jack, or pulls it out. */
	protected void jack(boolean plugged) {
		((AudioManager) dispatch.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(plugged);
	}

	/** The posts the server received of a method, oldest first. */
	protected List<Map<String, String>> posts(String method) {
		return server.posts(method);
	}
}
