package com.syberen.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

/**
 * Digit keys of the keypad grid (3 columns): 1-9, then 0 in the middle of the last row. Each
 * key passes its digit to KeypadDialog.input.
 */
public class KeypadAdapter extends BaseAdapter {
	// The empty cell puts 0 under 8.
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0" };

	private KeypadDialog dialog = null;

	public KeypadAdapter(KeypadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		return KEYS.length;
	}

	@Override
	public Object getItem(int position) {
		return KEYS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return KEYS[position].length() > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String key = KEYS[position];
		Button button = new Button(dialog.getContext());
		button.setText(key);
		button.setBackgroundResource(dialog.getContext().getResources().getIdentifier(
				"keypad_button", "drawable", "com.syberen.app"));
		if (key.length() == 0) {
			button.setVisibility(View.INVISIBLE);
		}
		else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.input(key);
				}
			});
		}
		return button;
	}
}
