/*
 * The tests cover the reader on vehicle 105: start-up and merchant login with the jack plugged,
 * and the pairing dialog when it is not. They also run a credit sale that walks a job to the
 * confirm screen and authorizes it. The amounts of that sale reach ShadowNativeHelper.lastSale in
 * cents. The remaining checks cover the update-job post that completes the job.
 */
package com.syberen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syberen.app.devices.Ingenico350;
import com.syberen.app.devices.PairingDialog;
import com.syberen.host.ShadowNativeHelper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 21 and the reader's part of job 10: the Ingenico reader on vehicle 105. */
public class IngenicoTest extends AppTest {

	/** Logs in on 105 with the jack plugged, continues from the start-up screen and walks an offered credit job to the confirm screen. */
	private void toConfirm(double fare, double extras) {
		jack(true);
		// Polling every second lets the offered job arrive quickly.
		server.vehicleSettings("105").put("job_poll_rate", 1);
		login("105");
		waitFor(() -> screen().contains("Complete"));
		click("Continue");
		// A tender_type of 1 makes the job one the payment steps treat as credit.
		server.offerJob("105", "passenger_name", "Lee Park", "start_addr", "100 Main St", "end_addr", "2939 Terminal Dr",
				"fare", fare, "extras", extras, "tender_type", 1);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof JobOfferDialog);
		clickDialog("Accept");
		// The buttons must be clicked in this order, because each step's screen shows only the
		// next one.
		for (String step : new String[] {"ARRIVED", "PICKUP", "DROP OFF", "PAYMENT", "CREDIT", "Continue"}) {
			click(step);
		}
	}

	@Test
	public void pluggedReaderStartsAndLogsTheMerchantIn() {
		jack(true);
		login("105");
		waitFor(() -> screen().contains("Complete"));
		assertEquals(R.layout.startup, Dispatch.currentContentView);
		assertTrue(screen().contains("Ingenico reader"));
		assertTrue(Dispatch.swipe instanceof Ingenico350);
		// A successful merchant login is what lets the reader authorize.
		assertTrue(Dispatch.swipe.canAuthorize());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void wrongMerchantPasswordShowsTheFailureOnTheRow() {
		((Map<String, Object>) ((List<?>) server.vehicleSettings("105").get("devices")).get(0)).put("pass", "wrong");
		jack(true);
		login("105");
		// The failure is shown on the reader's row, and no swipe device is kept.
		waitFor(() -> screen().contains("Merchant login failed"));
		assertNull(Dispatch.swipe);
	}

	@Test
	public void unpluggedReaderIsSearchedForAndPaired() {
		// Without the jack, start-up falls back to searching for a reader over the pairing dialog.
		login("105");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PairingDialog);
		assertTrue(screen().contains("Reader not connected"));
		clickDialog("Yes");
		clickDialog("Continue");
		// The test waits for the second reader name so the search result list is complete before
		// the rows are read.
		waitFor(() -> dialogTexts().contains("RP350x-0002"));
		assertTrue(dialogTexts().contains("RP350x-0001"));
		ViewGroup list = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pairing_devices);
		// Child 1 is the second row, so the reader chosen is the second one found.
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		assertEquals("RP350x-0002", ((TextView) row.getChildAt(0)).getText().toString());
		row.performClick();
		settle(50);
		clickDialog("Connect");
		waitFor(() -> screen().contains("Complete"));
		assertTrue(Dispatch.swipe.canAuthorize());
	}

	@Test
	public void searchThatFindsNoReaderLeavesNothingToConnect() {
		// With no reader in range, the search lists nothing. Connect then has no choice to act on
		// and leaves the dialog open.
		ShadowNativeHelper.inRange = new String[0];
		login("105");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PairingDialog);
		clickDialog("Yes");
		clickDialog("Continue");
		waitFor(() -> dialogTexts().contains("Connect"));
		clickDialog("Connect");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void readerAuthorizesTheTotalThenOffersTheReceipt() {
		// A fare of 20.0 plus extras of 2.5 gives a total of 22.50. The reader receives this as
		// 2250 cents, split into a Fare product of 2000 and a second product of 250.
		toConfirm(20.0, 2.5);
		click("Authorize $22.50?");
		waitFor(() -> dispatch.findViewById(R.id.auth_email_receipt) != null);
		assertEquals(2250, ShadowNativeHelper.lastSale.getAmount().getTotal());
		assertEquals("Fare", ShadowNativeHelper.lastSale.getProducts().get(0).getName());
		assertEquals(2000, ShadowNativeHelper.lastSale.getProducts().get(0).getPrice());
		assertEquals(250, ShadowNativeHelper.lastSale.getProducts().get(1).getPrice());
		assertTrue(screen().contains("No Receipt"));
		// The status bar says "E-mail Receipt" too, so the button is clicked by its id.
		dispatch.findViewById(R.id.auth_email_receipt).performClick();
		((EditText) dispatch.findViewById(R.id.auth_email_addr)).setText("lee@example.com");
		click("Send");
		// Status 8 on the latest update-job post marks the job finished with the receipt sent.
		waitFor(() -> "8".equals(last(posts("update-job")).get("status")));
		Map<String, String> done = last(posts("update-job"));
		assertEquals("1", done.get("tender_type"));
		assertEquals("lee@example.com", done.get("email"));
		assertEquals("T1", done.get("auth_data_capture"));
	}

	private static Map<String, String> last(List<Map<String, String>> posts) {
		// It throws if the method was never posted, since size minus one is then -1.
		return posts.get(posts.size() - 1);
	}

	@Test
	public void saleUnderACentIsDeclined() {
		// A fare of 0.004 shows as $0.00, and the reader declines the sale.
		toConfirm(0.004, 0);
		click("Authorize $0.00?");
		waitFor(() -> screen().contains("Declined"));
		assertTrue(screen().contains("Authorization Declined"));
		// The decline is both written on the screen and toasted.
		assertEquals("Authorization Declined", ShadowToast.getTextOfLatestToast());
	}
}
