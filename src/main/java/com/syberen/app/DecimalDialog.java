/*
 * Keypad dialog that gathers digits in the inherited buffer and turns them into an integer amount
 * on enter.
 */
package com.syberen.app;

import android.os.Bundle;
import android.view.View;

public class DecimalDialog extends KeypadDialog implements View.OnClickListener {
	private int amount = 0;

	public DecimalDialog(Dispatch ctx) {
		super(ctx);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prompt.setText("Enter Amount");
	}
	
	public void onClick(View v) {
	}

	public void enter() {
		// An empty or non-digit buffer makes Integer.valueOf throw NumberFormatException.
		amount = Integer.valueOf(buffer.toString());
		dismiss();
	}
	
	public void clear() {
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length()-1);
			display();
		}
		else {
			dismiss();
		}
	}
	
	public int amount() {
		return amount;
	}
}
