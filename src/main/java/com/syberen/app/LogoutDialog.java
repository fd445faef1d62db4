/*
 * PIN prompt for logging out: the typed PIN is compared with the one stored at login, and a match
 * forces logout and closes the dialog, while a mismatch wipes the entry. Back is ignored, so clear
 * on an empty entry is how the user leaves without logging out.
 */
package com.syberen.app;

import android.os.Bundle;
import android.view.View;

public class LogoutDialog extends KeypadDialog implements View.OnClickListener
{	
	private String pin = null;

	public LogoutDialog(Dispatch c)
	{
		super(c);
		dispatch = c;
		pin = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		prompt.setText(dispatch.getString(R.string.enter_pin));
		
		mask = true;
	}

	@Override
	public void onBackPressed() 
	{}

	public void onClick(View v)
	{}

	@Override
	public void enter()
	{
		pin = buffer.toString();
		
		Logger.d("enter in logout...");
		// If Dispatch.pin is null, equals returns false and the entry is just cleared.
		if (pin.equals(dispatch.pin))
		{
			this.dispatch.forcedLogout();
			dismiss();
		}
		else
		{
			buffer.setLength(0);
			display();
		}
	}

	@Override
	public void clear()
	{
		if (buffer.length() > 0)
		{
			buffer.deleteCharAt(buffer.length() - 1);
			display();
		}
		else dismiss();
	}
}
