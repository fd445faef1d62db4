/*
 * TextView that always uses the bundled font asset and 5-pixel padding. The constructors built
 * from code also set black text, the given layout params and gravity, and a text size. The XML
 * constructors only center the text and leave the rest to the layout attributes.
 */
package com.syberen.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DispatchTextView extends TextView {
	private Context c;

	public DispatchTextView(Context context, LinearLayout.LayoutParams layoutParams, String text, int gravity) {
		super(context);
		c = context;
		// createFromAsset loads the font file again for each view constructed.
		setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/varela_round.ttf"));
		setLayoutParams(layoutParams);
		setText(text);
		setGravity(gravity);
		setTextColor(Color.BLACK);
		// setPadding takes pixels, so this padding does not scale with screen density.
		setPadding(5, 5, 5, 5);
		int textSize = 22;
		final int densityDpi = c.getResources().getDisplayMetrics().densityDpi;
		// DENSITY_XXHIGH is 480 dpi: a 480 dpi or denser screen gets 28sp, while a 420 dpi screen
		// keeps 22sp.
		if(densityDpi >= DisplayMetrics.DENSITY_XXHIGH){
			textSize = 28;
		}
		else{
			textSize = 22;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	
	/**
	 * Uses the caller's size in sp and skips the density check of the constructor above.
	 */
	public DispatchTextView(Context context, LinearLayout.LayoutParams layoutParams, String text, int gravity, int textSize) {
		super(context);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/varela_round.ttf"));
		setLayoutParams(layoutParams);
		setText(text);
		setGravity(gravity);
		setTextColor(Color.BLACK);
		setPadding(5, 5, 5, 5);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	public DispatchTextView(Context context) {
		super(context);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/varela_round.ttf"));
		setGravity(Gravity.CENTER);
		setPadding(5, 5, 5, 5);			
	}
	
	public DispatchTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/varela_round.ttf"));
		setGravity(Gravity.CENTER);
		setPadding(5, 5, 5, 5);			
	}
	
	public DispatchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		c = context;
		setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/varela_round.ttf"));
		setGravity(Gravity.CENTER);
		setPadding(5, 5, 5, 5);			
	}
}
