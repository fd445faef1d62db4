package com.syberen.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syberen.host.Host;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7, the steps of a job, and job 17's job assigned to another driver. */
public class JobStepsTest extends AppTest {
	/** Logs in on a vehicle polling every second, past the device start-up screen, and offers it a job. */
	private int offer(String vehicle, Object... settings) {
		server.vehicleSettings(vehicle).put("job_poll_rate", 1);
		// The settings arrive as name, value, name, value; an odd count would run past the end of
		// the array.
		for (int i = 0; i < settings.length; i += 2)
			server.vehicleSettings(vehicle).put((String) settings[i], settings[i + 1]);
		login(vehicle);
		// Only vehicles with devices show the start-up screen, so the Continue click is skipped
		// for the rest.
		if (Dispatch.currentContentView == R.layout.startup) {
			waitFor(() -> screen().contains("Complete"));
			click("Continue");
		}
		int id = server.offerJob(vehicle, "start_addr", "100 Main St", "end_addr", "2939 Terminal Dr", "fare", 12.5);
		// The default settings offer the job through a one-touch DispatchDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DispatchDialog);
		return id;
	}

	/** Offers a job on a vehicle and accepts it in the one-touch dialog. */
	private int accept(String vehicle, Object... settings) {
		int id = offer(vehicle, settings);
		clickDialog("Accept");
		// Accepting should produce exactly one update-job post, the first of the job.
		waitFor(() -> posts("update-job").size() == 1);
		return id;
	}

	private List<String> buttons() {
		return Host.texts(dispatch.findViewById(R.id.controls));
	}

	/** Clicks a step's button and waits for its update-job post; returns the status posted. */
	private String step(String button) {
		int n = posts("update-job").size();
		click(button);
		// Waiting for the count to rise by one ties the returned status to this click alone.
		waitFor(() -> posts("update-job").size() == n + 1);
		return posts("update-job").get(n).get("status");
	}

	private List<String> addresses() {
		return asList(((TextView) dispatch.findViewById(R.id.pickup_addr)).getText().toString(),
				((TextView) dispatch.findViewById(R.id.dropoff_addr)).getText().toString());
	}

	/** The status of the job's row in the app's jobs table, -1 without a row. */
	private int stored(int id) {
		// The row is read through a fresh DB on the activity's context, so the check sees what the
		// app saved.
		Cursor c = new DB(dispatch).query("select status from jobs where id = " + id);
		int status = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return status;
	}

	@Test
	public void eachStepPostsItsStateAndShowsTheNextButtons() {
		int id = accept("101");
		// Accepting posts 2, and the steps that follow post 4, 5, 6 and 7 in order.
		assertEquals("2", posts("update-job").get(0).get("status"));
		assertEquals(asList("HOME", "ARRIVED", "NO SHOW", "NAVIGATE"), buttons());
		assertEquals("4", step("ARRIVED"));
		assertEquals(asList("HOME", "PICKUP", "NO SHOW", "NAVIGATE"), buttons());
		assertEquals("5", step("PICKUP"));
		assertEquals(asList("HOME", "DROP OFF", "NAVIGATE"), buttons());
		assertEquals("6", step("DROP OFF"));
		assertEquals(asList("HOME", "Tolls", "Cleaning", "Waiting", "PAYMENT"), buttons());
		assertEquals("7", step("PAYMENT"));
		assertEquals(asList("HOME", "CASH"), buttons());
		// The server and the local table must agree on the final status.
		assertEquals(7, server.job(id).get("status"));
		assertEquals(7, stored(id));
	}

	@Test
	public void hailAcceptOffersOnlyNavigation() {
		// A dispatch_type of 1 leaves only navigation after the accept.
		accept("101", "dispatch_type", 1);
		assertEquals(asList("HOME", "NAVIGATE"), buttons());
	}

	@Test
	public void meterAcceptHasNoArriveOrPickup() {
		// Vehicle 104's own settings remove the arrive and pickup steps.
		accept("104");
		assertEquals(asList("HOME", "NO SHOW", "NAVIGATE"), buttons());
	}

	@Test
	public void otherTypesWithoutArriveGoStraightToPickup() {
		// With has_arrive off, dispatch type 6 offers PICKUP first.
		accept("101", "dispatch_type", 6, "has_arrive", 0);
		assertEquals(asList("HOME", "PICKUP", "NO SHOW", "NAVIGATE"), buttons());
	}

	@Test
	public void homeKeepsTheJobAndNoShowRemovesIt() {
		int id = accept("101");
		click("HOME");
		assertEquals(R.layout.idle, Dispatch.currentContentView);
		// HOME posts nothing, so the job keeps its accepted state.
		assertEquals(1, posts("update-job").size());
		// The jobs button shows its count on a second line.
		click("jobs\n (1)");
		openRow(String.valueOf(id));
		assertEquals(asList("HOME", "ARRIVED", "NO SHOW", "NAVIGATE"), buttons());
		// NO SHOW posts 9 and deletes the job's local row, which stored reports as -1.
		assertEquals("9", step("NO SHOW"));
		assertEquals(R.layout.idle, Dispatch.currentContentView);
		assertTrue(screen().contains("jobs\n (0)"));
		assertEquals(-1, stored(id));
	}

	/** Taps the row of the jobs list that shows this text. */
	private void openRow(String text) {
		ViewGroup list = (ViewGroup) dispatch.findViewById(R.id.jobs);
		waitFor(() -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only the first row showing the text is tapped; if none matches, nothing is clicked.
			if (Host.texts(list.getChildAt(i)).contains(text)) {
				list.getChildAt(i).performClick();
				break;
			}
		}
		settle(50);
	}

	@Test
	public void addressesStayHiddenUntilTheirStep() {
		// With one-touch accept off, the offer needs OK and then an ACCEPT step. The two hide
		// settings reveal the pickup at accept and the dropoff at pickup.
		offer("101", "one_touch_accept", 0, "hide_pickup", 2, "hide_dropoff", 1);
		// Before acceptance, the pickup shows only its street with the number masked, and the
		// dropoff shows ???.
		assertEquals(asList("*** Main St\n", "???\n"), addresses());
		clickDialog("OK");
		step("ACCEPT");
		assertEquals(asList("100 Main St\n", "???\n"), addresses());
		step("ARRIVED");
		assertEquals(asList("100 Main St\n", "???\n"), addresses());
		step("PICKUP");
		assertEquals(asList("100 Main St\n", "2939 Terminal Dr\n"), addresses());
	}

	@Test
	public void jobAssignedToAnotherDriverLeavesThisOne() throws Exception {
		int id = accept("101");
		// Driver 1002 logs in on vehicle 102 from another phone; the dispatcher gives it the job.
		HttpURLConnection c = (HttpURLConnection) new URL(Dispatch.baseURL).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("method=driver&driver=1002&pin=2222&vehicle=102&device=42".getBytes());
		c.getInputStream().close();
		// Offering the same id to vehicle 102 moves the job away from this driver.
		server.offerJob("102", "id", id);
		// The next step click is where the app learns of the reassignment.
		click("ARRIVED");
		waitFor(() -> Dispatch.currentContentView == R.layout.idle);
		assertEquals("Job assigned to another driver", ShadowToast.getTextOfLatestToast());
		assertTrue(Dispatch.jobs.isEmpty());
		// The job is dropped from both the in-memory list and the jobs table.
		assertEquals(-1, stored(id));
	}
}
