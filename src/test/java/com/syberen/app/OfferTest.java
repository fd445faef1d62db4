/*
 * Drives the driver app through job offers against the in-memory dispatch server. Each test logs
 * vehicle 101 in with a one-second poll and has the server offer a job or open a bid. It then
 * checks the dialog or bid drawer the poll brings, what the driver's taps post and which screen
 * follows. offer and bid block until the poll has shown their offer, so the asserts after them
 * never race the poll. frames advances the main looper so timeout timers and drawer animation run,
 * and silence stops the threads those timers leave.
 */
package com.syberen.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.RingtoneManager;
import android.os.Looper;

import com.syberen.host.Host;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 5 and 6: offers through the location poll, in a dialog, an alert or the bid drawer. */
public class OfferTest extends AppTest {
	/** Logs in on 101 polling every second; with a timeout, the phone has a notification sound to ring. */
	private void login(int timeout) {
		// A poll rate of 1 makes the app ask for offers every second, so waits on the server end
		// quickly. The timeout is how long an offer runs before it declines itself: 1 in the tests
		// that let it lapse, 30 where the driver answers first.
		server.vehicleSettings("101").put("job_poll_rate", 1);
		server.vehicleSettings("101").put("dispatch_timeout", timeout);
		// Registers the default notification sound with a 500 ms length and no preparation delay,
		// so the ringer's MediaPlayer can load and play it under Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dispatch,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
		login("101");
		waitFor(() -> Dispatch.currentContentView == R.layout.idle);
	}

	private int offer(Object... fields) {
		int id = server.offerJob("101", fields);
		// The id alone does not mean the app has the offer, since the poll brings it on its own
		// schedule; the dialog showing does. Once any DispatchDialog is the latest this returns at
		// once, so a second offer while one is shown must be waited for another way.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DispatchDialog);
		return id;
	}

	private List<String> buttons() {
		// Texts of the job screen's control bar, in order, used to check which next steps the app
		// offers.
		return Host.texts(dispatch.findViewById(R.id.controls));
	}

	private String posted(String method, String field) {
		// Takes the newest post of that method; with none it throws, so callers first wait for the
		// post count.
		List<Map<String, String>> posts = posts(method);
		return posts.get(posts.size() - 1).get(field);
	}

	/** Waits as waitFor does, also letting animation frames run; timeouts need up to 20 s. */
	private static void frames(BooleanSupplier condition) {
		// Each check first advances the main looper's clock by 50 ms, so delayed timers and
		// animations move on between checks; a plain wait would not move that clock.
		assertTrue("timed out", Host.waitFor(20000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		}));
	}

	/** Stops ringers and timers still running, so none fires into a later test. */
	@After
	public void silence() {
		// A shown DispatchDialog may still have a live thread; interrupting it keeps it from
		// acting once the next test has begun.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof DispatchDialog && ((DispatchDialog) d).thread != null)
				((DispatchDialog) d).thread.interrupt();
		// jobNotification is null until the app has made one; when it exists, its ringer and
		// accept timer are interrupted the same way.
		if (dispatch.jobNotification != null) {
			dispatch.jobNotification.ringer.interrupt();
			dispatch.jobNotification.acceptTimer.interrupt();
		}
	}

	/**
	 * One-touch accept is on for 101 by default, so the offer comes as a dialog with Accept.
	 * Accepting posts status 2 with the job id, closes the dialog and shows the job with its first
	 * steps.
	 */
	@Test
	public void oneTouchOfferAcceptedShowsTheJob() {
		login(30);
		int id = offer("start_addr", "100 Main St", "end_addr", "2939 Terminal Dr", "fare", 12.5);
		assertTrue(dialogTexts().contains("Pickup: 100 Main St\nDropoff: 2939 Terminal Dr\nFare: $12.50"));
		clickDialog("Accept");
		waitFor(() -> posts("update-job").size() == 1);
		assertEquals("2", posted("update-job", "status"));
		assertEquals(String.valueOf(id), posted("update-job", "id"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(screen().contains("ACCEPT"));
		assertEquals(asList("HOME", "ARRIVED", "NO SHOW", "NAVIGATE"), buttons());
	}

	/**
	 * Declining posts status 3, on which the server sets the job's driver back to 0; the app keeps
	 * no job and returns to idle.
	 */
	@Test
	public void declinedOfferPostsStateThreeAndGoesIdle() {
		login(30);
		int id = offer("start_addr", "100 Main St", "fare", 12.5);
		clickDialog("Decline");
		waitFor(() -> posts("update-job").size() == 1);
		assertEquals("3", posted("update-job", "status"));
		assertEquals(0, server.job(id).get("driver_id"));
		assertTrue(Dispatch.jobs.isEmpty());
		assertEquals(R.layout.idle, Dispatch.currentContentView);
	}

	/**
	 * With a one-second timeout and no tap, the dialog closes itself and posts the same decline,
	 * status 3; frames lets its timer run.
	 */
	@Test
	public void offerLeftAloneIsDeclinedAtTheTimeout() {
		login(1);
		offer("start_addr", "100 Main St", "fare", 12.5);
		frames(() -> !ShadowDialog.getLatestDialog().isShowing() && posts("update-job").size() == 1);
		assertEquals("3", posted("update-job", "status"));
		assertTrue(Dispatch.jobs.isEmpty());
		assertEquals(R.layout.idle, Dispatch.currentContentView);
	}

	/**
	 * The first job's timer would decline within a second if it kept running. After the server
	 * cancels that job, the second offer is accepted, and the checks make sure the old thread ends
	 * without touching the second job.
	 */
	@Test
	public void offerCancelledWhileShownStopsItsTimer() {
		login(1);
		int first = offer("start_addr", "100 Main St", "fare", 12.5);
		DispatchDialog shown = (DispatchDialog) ShadowDialog.getLatestDialog();
		server.cancelJob(first);
		waitFor(() -> !shown.isShowing());
		// offer() would return at once here, because the cancelled dialog is still the latest
		// DispatchDialog. So the new offer is made on the server directly, and the wait is for a
		// different dialog.
		int second = server.offerJob("101", "start_addr", "9 Elm St", "fare", 8.0);
		waitFor(() -> ShadowDialog.getLatestDialog() != shown);
		clickDialog("Accept");
		// Waits for the old thread to end and then settles, so any post it made would already be
		// in the list.
		frames(() -> !shown.thread.isAlive());
		settle(100);
		assertEquals(1, Dispatch.jobs.size());
		assertEquals(second, Dispatch.jobs.get(0).getInt("id"));
		assertEquals("2", posted("update-job", "status"));
	}

	/**
	 * With one-touch off, the offer comes as a JobAlertDialog with only OK, and the job screen
	 * carries ACCEPT; with can_decline 0 the button bar has no decline.
	 */
	@Test
	public void withoutOneTouchTheAlertAndOfferButtonsShow() {
		server.vehicleSettings("101").put("one_touch_accept", 0);
		server.vehicleSettings("101").put("can_decline", 0);
		login(30);
		offer("start_addr", "100 Main St", "fare", 12.5);
		assertTrue(ShadowDialog.getLatestDialog() instanceof JobAlertDialog);
		assertEquals(asList("Job Offer", "OK"), dialogTexts());
		assertEquals(asList("HOME", "ACCEPT", "NAVIGATE"), buttons());
		clickDialog("OK");
		click("ACCEPT");
		waitFor(() -> posts("update-job").size() == 1);
		assertEquals("2", posted("update-job", "status"));
		assertEquals(asList("HOME", "ARRIVED", "NO SHOW", "NAVIGATE"), buttons());
	}

	/**
	 * A job_type 2 offer is a reservation. Accepting posts reservation-accept rather than
	 * update-job, the server assigns the job to driver id 11 (driver 1001, logged in on 101), and
	 * the app keeps it out of its current jobs.
	 */
	@Test
	public void reservationOfferAcceptedPostsReservationAccept() {
		login(30);
		int id = offer("job_type", 2, "reservation_time_display", "Jul 3 8:00 AM", "start_addr", "100 Main St", "fare", 40.0);
		assertEquals(asList("Reservation Offer", "Reservation: Jul 3 8:00 AM\n\nPickup: 100 Main St\nFare: $40.00",
				"Decline", "Accept"), dialogTexts());
		clickDialog("Accept");
		waitFor(() -> posts("reservation-accept").size() == 1);
		assertEquals(String.valueOf(id), posted("reservation-accept", "job_id"));
		assertEquals(11, server.job(id).get("driver_id"));
		assertTrue(Dispatch.jobs.isEmpty());
	}

	/** Opens a bid and waits for the drawer to show it. */
	private int bid(String street) {
		// The server sends an open bid to every vehicle with a driver, with driver_id 0; frames
		// lets the drawer animate open before the job number is looked for.
		int id = server.openBid("start_addr", street, "end_addr", "2939 Terminal Dr", "fare", 9.0);
		frames(() -> dispatch.notiDrawer.isOpened() && screen().contains("#" + id));
		return id;
	}

	/**
	 * hide_dropoff blanks the drop-off on the bid card. The first Accept bids with accept 1; the
	 * server gives the job to the bidder and offers it again, bringing the win card without
	 * Dismiss. The second Accept confirms with status 2, and PICKUP then posts status 5.
	 */
	@Test
	public void bidAcceptedAndWonWalksToPickup() {
		server.vehicleSettings("101").put("hide_dropoff", 1);
		login(30);
		int id = bid("5 Elm St");
		assertTrue(screen().contains("Pickup: 5 Elm St\nDropoff: ?\n\nFare: $9.00"));
		click("Accept");
		waitFor(() -> screen().contains("You got the Job!"));
		assertEquals("1", posted("job-bid", "accept"));
		assertEquals(String.valueOf(id), posted("job-bid", "job_id"));
		assertFalse(screen().contains("Dismiss"));
		click("Accept");
		waitFor(() -> posts("update-job").size() == 1);
		// Waits for the accept timer to end after confirming, so no timer from this bid outlives
		// the test.
		waitFor(() -> !dispatch.jobNotification.acceptTimer.isAlive());
		assertEquals("2", posted("update-job", "status"));
		assertEquals(asList("HOME", "PICKUP", "NO SHOW", "NAVIGATE"), buttons());
		click("PICKUP");
		waitFor(() -> posts("update-job").size() == 2);
		assertEquals("5", posted("update-job", "status"));
	}

	/**
	 * Declining a won bid posts status 3 like a declined offer, returns to idle and empties the
	 * bid drawer.
	 */
	@Test
	public void wonBidDeclinedPostsStateThreeAndGoesIdle() {
		login(30);
		bid("5 Elm St");
		click("Accept");
		waitFor(() -> screen().contains("You got the Job!"));
		click("Decline");
		waitFor(() -> Dispatch.currentContentView == R.layout.idle && posts("update-job").size() > 0);
		waitFor(() -> !dispatch.jobNotification.acceptTimer.isAlive());
		assertEquals("3", posted("update-job", "status"));
		assertTrue(Dispatch.jobs.isEmpty());
		assertEquals(0, dispatch.notiBidLayout.getChildCount());
	}

	/**
	 * With a one-second timeout, the first bid is dismissed by hand and the second is left to
	 * lapse; both post job-bid with accept 0 and leave the drawer.
	 */
	@Test
	public void bidDismissedOrLeftAloneIsRemoved() {
		login(1);
		int first = bid("5 Elm St");
		click("Dismiss");
		waitFor(() -> posts("job-bid").size() == 1);
		assertEquals("0", posted("job-bid", "accept"));
		assertFalse(screen().contains("#" + first));
		int second = bid("7 Oak St");
		frames(() -> dispatch.notiBidLayout.getChildCount() == 0 && posts("job-bid").size() == 2);
		assertEquals(String.valueOf(second), posted("job-bid", "job_id"));
		assertEquals("0", posted("job-bid", "accept"));
	}
}
