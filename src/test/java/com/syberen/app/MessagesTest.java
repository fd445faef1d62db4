/*
 * One scenario follows two messages that arrive with the location poll. They are listed as unread,
 * opened, paged with Prev and Next, and then one is deleted. The list's time stamps are stripped
 * so that rows compare as read marks and subjects.
 */
package com.syberen.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syberen.host.Host;

import java.util.List;

import org.junit.Test;

/** Job 13: messages arrive with the location poll, are listed, read, paged and deleted. */
public class MessagesTest extends AppTest {
	/** The list's rows: read mark ("*" while unread, else nothing) and subject. */
	private List<String> list() {
		List<String> texts = Host.texts(dispatch.findViewById(R.id.messages));
		// Time stamps shaped like dd/dd dd:dd are removed, because their values vary from run to
		// run.
		texts.removeIf(t -> t.matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		return texts;
	}

	private String shown() {
		return ((TextView) dispatch.findViewById(R.id.message_text)).getText().toString();
	}

	/** Opens the message whose subject this is by tapping its row. */
	private void open(String subject) {
		ViewGroup list = (ViewGroup) dispatch.findViewById(R.id.messages);
		waitFor(() -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Host.texts(row).contains(subject)) {
				row.performClick();
				break;
			}
		}
		settle(50);
	}

	@Test
	public void messagesAreListedReadPagedAndDeleted() {
		server.vehicleSettings("101").put("job_poll_rate", 1);
		login("101");
		// The idle button shows the count of messages held.
		waitFor(() -> screen().contains("Messages (2)"));
		click("Messages (2)");
		// Both messages are unread, and Shift notes is listed above Welcome.
		waitFor(() -> list().equals(asList("*", "Shift notes", "*", "Welcome")));
		open("Welcome");
		assertTrue(shown(), shown().startsWith("Subject: Welcome\nTime: "));
		assertTrue(shown().endsWith("\n\nWelcome to the demo fleet.\n"));
		// Welcome is the last message, so Next leaves it shown.
		click("Next");
		assertTrue("last stays", shown().startsWith("Subject: Welcome"));
		click("Back");
		// Opening Welcome removed its unread mark.
		waitFor(() -> list().equals(asList("*", "Shift notes", "Welcome")));
		open("Shift notes");
		// Shift notes is the first message, so Prev leaves it shown.
		click("Prev");
		assertTrue("first stays", shown().startsWith("Subject: Shift notes"));
		click("Next");
		assertTrue(shown().startsWith("Subject: Welcome"));
		click("Delete");
		// Deleting returns to the list with only the other message left.
		waitFor(() -> list().equals(asList("Shift notes")));
		click("Home");
		assertEquals(R.layout.idle, Dispatch.currentContentView);
		assertTrue(screen().contains("Messages (1)"));
	}
}
