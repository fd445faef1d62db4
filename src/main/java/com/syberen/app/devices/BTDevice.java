package com.syberen.app.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.syberen.app.Dispatch;
import com.syberen.app.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BTDevice extends DispatchDevice {

	/**
	 * Well-known Serial Port Profile UUID. The RFCOMM socket in start() is created against this
	 * service record.
	 */
	private final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	private BluetoothAdapter btAdapter;
	private int REQUEST_ENABLE_BT = 1;
	BluetoothSocket btSocket = null;
	private InputStream btInStream;
	private OutputStream btOutStream;
	
	protected String deviceName;

	public BTDevice(String deviceName) {
		super();
		this.deviceName = deviceName;
	}

	public void setDeviceName(String name) {
		deviceName = name;
	}

	public void enable() {}
	
	public void disable() {}
	
	public boolean isEnabled() { return true; }
	
	/*
	 * Disconnect from device, make sure read and write streams are closed
	 * and the bluetooth socket released
	 */
	public void stop() {
		// One try covers all three closes, so if one close throws, the closes after it are
		// skipped. Calling stop() before a successful start() dereferences null streams, which the
		// generic catch logs.
		try {
			btInStream.close();
			btOutStream.close();
			btSocket.close();
		} catch (IOException ioe) {
			Logger.w("Socket close failed " + ioe.toString());
		} catch (Exception e) {
			Logger.w("Socket close unknown exception " + e.toString());
		}			
	}
	
	/*
	 * Start bluetooth device, connect to the paired device whose name
	 * starts with deviceName and open its read and write streams
	 */
	public void start() {

		
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
		BluetoothDevice device = null;
		for (BluetoothDevice paired : pairedDevices) {
			Logger.d("paired... " + paired.getName() + " " + paired.getAddress());
			// Names are matched by prefix and the loop does not break, so when several paired
			// devices match, the last one wins.
			if (paired.getName() != null && paired.getName().startsWith(deviceName))
				device = paired;
		}

		if (device == null) {
			Logger.w("Device not found");
			return;
		}

		if (!btAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE); 
			
			Dispatch.dispatch.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		
		Logger.d("start connect... " + deviceName);
		// Cleared first so that a failed create never leaves the socket from an earlier start() in
		// place.
		btSocket = null;
		try {
			btSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
			Logger.d("create socket... " + deviceName);
		} catch (IOException e) {
			Logger.w("Socket create failed " + e.toString());
			return;
		}

		try {
			btSocket.connect();
			Logger.d("connected socket... " + deviceName);
		} catch (IOException connectException) {
			Logger.w("Socket connect failed " + connectException.toString());
			// A failed connect still holds the socket, so it is closed here before giving up.
			try {
				btSocket.close();
			} catch (IOException closeException) {
				Logger.w("Socket connect failed " + closeException.toString());
			}
			return;
		}
		
		try {
			btInStream = btSocket.getInputStream();
			btOutStream = btSocket.getOutputStream();
		} catch (IOException e) {
			Logger.w("I/O stream failed " + e.toString());
			return;
		}

		Logger.d("connect ok... " + deviceName);

	}

	/*
	 * Read a character from the input stream, handle timeout and return -1 if
	 * timeout expires. This method uses internal timer and non blocking methods
	 * to implement timeout.
	 */
	protected int readByte(int timeout) {
		int result = -1;
		// Timeout is in milliseconds, polled every 50 ms. For example, 120 checks at 120, 70 and
		// 20 and sleeps 150 ms in total. A timeout of zero or less returns -1 without reading.
		while (timeout > 0) {
			try {
				
				if (btInStream.available() > 0)
					result = btInStream.read();
				else {
					sleep(50);
					timeout -= 50;
					continue;
				}
			} catch (IOException ex) {
				Logger.w("read failed " + ex.toString());
			}
			// Leaves after one read or one IOException, so at most one byte is consumed per call.
			break;
		}
		return result;
	}

	/*
	 * Read a character from input stream, blocks until a charater is available
	 */
	protected int readByte() throws IOException {
		int result = -1;
		
		try {
			// A read error is logged and turned into -1 here, so callers never see the declared
			// IOException.
			result = btInStream.read();
		} catch (IOException ex) {
			Logger.w("read failed " + ex.toString());
		}

		return result;
	}

	/*
	 * Utility method to send a String
	 */
	protected int write(String data) throws IOException {
		Logger.d("send: " + "<" + data.trim() + ">");
		// Encoded with the platform default charset.
		return write(data.getBytes());
	}

	/*
	 * Utility method to send a byte[]
	 */
	protected int write(byte[] data) throws IOException {
		if (btOutStream == null) {
			Logger.w("write failed, stream not open");
			return -1;
		} 

		int written = -1;
		try {
			// Bytes go out one at a time with a 50 ms pause, so 10 bytes take about 500 ms. If a
			// write fails, -1 is returned even when some bytes were already sent.
			for (int x = 0; x < data.length; x++) {
				btOutStream.write(data[x]);				
				sleep(50);
			}
			written = data.length;
		} catch (IOException ex) {
			Logger.w("write failed " + ex.toString());
		}

		return written;
	}

	/*
	 * Utility method to convert byte[] to formated String for output
	 * Useful for debugging
	 */
	public String toHex(byte[] data, int length) {
		StringBuffer tmp = new StringBuffer();
		for (int x = 0; x < length; x++) {
			// A negative byte sign-extends to eight hex digits, so only the last two are kept: -1
			// gives "ffffffff", then "ff". length must not exceed data.length.
			String hex = Integer.toHexString(((int)data[x]));
			if (hex.length() > 2) {
				hex = hex.substring(hex.length() - 2, hex.length());
			} else if (hex.length() == 1) {
				hex = "0" + hex;
			}
			tmp.append(hex);
			tmp.append(" ");
		}
		return tmp.toString();
	}
	
	protected void sleep(int wait) {
		try {
			Thread.sleep(wait);
		} catch(InterruptedException ex) {
		}
	}

}
