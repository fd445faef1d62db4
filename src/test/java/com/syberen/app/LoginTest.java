/*
 * The app starts on the splash layout with the driver keypad, and a good login reaches idle. A
 * wrong PIN or an unreachable server only toasts; the wrong PIN also sends the keypad back to the
 * first prompt.
 */
package com.syberen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 1 and 2: from the start to the login keypad, then logging in. */
public class LoginTest extends AppTest {
	@Test
	public void startsToTheLoginKeypad() {
		assertTrue(dialogTexts().contains("Enter Driver Number"));
		// The splash layout stays underneath the keypad until a login succeeds.
		assertEquals(R.layout.splash, Dispatch.currentContentView);
	}

	@Test
	public void loginReachesIdle() {
		login("101");
		waitFor(() -> Dispatch.currentContentView == R.layout.idle);
		assertTrue(screen().toString(), screen().contains("Available"));
		// The PIN entered on the keypad is sent in the first driver post.
		assertEquals("1234", posts("driver").get(0).get("pin"));
	}

	@Test
	public void wrongPinToastsAndAsksForTheDriverAgain() {
		LoginDialog dialog = dispatch.loginDialog;
		// The three-argument login waits for either the dialog to close or a toast, so a failed
		// reply does not hang here.
		login("1001", "9876", "101");
		assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(dialogTexts().contains("Enter Driver Number"));
	}

	@Test
	public void serverDownToastsTheNetworkError() {
		// With the server stopped, the login post cannot connect.
		server.stop();
		login("1001", "1234", "101");
		assertEquals("Network error", ShadowToast.getTextOfLatestToast());
	}
}
