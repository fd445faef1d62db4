package com.syberen.host;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.syberen.app.Dispatch;
import com.syberen.app.LoginDialog;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README: mvn -B test -Dtest=Start): the host's part of launching the app. It starts
 * the stand-in dispatch server, gives the phone its identity, launches Dispatch under Robolectric
 * until the login keypad shows, and writes target/start.png and target/start.txt (the texts on
 * screen). Left out of the test run by the pom.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		DispatchServer server = new DispatchServer(DispatchServer.PORT);
		server.start();
		try {
			Host.phone(RuntimeEnvironment.getApplication());
			Dispatch dispatch = Robolectric.buildActivity(Dispatch.class).setup().get();
			assertTrue("no login keypad", Host.waitFor(15000, () -> ShadowDialog.getLatestDialog() instanceof LoginDialog));
			Dialog keypad = ShadowDialog.getLatestDialog();
			Host.waitFor(500, () -> false);
			View window = dispatch.getWindow().getDecorView();
			View dialog = keypad.getWindow().getDecorView();
			Host.png(window, dialog, "target/start.png");
			List<String> texts = new ArrayList<String>(Host.texts(window));
			texts.addAll(Host.texts(dialog));
			FileWriter out = new FileWriter("target/start.txt");
			for (String text : texts) {
				out.write(text + "\n");
				System.out.println("shows: " + text);
			}
			out.close();
		} finally {
			server.stop();
		}
	}
}
