/*
 * Talks to a taxi meter over a BTDevice link with text commands that end in a carriage return.
 * start opens the link named by the bt_name parameter, then a reader thread sends the first
 * commands and loops reading bytes into lines. It answers each line by its second character and
 * parses the amounts from 'T' lines. Commands that wait for an answer sit in queue: startQueue
 * writes the head and an 'A' line removes it, so sending moves one command per reply. A separate
 * thread sends METER_COMPLETE and DEVICE_COMPLETE two seconds after start, whatever the meter has
 * replied.
 */
package com.syberen.app.devices;

import android.os.Message;

import com.syberen.app.Dispatch;
import com.syberen.app.Logger;

import java.io.IOException;
import java.util.Vector;

public class Pulsar extends TaxiMeter  {
	/**
	 * Static, so it is shared by every instance; the reader thread clears it when it starts.
	 */
	private static boolean hired = false;
	private BTDevice bt;
	protected Vector queue = null;
	protected boolean isEnabled = true;
	private double fare;
	private double extras;
	private Dispatch dispatch = null;
	private StatusThread statusThread = null;

	private boolean hailed = false;
	
	public static final int PRINT_BUFFER_LEN = 32;
	
	public Pulsar() {
		super();
		queue = new Vector();
		// Registers itself as Dispatch.meter as soon as it is built, before start runs.
		Dispatch.meter = this;
	}
	
	@Override
	public void start() {
		Logger.d("Start taximeter...");
		
		if (params.has("bt_name") == false) {
			sendMessage(Dispatch.DEVICE_FAIL, "Meter not configured");
			return;
		}
		
		sendMessage(Dispatch.DEVICE_UPDATE, "Connecting to meter...");
		
		bt = new BTDevice(params.getString("bt_name"));
		if (bt == null) {
			sendMessage(Dispatch.DEVICE_FAIL, "Meter not found");
			return;
		}
		
		bt.start();
		
		// Waits a second after opening the link before the reader thread sends anything.
		bt.sleep(1000);
		
		Thread readerThread = new Thread() {
			
			@Override
			public void run() {
				try {
					String reply = "";
					StringBuffer buf = new StringBuffer();
					int c = 0;
					boolean finished = false;
					setHired(false);
					
					// Written directly, not queued. The |CE placed in the queue next is rewritten
					// after every line until an 'A' reply removes it.
					bt.write("|AK\r");

					try {
						sleep(200);	
					}
					catch (InterruptedException e) {
						
					}

					queue.add(new String("|CE\r"));
					startQueue();
					
					while (finished == false) {
						
						// A negative value ends the thread after sending METER_ERROR.
						c = bt.readByte();

						Logger.d("recv: <" + c + ">");
						
						if (c < 0) {
							Logger.w("pulsar read error");
							sendMessage(Dispatch.METER_ERROR);
							return;
						}
						
						// Byte 13 ends a line; any other byte is kept to its low 8 bits and
						// appended.
						if (c == 13) {
							reply = buf.toString();
							
							// A line under 3 characters gets NK but is still parsed; one under 2
							// has no type character and matches no case.
							if (reply.length() < 3) {
								Logger.w("What the... bad message." + reply);
								bt.write("|NK\r");
							}
							Logger.d("recv: <" + reply + ">");
							// The first character of a line is not checked; the second picks the
							// case, so "|A" is handled as 'A'.
							switch (reply.length() > 1 ? reply.charAt(1) : ' ') {
							case 'P':
								try {
									sleep(200);	
								}
								catch (InterruptedException e) {
									
								}
								
								bt.write("|CS\r");
								break;
							case 'I':
								// send ok
								try {
									sleep(200);	
								}
								catch (InterruptedException e) {
									
								}
								bt.write("|AK\r");
								break;
							case 'R':
								try {
									sleep(200);	
								}
								catch (InterruptedException e) {
									
								}
								bt.write("|AK\r");
								
								try {
									sleep(200);	
								}
								catch (InterruptedException e) {
									
								}
								bt.write("|ID2\r");
								
								try {
									sleep(200);	
								}
								catch (InterruptedException e) {
									
								}
								
								break;
							case 'A':
								// acknowledgment
								if (queue.size() > 0) {
									// Only the head is removed, matching the command that
									// startQueue last wrote.
									String cmd = (String)queue.remove(0);
									if (cmd.equals("|CK\r")){
										try {
											Thread.sleep(200);
										}
										catch (InterruptedException e) {
											
										}
									}
								}
								break;	
							case 'T':
								try {
									sleep(200);	
								}
								catch (InterruptedException e) {
									
								}
								
								bt.write("|AK\r");
								
								
								// 'C' and 'I' clear hired, queue CS and send METER_OFF; 'A' reads the
								// amounts and sends METER_ON when it hires, then METER_UPDATE while hired.
								switch (reply.charAt(2)) {
								case 'C':
									queue.add(new String("|CS\r"));
									setHired(false);
									hailed = true;
									readMeter(reply);
									sendMessage(Dispatch.METER_OFF);
									break;
								case 'I':
									queue.add(new String("|CS\r"));
									setHired(false);
									hailed = true;
									readMeter(reply);
									sendMessage(Dispatch.METER_OFF);
									break;
								case 'A':
									readMeter(reply);
									sendMessage(hired ? Dispatch.METER_UPDATE : Dispatch.METER_ON);
									setHired(true);
									hailed = true;
									break;
								}
								
								break;
							}
							
							// Rewrites the current queue head after every line, so an unanswered
							// command is sent again each time the meter sends anything.
							startQueue();
							buf.setLength(0);
						}
						else {
							buf.append((char)(c & 0x00ff));
						}
					}
				}
				catch (IOException e) {
					Logger.w("IO error in Pulsar " + e.toString());
				}
				
			}
			
		};
		
		readerThread.start();
		
		// Sleeps two seconds and then reports completion, without checking whether the meter has
		// answered.
		Thread timer = new Thread() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				}
				catch (InterruptedException e) {
					
				}
				sendMessage(Dispatch.METER_COMPLETE);
				sendMessage(Dispatch.DEVICE_COMPLETE, "Complete");
			}
			
		};
		
		timer.start();
	}
	
	/**
	 * Characters 3 to 9 hold the fare and 10 to 16 the extras, least significant digit first, in
	 * hundredths. Example: "5210000" reversed is "0000125", giving 1.25. Lines shorter than 17
	 * characters throw.
	 */
	private void readMeter(String reply) {
		fare = 0.0;
		extras = 0.0;
		int hundredths;
		
		Logger.d("meter <" + reply + ">");
		
		// digits are sent least significant first
		String digits = "";
		for (int x = 9; x > 2; x--) {
			String digit = reply.substring(x, x+1);
			Logger.d("> " + x + " " + digit);
			digits += reply.substring(x, x+1); 
		}
		
		hundredths = Integer.parseInt(digits);
		fare = hundredths / 100.0;
		Logger.d("fare " + fare);
		
		digits = "";
		for (int x = 16; x > 9; x--) {
			digits += reply.substring(x, x+1); 
		}
		
		hundredths = Integer.parseInt(digits);
		extras = hundredths / 100.0;
		Logger.d("extras " + extras);
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	/**
	 * Returns without changes while queued commands are pending; otherwise |CE is written at once,
	 * bypassing the queue.
	 */
	public void enable() {
		if (queue.size() > 0) {
			return;
		}
		
		isEnabled = true;
		
		try {
			bt.write(new String("|CE\r"));
			isEnabled = true;
		}
		catch (IOException e) {
			Logger.w("IO error in Pulsar enable" + e.toString());
		}
	}
	
	/**
	 * Unlike enable, this writes |CD even while queued commands are pending.
	 */
	public void disable() {
		
		isEnabled = false;
		
		try {
			bt.write(new String("|CD\r"));
			isEnabled = false;
		}
		catch (IOException e) {
			Logger.w("IO error in Pulsar enable" + e.toString());
		}
	}
	
	/**
	 * Drops any pending commands, then queues |CK, the text in |CP pieces and a closing |CL.
	 * Example: 70 characters give pieces of 32, 32 and 6, so five commands in all, each sent after
	 * the previous one gets an 'A'.
	 */
	public void print(String text) {
		
		String piece = "";
		int len = text.length();
		int pos = 0;
		
		queue.clear();
		queue.add(new String("|CK\r"));
		
		while (len > 0) {
			int chunk = len;
			
			if (len < PRINT_BUFFER_LEN) {
				chunk = len;
			}
			else {
				chunk = PRINT_BUFFER_LEN;
			}
			
			piece = text.substring(pos, pos + chunk);
			queue.add(new String("|CP" + piece + "\r"));
			len -= chunk;
			pos += chunk;
		}
		
		queue.add(new String("|CL\r"));
		
		startQueue();
	}
	
	/**
	 * Writes the head without removing it; only an 'A' reply in the reader thread takes it off.
	 */
	private void startQueue() {
		if (queue.size() > 0) {
			try {
				bt.write((String)queue.elementAt(0));
			}
			catch (IOException e) {
				Logger.w("IO error in Pulsar " + e.toString());
			}
		}
	}
	
	/**
	 * Posts a Message carrying only the code, with no text, to the inherited handler.
	 */
	@Override
	protected void sendMessage(int what) {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}
	
	public static void setHired(boolean val) {
		hired = val;
	}

	@Override
	public double fare() {
		return fare;
	}

	@Override
	public double extras() {
		return extras;
	}
	
	private class StatusThread extends Thread {
		private Pulsar pulsar = null;
		
		public StatusThread(Pulsar pulsar) {
			this.pulsar = pulsar;
		}

		@Override
		public void run() {

			while (true) {
				
				if (pulsar.queue.size() == 0) {
					try {
						if (pulsar.isEnabled == true) {
							pulsar.bt.write("|CE\r");
						}
						else {
							pulsar.bt.write("|CD\r");
						}
					}
					catch (IOException e) {
						Logger.w("IO error sending enable to meter");
					}
				}

				
				pulsar.bt.sleep(5000);
				
			}
		}
	}
	
}
