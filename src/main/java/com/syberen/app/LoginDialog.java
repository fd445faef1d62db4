/*
 * Three-step driver login on the keypad: driver number, then the PIN (masked), then vehicle
 * number. The first two are stored in Dispatch's static driver and pin fields. The third enter
 * queues a "driver" post through dispatch.bg(), and the reply comes back to the handler as
 * DRIVER_COMPLETE. Status 0 completes the login and closes the dialog. Any other status, a null
 * response or another message code shows a toast and restarts at the driver-number step.
 */
package com.syberen.app;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Dialog class to handle driver login
 */
public class LoginDialog extends KeypadDialog implements View.OnClickListener
{	
	/**
	 * Static, so it is shared by every LoginDialog and keeps the last reply received.
	 */
	protected static Entity response = null;
	public final int DRIVER_COMPLETE = 1;
	public final int VEHICLE_COMPLETE = 2;
	private boolean loggedIn = false;
	private Handler handler = null;
	
	public LoginDialog(Dispatch c)
	{
		super(c);
		handler = null;
		this.dispatch = c;
		Dispatch.driver = null;
		Dispatch.pin = null;

		// A Handler built with no Looper binds to the constructing thread's looper, so the dialog
		// must be created on the UI thread for handleMessage to touch its views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				String toastText = "";
				switch (msg.what) {
					case DRIVER_COMPLETE:
						response = (Entity)msg.obj;
						if (response != null && !response.isNull())
						{
							// Statuses 1 to 8 each pick a message string; any other nonzero status
							// leaves toastText empty, and an empty toast is still shown below.
							switch (response.getInt("status"))
							{
								case 0:
									dispatch.driverComplete(response);
									loggedIn = true;
									dismiss();
									dispatch.loginDialog = null;
									break;
									
								case 1: toastText = dispatch.getString(R.string.device_not_registered); break;
								case 2: toastText = dispatch.getString(R.string.invalid_pin); break;
								case 3: toastText = dispatch.getString(R.string.invalid_driver_number); break;
								case 4: toastText = dispatch.getString(R.string.driver_already_logged_in); break;
								case 5: toastText = dispatch.getString(R.string.vehicle_already_logged_in); break;
								case 6: toastText = dispatch.getString(R.string.invalid_vehicle_number); break;
								case 7: toastText = dispatch.getString(R.string.driver_inactive); break;
								case 8: toastText = dispatch.getString(R.string.max_subs); break;
							}
							
							// Any failure resets to step one: mask off and driver and pin nulled,
							// so the next enter stores a driver number again.
							if (response.getInt("status") != 0) {
								Toast.makeText(dispatch, toastText, Toast.LENGTH_LONG).show();
								prompt.setText(dispatch.getString(R.string.enter_driver_number));
								mask = false;
								Dispatch.driver = null;
								Dispatch.pin = null;
							}
						}
						else
						{
							Toast.makeText(dispatch, dispatch.getText(R.string.network_error), Toast.LENGTH_LONG).show();
							prompt.setText(dispatch.getString(R.string.enter_driver_number));
							mask = false;
							Dispatch.driver = null;
							Dispatch.pin = null;
						}
						break;
					default:
						Toast.makeText(dispatch, dispatch.getString(R.string.network_error), Toast.LENGTH_LONG).show();
						prompt.setText(dispatch.getString(R.string.enter_driver_number));
						mask = false;
						Dispatch.driver = null;
						Dispatch.pin = null;
						break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		prompt.setText(dispatch.getString(R.string.enter_driver_number));
		
		// A session is requested from the background helper as soon as the dialog is built, before
		// any login post is queued.
		dispatch.bg().getSession();
	}

	/**
	 * Back is swallowed, so the dialog can only be closed by a successful login.
	 */
	@Override
	public void onBackPressed() 
	{}

	public void onClick(View v)
	{	
	}
	

	@Override
	public void enter()
	{
		// The step is chosen by which Dispatch field is still null: typing 1234 stores the driver,
		// the next entry stores the PIN, and the third is sent as the vehicle number.
		if (dispatch.driver == null)
		{
			dispatch.driver = buffer.toString();
			mask = true;
			prompt.setText(dispatch.getString(R.string.enter_pin));
		}
		else if (dispatch.pin == null)
		{
			dispatch.pin = buffer.toString();
			prompt.setText(dispatch.getString(R.string.enter_vehicle_number));
			mask = false;
			Logger.d("login dialog enter...");
		}
		else
		{
			// The no-argument constructor seeds the shared fields, including the pin just stored;
			// the adds here put further keys, and a reused name replaces the seeded value.
			PostMessage msg = new PostMessage();
			msg.add("method", "driver").add("driver", dispatch.driver).add("pin",  dispatch.pin)
					.add("vehicle", buffer.toString()).add("device_type", android.os.Build.MODEL);
					msg.add("device_data", "driver:"+dispatch.driver+"|"+dispatch.deviceData);
			
			// The reply is delivered to handler with what set to DRIVER_COMPLETE.
			dispatch.bg().queue(DRIVER_COMPLETE, msg, handler, false);
		}
		
		// The buffer is emptied after every step, including the send, so the field is blank while
		// the reply is pending.
		buffer.setLength(0);
		display();
	}

	@Override
	public void clear()
	{
		if (buffer.length() > 0)
		{
			buffer.deleteCharAt(buffer.length() - 1);
			display();
		}
	}
}
