/*
 * Takes jobs through drop-off and payment against the in-memory dispatch server. dropOff logs a
 * vehicle in, has a job offered and taps through to DROP OFF. Each test then works the drop-off
 * charges, tender buttons, tip, card or account screens, and checks the update-job or payment
 * posts and the screen text. Card swipes go straight into the reader classes as CARD1 and CARD2.
 * Keypad entries and posted amounts are in cents, so "500" is $5.00 and $19.99 posts as 1999.
 */
package com.syberen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.magtek.mobile.android.scra.MagTekSCRA;

import IDTech.MSR.uniMag.uniMagReader;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 12 (drop-off charges, payment, card, account, mobile pay), the job list, and the screen parts they use. */
public class PaymentTest extends AppTest {
	/**
	 * Track 1 and track 2 of one test card; the server reads the card number and the four-digit
	 * yyMM expiry after the second caret or after the equals sign. Swapping that expiry for an
	 * earlier one, as the declined cases do, makes the server refuse the card as expired.
	 */
	private static final String CARD1 = "%B4111111111111111^RIVERA/ALEX^3012101000000000000000000?";
	private static final String CARD2 = ";4111111111111111=30121010000000000000?";

	/**
	 * Logs driver 1001 in on the vehicle (polling each second; 102 with its reader in the jack), has
	 * the dispatcher offer a job with the fields, accepts it and taps ARRIVED, PICKUP and DROP OFF.
	 * With login false the driver is already on line. Returns the job id.
	 */
	private int dropOff(boolean login, String vehicle, Object... fields) {
		// With login false, the vehicle stays logged in with its settings and reader as they were.
		if (login) {
			server.vehicleSettings(vehicle).put("job_poll_rate", 1);
			// Only 102 gets its reader in the jack here; for it the app shows a reader screen,
			// which Continue closes once Dispatch.swipe is set.
			jack(vehicle.equals("102"));
			login(vehicle);
			if (vehicle.equals("102")) {
				waitFor(() -> Dispatch.swipe != null);
				click("Continue");
			}
		}
		int id = server.offerJob(vehicle, fields);
		// Waits for a shown dialog and not just the latest one, since an earlier job's closed
		// dialog may still be the latest.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DispatchDialog && ShadowDialog.getLatestDialog().isShowing());
		// A vehicle with one-touch accept gets a JobOfferDialog; otherwise (102 turns it off) an
		// alert whose OK leads to the ACCEPT button.
		if (ShadowDialog.getLatestDialog() instanceof JobOfferDialog) {
			clickDialog("Accept");
		} else {
			clickDialog("OK");
			click("ACCEPT");
		}
		// ARRIVED, PICKUP and DROP OFF, in that order, take the job to the drop-off screen; each
		// must be on screen when clicked.
		click("ARRIVED");
		click("PICKUP");
		click("DROP OFF");
		return id;
	}

	private Map<String, String> lastPost(String method) {
		List<Map<String, String>> list = posts(method);
		// With no post, it returns an empty map, so a wait's get gives null and keeps waiting
		// rather than throwing.
		return list.isEmpty() ? Map.of() : list.get(list.size() - 1);
	}

	/** Waits for the job's latest update-job post to carry the status, and returns it. */
	private Map<String, String> waitForUpdate(String status) {
		// Calling equals on the argument keeps a missing status (null) from throwing.
		waitFor(() -> status.equals(lastPost("update-job").get("status")));
		return lastPost("update-job");
	}

	private void tap(int row) {
		// The department's item list and the job list are different ListViews; which one holds the
		// row follows the current layout.
		ListView list = (ListView) dispatch.findViewById(Dispatch.currentContentView == R.layout.items ? R.id.items : R.id.jobs);
		// getView with no recycled view builds the row afresh, and performClick runs the click
		// handler set on it.
		list.getAdapter().getView(row, null, list).performClick();
		settle(100);
	}

	private void assertShows(String... texts) {
		// On failure, the message is the whole screen text.
		assertTrue(screen().toString(), screen().containsAll(List.of(texts)));
	}

	/**
	 * 15% of $23.47 is $3.5205, shown as $3.52 for a total of $26.99. An own tip of 500 on the
	 * keypad replaces it as $5.00, total $28.47, and the rate buttons stay.
	 */
	@Test
	public void tipScreenRatesAndOwnAmount() {
		dropOff(true, "102", "fare", 23.47);
		click("PAYMENT");
		click("CREDIT");
		click("15%");
		assertShows("Tip", "$3.52", "Tip: $3.52, Total: $26.99");
		click("Other Tip");
		assertTrue(dialogTexts().containsAll(List.of("Enter Tip", "$0.00")));
		keypad(ShadowDialog.getLatestDialog(), "500");
		settle(100);
		assertShows("$5.00", "Tip: $5.00, Total: $28.47", "15%", "Continue");
	}

	/**
	 * Cleaning has no items, so it asks for an amount: 250 adds $2.50 to the $10.00 fare, for
	 * $12.50. Tolls lists its two items, and row 1, the $5.00 item, brings the total to $17.50 and
	 * posts status 6 with both charges. A second job with tolls_included 1 shows neither
	 * department.
	 */
	@Test
	public void dropOffDepartmentChargeAndItem() {
		dropOff(true, "101", "fare", 10.0);
		click("Cleaning");
		assertTrue(dialogTexts().contains("Cleaning"));
		keypad(ShadowDialog.getLatestDialog(), "250");
		settle(100);
		assertShows("Cleaning", "$2.50", "$12.50", "PAYMENT");
		click("Tolls");
		assertShows("Bridge toll", "$3.50", "Airport fee", "$5.00");
		tap(1);
		assertShows("Cleaning", "Airport fee", "$17.50", "PAYMENT");
		assertFalse(screen().contains("Bridge toll"));
		// The item post is made in the background; the wait ends once the latest update-job lists
		// the tapped item.
		waitFor(() -> lastPost("update-job").getOrDefault("items", "").contains("Airport fee"));
		assertEquals("6", lastPost("update-job").get("status"));
		assertTrue(lastPost("update-job").get("items").contains("Cleaning"));
		dropOff(false, "101", "fare", 5.0, "tolls_included", 1);
		assertShows("HOME", "PAYMENT");
		assertFalse(screen().contains("Cleaning") || screen().contains("Tolls"));
	}

	/**
	 * Two jobs are taken to drop-off on one login. From HOME the jobs button counts them, the list
	 * shows both, and row 0 opens the first job alone.
	 */
	@Test
	public void currentJobsListOpensTheTappedJob() {
		int first = dropOff(true, "101", "fare", 10.0, "passenger_name", "Ray Cole", "start_addr", "100 Main St");
		int second = dropOff(false, "101", "fare", 11.0, "passenger_name", "Ann Day", "start_addr", "9 Elm St");
		click("HOME");
		click("jobs\n (2)");
		assertShows(String.valueOf(first), "Ray Cole", "100 Main St", String.valueOf(second), "Ann Day", "9 Elm St");
		tap(0);
		assertEquals(R.layout.job, Dispatch.currentContentView);
		assertShows(String.valueOf(first), "$10.00", "DROP OFF", "PAYMENT");
		assertFalse(screen().contains(String.valueOf(second)));
	}

	/**
	 * On 102 the driver picks the account, signs, and OK saves the signature as a PNG named by the
	 * job id padded to seven digits; for example, id 6001 gives demo-0006001.png. The completing
	 * post is status 8 with tender 2 and account 1, which the server stores on the job.
	 */
	@Test
	public void accountPickerSignatureCompletesAsVoucher() {
		int id = dropOff(true, "102", "fare", 18.0, "tender_type", 2);
		click("PAYMENT");
		click("ACCOUNT");
		assertTrue(dialogTexts().containsAll(List.of("Acme Corp", "Enter")));
		clickDialog("Enter");
		assertEquals(R.layout.signature, Dispatch.currentContentView);
		click("OK");
		File png = new File(dispatch.getFilesDir(), String.format("demo-%07d.png", id));
		assertTrue(png.length() > 0);
		Map<String, String> update = waitForUpdate("8");
		assertEquals("2", update.get("tender_type"));
		assertEquals("1", update.get("account_id"));
		assertEquals(1, server.job(id).get("account_id"));
		assertShows("Available");
		assertTrue(Dispatch.jobs.isEmpty());
	}

	/**
	 * The job's own tender is 1, but paying by cash posts tender 0 with status 8 and leaves no
	 * current jobs.
	 */
	@Test
	public void cashCompletesAsTenderZero() {
		dropOff(true, "101", "fare", 12.0, "tender_type", 1);
		click("PAYMENT");
		click("CASH");
		Map<String, String> update = waitForUpdate("8");
		assertEquals("0", update.get("tender_type"));
		assertShows("Available", "jobs\n (0)");
	}

	/**
	 * A job paid in full has a $0.00 balance, so only PAID IN FULL is offered. A $0.00 fare asks
	 * first: Add fare goes back to the drop-off screen with status 6, while Continue gives PAID IN
	 * FULL and posts status 7.
	 */
	@Test
	public void paidJobAndZeroFareOfferNoTender() {
		dropOff(true, "101", "fare", 15.0, "paid", 15.0);
		click("PAYMENT");
		assertShows("PAID IN FULL", "Balance Due", "$0.00");
		assertFalse(screen().contains("CASH"));
		click("PAID IN FULL");
		waitForUpdate("8");
		dropOff(false, "101", "fare", 0.0);
		click("PAYMENT");
		assertTrue(dialogTexts().contains("Job has no fare elements."));
		clickDialog("Add fare");
		assertShows("DROP OFF", "Cleaning", "PAYMENT");
		assertEquals("6", lastPost("update-job").get("status"));
		click("PAYMENT");
		clickDialog("Continue, no fare");
		assertShows("PAID IN FULL");
		assertFalse(screen().contains("CASH"));
		waitForUpdate("7");
	}

	/**
	 * The first swipe carries a past expiry and is declined; Continue goes back to the tender
	 * buttons, and the second swipe is approved. The e-mail receipt address goes out on the
	 * status-8 post with tender 1.
	 */
	@Test
	public void cardDeclinedThenApprovedWithEmailReceipt() {
		dropOff(true, "102", "fare", 19.99);
		click("PAYMENT");
		click("CREDIT");
		click("Continue");
		click("Authorize $19.99?");
		assertShows("Authorizing: $19.99");
		MagTekSCRA.swipe(CARD1.replace("^3012", "^0112"), CARD2.replace("=3012", "=0112"));
		waitFor(() -> screen().contains("Authorization Declined"));
		assertShows("Declined", "Continue");
		assertEquals("1999", lastPost("payment").get("amount"));
		click("Continue");
		assertShows("CASH", "CREDIT");
		click("CREDIT");
		click("Continue");
		click("Authorize $19.99?");
		MagTekSCRA.swipe(CARD1, CARD2);
		waitFor(() -> screen().contains("E-mail Receipt"));
		assertEquals("1999", lastPost("payment").get("amount"));
		dispatch.findViewById(R.id.auth_email_receipt).performClick(); // the status bar shows the same text
		((EditText) dispatch.findViewById(R.id.auth_email_addr)).setText("ray@example.com");
		click("Send");
		Map<String, String> update = waitForUpdate("8");
		assertEquals("1", update.get("tender_type"));
		assertEquals("ray@example.com", update.get("email"));
		assertShows("Available");
	}

	/**
	 * Here 102 logs in without its reader, so login reports it missing and CREDIT gives a toast
	 * until it is plugged in. A surcharge of 2 adds $2.00 to the $10.00 fare, so $12.00 is
	 * authorized, posted as 1200, and the fare on the completing post is 12.0. Cancel at the
	 * authorize prompt returns to the tip screen.
	 */
	@Test
	public void cardReaderMissingSwipeCancelAndSurchargeWithoutReceipt() {
		server.vehicleSettings("102").put("credit_surcharge", 2);
		server.vehicleSettings("102").put("job_poll_rate", 1);
		login("102");
		waitFor(() -> screen().contains("MagTek not connected"));
		click("Continue");
		dropOff(false, "102", "fare", 10.0);
		click("PAYMENT");
		click("CREDIT");
		assertEquals("Card reader not present", ShadowToast.getTextOfLatestToast());
		assertShows("CASH", "CREDIT");
		jack(true);
		click("CREDIT");
		assertShows("Credit Surcharge", "$2.00", "$12.00");
		click("Continue");
		click("Authorize $12.00?");
		click("Cancel");
		assertShows("15%", "Other Tip");
		click("Continue");
		click("Authorize $12.00?");
		MagTekSCRA.swipe(CARD1, CARD2);
		waitFor(() -> screen().contains("No Receipt"));
		assertEquals("1200", lastPost("payment").get("amount"));
		click("No Receipt");
		Map<String, String> update = waitForUpdate("8");
		assertEquals("1", update.get("tender_type"));
		assertEquals("12.0", update.get("fare"));
		assertShows("Available");
	}

	/**
	 * 103's reader is plugged in after login and Retry connects it; the decline-then-approve run
	 * matches the other reader's, through this reader's own swipe entry.
	 */
	@Test
	public void idTechPluggedInAfterLoginReadsADeclinedThenAnApprovedCard() {
		server.vehicleSettings("103").put("job_poll_rate", 1);
		login("103");
		waitFor(() -> screen().contains("IDTech not connected"));
		jack(true);
		click("Retry");
		waitFor(() -> screen().contains("Complete"));
		click("Continue");
		dropOff(false, "103", "fare", 19.99);
		click("PAYMENT");
		click("CREDIT");
		click("Continue");
		click("Authorize $19.99?");
		uniMagReader.swipe(CARD1.replace("^3012", "^0112"), CARD2.replace("=3012", "=0112"));
		waitFor(() -> screen().contains("Authorization Declined"));
		click("Continue");
		click("CREDIT");
		click("Continue");
		click("Authorize $19.99?");
		uniMagReader.swipe(CARD1, CARD2);
		waitFor(() -> screen().contains("No Receipt"));
	}

	/**
	 * With tender 3, the app pays by mobile pay at drop-off. It posts status 7, and the server's
	 * reply authorizes fare plus extras plus tip, $12.75 here, which the app stores as paid.
	 */
	@Test
	public void mobilePayAtDropOffLeavesOnlyPaidInFull() throws Exception {
		int id = dropOff(true, "101", "fare", 12.75, "tender_type", 3);
		waitFor(() -> screen().contains("PAID IN FULL") && "7".equals(lastPost("update-job").get("status")));
		assertFalse(screen().contains("CASH"));
		// A second DB on the same activity reads the stored row.
		DB other = new DB(dispatch);
		try (Cursor row = other.query("select paid from jobs where id = " + id)) {
			assertTrue(row.moveToFirst());
			assertEquals(12.75, row.getDouble(0), 0.001);
		}
		// Closing a second DB leaves the app's own open.
		other.close();
		click("PAID IN FULL");
		waitFor(() -> "8".equals(lastPost("update-job").get("status")));
	}
}
