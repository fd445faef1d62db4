/*
 * Abstract keypad dialog that collects typed keys into a buffer and echoes them in the input view,
 * as asterisks while mask is set. onCreate builds the layout, gives a three-column grid a
 * KeypadAdapter bound to this dialog, and wires the clear and enter buttons. What clear and enter
 * do is left to subclasses. The views exist only after onCreate runs, so input and display must
 * not be called before it.
 */
package com.syberen.app;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

public abstract class KeypadDialog extends Dialog {

	protected TextView prompt = null;
	protected TextView input = null;
	protected Dispatch dispatch = null;
	/**
	 * Typed characters so far; subclasses read it in enter and shorten or reset it in clear.
	 */
	protected StringBuffer buffer = null;
	/**
	 * When true, display shows one asterisk per buffered character instead of the characters
	 * themselves.
	 */
	protected boolean mask = false;

	public KeypadDialog(Dispatch context) {
		super(context);
		this.dispatch = context;
		buffer = new StringBuffer();
		mask = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Looked up by name at runtime through the static Dispatch.dispatch; getIdentifier returns
		// 0 when no such drawable exists.
		int buttonResID = Dispatch.dispatch.getResources().getIdentifier(
				"keypad_button", "drawable", "com.syberen.app");
		


		// set the layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		// The no-title feature requested above has to be set before content is added, so that call
		// must stay ahead of this one.
		setContentView(R.layout.keypad);

		// keypad title
		prompt = (TextView) findViewById(R.id.keypad_prompt);
		prompt.setGravity(Gravity.LEFT);
		input = (TextView) findViewById(R.id.keypad_input);
		input.setGravity(Gravity.RIGHT);
		
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setNumColumns(3);
		grid.setVerticalSpacing(0);
		grid.setHorizontalSpacing(0);
		// Digit keys come from KeypadAdapter, which is handed this dialog.
		grid.setAdapter(new KeypadAdapter(this));

		Button button = (Button) findViewById(R.id.keypad_clear);
		button.setTextColor(Color.parseColor("#bd2121"));
		button.setBackgroundResource(buttonResID);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});

		button = (Button) findViewById(R.id.keypad_enter);
		button.setTextColor(Color.parseColor("#32ba38"));
		button.setBackgroundResource(buttonResID);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enter with an empty buffer does nothing, so subclasses' enter never sees an
				// empty string.
				if (buffer.length() > 0) enter();
			}
		});
	}
	
	/**
	 * Appends then redraws: with buffer "12", input("3") shows "123", or "***" when masked.
	 */
	public void input(String digit)
	{
		buffer.append(digit);
		display();
	}
	
	public void display()
	{
		if (mask) {
			StringBuffer masked = new StringBuffer();
			for (int i = 0; i < buffer.length(); i++) masked.append("*");
			input.setText(masked.toString());
		}
		else
			input.setText(buffer.toString());
	}

	/**
	 * Called by the clear button; subclasses decide whether to delete one character, reset or
	 * close.
	 */
	abstract public void clear();
	
	abstract public void enter();
}
