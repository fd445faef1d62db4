/*
 * Black 24sp label that takes an equal share of a horizontal LinearLayout row.
 */
package com.syberen.app;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceText extends TextView {
	public DeviceText(Context c, String s) {
		super(c);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		setText(s);
		setTextColor(Color.BLACK);
		// Width 0 with weight 1 splits the row evenly among siblings of equal weight.
		setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}
}
