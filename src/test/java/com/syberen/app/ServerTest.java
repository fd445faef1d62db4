/*
 * Runs the driver app against the in-memory dispatch server to check what its polls bring back,
 * and what the idle screen, job lists, log-off and off-line handling post and show. Each test logs
 * a vehicle in, often with a one-second poll so server-side changes arrive quickly. It then acts
 * on the server or taps buttons, and waits for posts, toasts, dialogs or rows in the app's own
 * database, which string reads. Two tests stop the server and start a new one on the same port,
 * using drain and the job_updates table to check the stored requests.
 */
package com.syberen.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syberen.host.DispatchServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 14-19, 22: what the server brings through the poll, and what the driver's idle, list, log-off and update buttons post and show. */
public class ServerTest extends AppTest {

	/**
	 * The two messages the server holds for 101 from the start, plus the one sent here, give
	 * Messages (3).
	 */
	@Test
	public void pollBringsAnOfferAndAMessage() {
		server.vehicleSettings("101").put("job_poll_rate", 1);
		login("101");
		server.offerJob("101", "start_addr", "100 Main St", "fare", 12.5);
		server.sendMessage("101", "Shift", "Airport queue is open");
		waitFor(() -> dispatch.jobAlertDialog != null && dispatch.jobAlertDialog.isShowing()
				&& screen().contains("Messages (3)"));
		assertTrue(dialogTexts().toString(), dialogTexts().contains("Pickup: 100 Main St\nFare: $12.50"));
	}

	/**
	 * updateJob queues the change for the vehicle's next location reply; the app toasts it and
	 * writes it to its jobs table. cancelJob is an update to status 10, which the app stores
	 * before dropping the job and going idle.
	 */
	@Test
	public void serverChangesThenCancelsTheJob() {
		int id = accepted("end_addr", "2600 Clifton Ave");
		server.updateJob(id, "end_addr", "1 Airport Rd");
		waitFor(() -> screen().contains("1 Airport Rd\n"));
		assertEquals("Job updated #" + id, ShadowToast.getTextOfLatestToast());
		assertEquals("1 Airport Rd", string("select end_addr from jobs where id = " + id));
		server.cancelJob(id);
		waitFor(() -> Dispatch.currentContentView == R.layout.idle);
		assertEquals("Job #" + id + " cancelled", ShadowToast.getTextOfLatestToast());
		assertEquals("10", string("select status from jobs where id = " + id));
		assertTrue(Dispatch.jobs.isEmpty());
	}

	/**
	 * The next location reply carries logout 1; the app posts logout, sets its driver id to 0 and
	 * shows the login keypad.
	 */
	@Test
	public void forcedLogoutBringsTheLoginKeypadBack() {
		server.vehicleSettings("101").put("job_poll_rate", 1);
		login("101");
		server.forceLogout("101");
		waitFor(() -> dispatch.loginDialog != null && dispatch.loginDialog.isShowing() && posts("logout").size() == 1);
		assertTrue(dialogTexts().contains("Enter Driver Number"));
		assertEquals(0, Dispatch.driverID);
	}

	/**
	 * The first off-duty post carries 2 for the Relief Time reason, and returning posts 0; the "!"
	 * button posts a call.
	 */
	@Test
	public void offDutyWithAReasonThenReturnToDutyAndCallBase() {
		login("101");
		click("go off\nduty");
		click("Relief Time");
		click("return to\nduty");
		click("!\n");
		waitFor(() -> posts("off-duty").size() == 2 && posts("call").size() == 1);
		assertEquals("2", posts("off-duty").get(0).get("status"));
		assertEquals("0", posts("off-duty").get(1).get("status"));
		assertTrue(screen().contains("go off\nduty"));
	}

	/**
	 * Dispatch type 6 gives a start ride button. The job starts at pickup, so start-job carries
	 * job_type 6 and the first update-job is status 5, which the app also holds in its jobs row.
	 */
	@Test
	public void startRideMakesAJobAtPickupAndTheUpdateReplyDeletesItsRow() {
		startRide();
		assertEquals("6", posts("start-job").get(0).get("job_type"));
		assertTrue(screen().toString(), screen().containsAll(Arrays.asList("PICKUP", "HOME", "DROP OFF", "NAVIGATE")));
		Map<String, String> update = posts("update-job").get(0);
		assertEquals("5", update.get("status"));
		assertEquals("5", string("select status from jobs where id = " + update.get("id")));
	}

	/**
	 * The first check-in finds no zone, so the server answers status 1. 39.1, -84.5 is 39100000,
	 * -84500000 in microdegrees, inside the first zone's box, and a lone vehicle queued there is
	 * at position 1.
	 */
	@Test
	public void zoneCheckInAnswersAndShowsTheZonePosition() {
		server.vehicleSettings("101").put("job_poll_rate", 1);
		login("101");
		click("Zone Check-In");
		waitFor(() -> "Not in a zone".equals(ShadowToast.getTextOfLatestToast()));
		LocationManager lm = (LocationManager) dispatch.getSystemService(Context.LOCATION_SERVICE);
		Location downtown = new Location(LocationManager.GPS_PROVIDER);
		downtown.setLatitude(39.1);
		downtown.setLongitude(-84.5);
		shadowOf(lm).simulateLocation(downtown);
		waitFor(() -> Dispatch.lat == 39100000);
		click("Zone Check-In");
		waitFor(() -> "Checked in to zone".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> screen().contains("Zone Position: 1"));
	}

	/**
	 * Vehicle 106's settings name version 9.9, code 9999, and the app asks to update. The wait for
	 * state 1 comes before the file is read; the file must match the server's bytes, and Install
	 * hands it on as ACTION_VIEW.
	 */
	@Test
	public void requiredUpdateDownloadsThenAsksToInstall() throws Exception {
		login("106");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateAlertDialog);
		UpdateAlertDialog dialog = (UpdateAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		clickDialog("Update");
		waitFor(() -> dialog.state == 1);
		File apk = new File(dispatch.getFilesDir(), "dispatch-update.apk");
		assertArrayEquals(DispatchServer.UPDATE_FILE, Files.readAllBytes(apk.toPath()));
		clickDialog("Install");
		Intent install = shadowOf(dispatch).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	/**
	 * The job has an address but no coordinates, so NAVIGATE asks navigation for the address text.
	 */
	@Test
	public void openingTheCurrentJobThenNavigateWithoutCoordinatesAsksForItsAddress() {
		int id = accepted("start_addr", "100 Main St", "start_city", "Springfield");
		click("HOME");
		click("jobs\n (1)");
		waitFor(() -> screen().contains(String.valueOf(id)));
		row(0).performClick();
		assertTrue(screen().toString(), screen().containsAll(Arrays.asList("ARRIVED", "NO SHOW", "100 Main St\nSpringfield")));
		click("NAVIGATE");
		Intent nav = shadowOf(dispatch).getNextStartedActivity();
		assertEquals("google.navigation:q=an+100 Main St+Springfield", nav.getData().toString());
	}

	/**
	 * 1234 is the PIN the server holds for driver 1001, so the logout goes through and the login
	 * keypad returns.
	 */
	@Test
	public void logOffWithTheRightPin() {
		login("101");
		click("Log Off");
		LogoutDialog dialog = (LogoutDialog) ShadowDialog.getLatestDialog();
		keypad(dialog, "1234");
		waitFor(() -> dispatch.loginDialog != null && dispatch.loginDialog.isShowing() && posts("logout").size() == 1);
		assertTrue(!dialog.isShowing());
		assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
		assertTrue(dialogTexts().contains("Enter Driver Number"));
	}

	/**
	 * A wrong PIN leaves the dialog up and the driver id at 11, driver 1001's id on the server.
	 */
	@Test
	public void logOffWithAWrongPinKeepsTheDialog() {
		login("101");
		click("Log Off");
		LogoutDialog dialog = (LogoutDialog) ShadowDialog.getLatestDialog();
		keypad(dialog, "9999");
		assertTrue(dialog.isShowing());
		assertEquals(11, Dispatch.driverID);
	}

	/**
	 * Past lists the driver's status-8 jobs newest first, so row 0 is 5002. Export succeeds
	 * because the driver has an e-mail address. Pending lists the driver's reservations not yet
	 * completed.
	 */
	@Test
	public void jobListsShowPastAndPendingJobsWithDetailsAndExport() {
		login("101");
		click("jobs\n (0)");
		click("Past");
		waitFor(() -> screen().containsAll(Arrays.asList("5002", "Kim Ortiz", "5001", "Lee Park")));
		row(0).performClick();
		waitFor(() -> dialogTexts().containsAll(Arrays.asList("Kim Ortiz", "6.4 mi", "$14.25")));
		clickDialog("Close");
		click("Export");
		waitFor(() -> "E-mail sent".equals(ShadowToast.getTextOfLatestToast()));
		click("Current");
		click("Pending");
		waitFor(() -> screen().containsAll(Arrays.asList("5101", "Joe Hill")));
		row(0).performClick();
		waitFor(() -> dialogTexts().containsAll(Arrays.asList("Joe Hill", "2025-07-01 09:30:00", "$40.00")));
	}

	/**
	 * With the server stopped, the drop-off update cannot be sent and waits as one row in
	 * job_updates. The new server starts from its sample data; after logging off and in again, the
	 * stored update goes out as status 6 and its row is deleted.
	 */
	@Test
	public void updatesStoredWhileTheServerIsDownAreSentAfterTheNextLogin() throws Exception {
		startRide();
		server.stop();
		click("DROP OFF");
		drain();
		assertEquals("1", string("select count(*) from job_updates"));
		waitFor(() -> screen().contains("Off Line"));
		// The port comes from the app's base URL, so the app reaches the new server unchanged.
		server = new DispatchServer(new URL(Dispatch.baseURL).getPort());
		server.start();
		click("HOME");
		click("Log Off");
		keypad(ShadowDialog.getLatestDialog(), "1234");
		waitFor(() -> dispatch.loginDialog != null && dispatch.loginDialog.isShowing());
		login("101");
		waitFor(() -> posts("update-job").size() == 1 && string("select count(*) from job_updates").equals("0"));
		assertEquals("6", posts("update-job").get(0).get("status"));
		waitFor(() -> screen().contains("On Line"));
	}

	/**
	 * The start ride tapped while the server is down fails; once a new server is up, the same
	 * button starts a job as usual.
	 */
	@Test
	public void startRideFailedWhileTheServerIsDownStartsOnceItIsBack() throws Exception {
		server.vehicleSettings("101").put("dispatch_type", 6);
		login("101");
		server.stop();
		click("start\nride");
		drain();
		server = new DispatchServer(new URL(Dispatch.baseURL).getPort());
		server.start();
		click("start\nride");
		waitFor(() -> Dispatch.currentContentView == R.layout.job && posts("update-job").size() == 1);
	}

	/* helpers */

	private android.view.View row(int position) {
		// getChildAt counts the views now laid out, so position 0 is the first visible row.
		JobList list = (JobList) dispatch.findViewById(R.id.jobs);
		return list.getChildAt(position);
	}

	private int accepted(Object... fields) {
		server.vehicleSettings("101").put("job_poll_rate", 1);
		login("101");
		int id = server.offerJob("101", fields);
		// Waits for the offer's alert before pressing Accept, then for the job screen and its
		// status post.
		waitFor(() -> dispatch.jobAlertDialog != null && dispatch.jobAlertDialog.isShowing());
		clickDialog("Accept");
		waitFor(() -> Dispatch.currentContentView == R.layout.job && posts("update-job").size() == 1);
		return id;
	}

	private void startRide() {
		server.vehicleSettings("101").put("dispatch_type", 6);
		login("101");
		click("start\nride");
		// An empty job_updates table means the reply to the status post has come and removed the
		// stored update.
		waitFor(() -> Dispatch.currentContentView == R.layout.job && posts("update-job").size() == 1
				&& string("select count(*) from job_updates").equals("0"));
	}

	/** Waits until the requests queued so far have been tried. */
	private void drain() {
		// A one-element array lets the handler, an inner class, set the flag that the wait reads.
		boolean[] tried = {false};
		dispatch.bg().queue(0, new PostMessage().add("method", "call"), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				tried[0] = true;
			}
		}, false);
		waitFor(() -> tried[0]);
	}

	private String string(String sql) {
		// Opens a new DB on each call and asserts that the query has a row; the first column comes
		// back as text, so count(*) gives "1".
		Cursor c = new DB(dispatch).query(sql);
		assertTrue(sql, c.moveToFirst());
		String s = c.getString(0);
		c.close();
		return s;
	}
}
