package com.syberen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: the Pulsar taxi meter on vehicle 104, fed meter lines over Robolectric's Bluetooth socket. */
public class MeterTest extends AppTest {
	private OutputStream meter;

	/** Pairs PULSAR-01, logs in on 104 with the dispatch type, and continues once the meter row is Complete. */
	private void startMeter(int dispatchType) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		ShadowBluetoothDevice.reset();
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("PULSAR-01");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// The shadow hands every RFCOMM socket out as the same one, so this is the meter's link.
		meter = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getInputStreamFeeder();
		server.vehicleSettings("104").put("dispatch_type", dispatchType);
		server.vehicleSettings("104").put("job_poll_rate", 1);
		login("104");
		waitFor(() -> screen().contains("Complete"));
		assertTrue(screen().contains("Pulsar meter"));
		click("Continue");
	}

	/** Sends a trip line: "|T", the status, then fare and extras cents as 7 digits each, least significant first. */
	private void line(String status, int fare, int extras) throws Exception {
		String digits = new StringBuilder(String.format("%07d", fare)).reverse().toString()
				+ new StringBuilder(String.format("%07d", extras)).reverse();
		meter.write(("|T" + status + digits + "\r").getBytes());
		meter.flush();
	}

	@After
	public void unplug() throws Exception {
		if (meter != null) {
			meter.close();
		}
	}

	@Test
	public void hiredPicksUpTheDispatchedJobTicksUpdateItAndOffEndsIt() throws Exception {
		startMeter(4);
		int id = server.offerJob("104", "passenger_name", "Lee Park", "start_addr", "100 Main St");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof JobOfferDialog);
		clickDialog("Accept");
		line("A", 1250, 125);
		waitFor(() -> posts("update-job").size() == 2);
		Map<String, String> pickup = posts("update-job").get(1);
		assertEquals("5", pickup.get("status"));
		assertEquals("12.5", pickup.get("fare"));
		assertEquals("1.25", pickup.get("extras"));
		assertTrue(screen().toString(), screen().contains("PICKUP"));

		line("A", 1490, 225);
		waitFor(() -> posts("meter-update").size() == 1);
		assertEquals("14.9", posts("meter-update").get(0).get("fare"));
		assertEquals("2.25", posts("meter-update").get(0).get("extras"));

		line("C", 1490, 225);
		waitFor(() -> screen().contains("PAYMENT"));
		Map<String, String> end = posts("end-job").get(0);
		assertEquals(String.valueOf(id), end.get("id"));
		assertEquals("14.9", end.get("fare"));
		assertEquals("2.25", end.get("extras"));
		assertEquals(6, server.job(id).get("status"));
		assertTrue(posts("start-job").isEmpty());
	}

	@Test
	public void hailDispatchHiredStartsOneMeterJobAndIdleEndsIt() throws Exception {
		startMeter(5);
		// Two empty lines are refused and the next trip line is still read.
		meter.write("\r\r".getBytes());
		line("A", 300, 0);
		waitFor(() -> screen().contains("PICKUP"));
		assertEquals("5", posts("start-job").get(0).get("job_type"));
		assertTrue(screen().toString(), screen().contains("$3.00"));
		int id = Dispatch.jobID;

		line("A", 450, 50);
		waitFor(() -> posts("meter-update").size() == 1);
		line("I", 450, 50);
		waitFor(() -> screen().contains("PAYMENT"));
		assertEquals(1, posts("start-job").size());
		assertEquals(String.valueOf(id), posts("end-job").get(0).get("id"));
		assertEquals("4.5", posts("end-job").get(0).get("fare"));
	}
}
