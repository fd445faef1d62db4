package com.syberen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;

import com.magtek.mobile.android.scra.MagTekSCRA;
import com.syberen.app.devices.IDTech_2;
import com.syberen.host.Host;

import IDTech.MSR.uniMag.uniMagReader;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 4 and 10 on the device side: device start-up, location fixes, swipe test, card readers. */
public class DevicesTest extends AppTest {
	private static final String TRACK1 = "%B4111111111111111^DOE/JOHN^25121010000000000000000000000?";
	private static final String TRACK2 = ";4111111111111111=25121010000000000000?";

	@Test
	public void locationFixReachesTheNextLocationPost() {
		// Polling every second keeps the next location post well inside waitFor's ten seconds.
		server.vehicleSettings("101").put("job_poll_rate", 1);
		login("101");
		waitFor(() -> Dispatch.currentContentView == R.layout.idle);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.1234567);
		fix.setLongitude(-84.5123459);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) dispatch.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The app keeps coordinates as degrees times a million, cut toward zero rather than
		// rounded. For example, 39.1234567 becomes 39123456 (rounding would give 39123457) and
		// -84.5123459 becomes -84512345.
		waitFor(() -> Dispatch.lat == 39123456 && Dispatch.lon == -84512345);
		// The server sees the same scaled integers, posted as strings.
		waitFor(() -> posts("location").stream().anyMatch(p -> "39123456".equals(p.get("lat"))
				&& "-84512345".equals(p.get("lon"))));
	}

	@Test
	public void magTekStartsWithTheHudAndContinuesToIdle() {
		// The jack is plugged before login so the reader's start-up succeeds; the next test leaves
		// it out to get the fault.
		jack(true);
		login("102");
		waitFor(() -> has("MagTek reader", "Complete"));
		assertTrue(Dispatch.swipe instanceof com.syberen.app.devices.MagTek);
		// getShownDialogs also keeps dialogs that have since closed, so the please-wait dialog
		// from start-up can still be found.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(
				d -> texts(d).equals(Arrays.asList("Please wait", "Initializing..."))));
		click("Continue");
		waitFor(() -> Dispatch.currentContentView == R.layout.idle);
		assertTrue(screen().contains("Available"));
	}

	@Test
	public void magTekUnpluggedShowsTheFaultAndRetryStartsItAgain() {
		login("102");
		// With nothing in the jack, the reader's row reports the fault instead of Complete.
		waitFor(() -> has("MagTek reader", "MagTek not connected"));
		jack(true);
		// Retry runs the start-up again on the same screen, so the layout stays startup.
		click("Retry");
		waitFor(() -> has("MagTek reader", "Complete"));
		assertEquals(R.layout.startup, Dispatch.currentContentView);
	}

	@Test
	public void magTekSwipeTestPassesAndGivesTheVolumeBack() {
		AudioManager audio = startSwipeTest("102");
		// While the swipe test runs, the media stream is turned up to its maximum.
		waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		MagTekSCRA.swipe(TRACK1, TRACK2);
		waitFor(() -> screen().contains("Test OK"));
		assertTrue(screen().contains("Swipe Test"));
		// After a pass, the volume goes back to the 7 that startSwipeTest set.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void magTekBadReadFailsTheTestAndDoneRestoresTheVolume() {
		AudioManager audio = startSwipeTest("102");
		// An empty track 2 is enough to fail the read.
		MagTekSCRA.swipe(TRACK1, "");
		waitFor(() -> screen().contains("Test Failed"));
		assertTrue(screen().contains("Swipe Test"));
		// Done also restores the volume and returns to idle.
		click("Done");
		waitFor(() -> Dispatch.currentContentView == R.layout.idle);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void idTechStartsFromTheLoginReplyAndPassesTheSwipeTest() {
		startSwipeTest("103");
		// Vehicle 103's settings make the login reply start this reader class.
		assertTrue(Dispatch.swipe instanceof IDTech_2);
		uniMagReader.swipe(TRACK1, TRACK2);
		waitFor(() -> screen().contains("Test OK"));
		assertTrue(screen().contains("Swipe Test"));
	}

	@Test
	public void idTechReadsABlankTrackOneAndLogsNoCardData() {
		startSwipeTest("103");
		// A null track 1 with a good track 2 still passes. The log scan then confirms the card
		// digits were never written out.
		uniMagReader.swipe(null, TRACK2);
		waitFor(() -> screen().contains("Test OK"));
		assertEquals("FFFF9876543210E00001", Dispatch.swipe.ksn());
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("4111111111111111")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void deviceThatFailsToLoadIsSkippedForTheNext() {
		// An entry whose class does not exist is put first in the list. It is marked Failed, and
		// the next device still starts.
		Map<String, Object> missing = new HashMap<String, Object>();
		missing.put("class", "com.syberen.app.devices.Missing");
		missing.put("desc", "Old reader");
		((List<Object>) server.vehicleSettings("102").get("devices")).add(0, missing);
		jack(true);
		login("102");
		waitFor(() -> has("MagTek reader", "Complete"));
		assertTrue(has("Old reader", "Failed"));
	}

	@Test
	public void recreatedActivityStartsTheDevicesOnItsOwnScreen() {
		// The recreated activity is a new instance, so the test waits for its own login dialog
		// before going on.
		dispatch = controller.recreate().get();
		waitFor(() -> dispatch.loginDialog != null && dispatch.loginDialog.isShowing());
		jack(true);
		login("102");
		waitFor(() -> has("MagTek reader", "Complete"));
	}

	@Test
	public void continueAgainAfterAResumeStopsTheFirstStatusThread() throws Exception {
		login("102");
		waitFor(() -> has("MagTek reader", "MagTek not connected"));
		click("Continue");
		Field status = Dispatch.class.getDeclaredField("statusThread");
		status.setAccessible(true);
		// statusThread is static, so the first thread has to be held now, before the second
		// Continue replaces it.
		Thread first = (Thread) status.get(null);
		// The reader that failed is still configured, so the resume shows the start-up screen again.
		controller.pause().resume();
		waitFor(() -> has("MagTek reader", "MagTek not connected"));
		click("Continue");
		// The test passes only if the first status thread ends once the second one starts.
		waitFor(() -> !first.isAlive());
	}

	@Test
	public void swipeTestWithoutAReaderToastsNotPresent() {
		login("101");
		waitFor(() -> Dispatch.currentContentView == R.layout.idle);
		// Vehicle 101 has no reader, so the button only toasts and the idle screen stays.
		click("Swipe Test");
		assertEquals("Card reader not present", ShadowToast.getTextOfLatestToast());
		assertEquals(R.layout.idle, Dispatch.currentContentView);
	}

	/** Plugs the reader in, sets the media volume to 7, logs in and opens the swipe test screen. */
	private AudioManager startSwipeTest(String vehicle) {
		AudioManager audio = (AudioManager) dispatch.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		jack(true);
		login(vehicle);
		// This matches a Complete on any row; the callers only configure one reader.
		waitFor(() -> screen().contains("Complete"));
		click("Continue");
		click("Swipe Test");
		waitFor(() -> Dispatch.currentContentView == R.layout.swipe_test);
		return audio;
	}

	private boolean has(String... row) {
		// The texts must appear next to each other in screen order. For example, ("Old reader",
		// "Failed") matches only when Failed directly follows that label, so a Failed or Complete
		// on another row does not count.
		return Collections.indexOfSubList(screen(), Arrays.asList(row)) >= 0;
	}

	private static List<String> texts(Dialog dialog) {
		return Host.texts(dialog.getWindow().getDecorView());
	}
}
