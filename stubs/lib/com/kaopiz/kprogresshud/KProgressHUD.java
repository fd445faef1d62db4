// Stand-in for KProgressHUD (com.kaopiz:kprogresshud, an Android progress HUD library), written for
// this project.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress HUD: a Dialog holding a dark rounded box with a spinner, a label and a details label,
 * all built in code. The setters return this HUD so they can be chained; an empty or null label is
 * hidden.
 */
public class KProgressHUD {

	public enum Style {
		SPIN_INDETERMINATE
	}

	private final Context context;
	private final Dialog dialog;
	private final LinearLayout box;
	private final TextView label;
	private final TextView detailsLabel;

	private KProgressHUD(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int padding = dp(16);
		box.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xB0000000);
		background.setCornerRadius(dp(10));
		box.setBackground(background);

		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		box.addView(spinner);

		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(View.GONE);
		box.addView(label);

		detailsLabel = new TextView(context);
		detailsLabel.setTextColor(Color.WHITE);
		detailsLabel.setGravity(Gravity.CENTER);
		detailsLabel.setVisibility(View.GONE);
		box.addView(detailsLabel);

		dialog.setContentView(box);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.CENTER);
		setDimAmount(0f);
	}

	public static KProgressHUD create(Context context) {
		return new KProgressHUD(context);
	}

	/**
	 * There is one style, the spinner, so this keeps the HUD as it is.
	 */
	public KProgressHUD setStyle(Style style) {
		return this;
	}

	public KProgressHUD setLabel(String text) {
		setText(label, text);
		return this;
	}

	/**
	 * Also updates a HUD that is already showing.
	 */
	public KProgressHUD setDetailsLabel(String text) {
		setText(detailsLabel, text);
		return this;
	}

	/**
	 * Whether the back key closes the HUD.
	 */
	public KProgressHUD setCancellable(boolean cancellable) {
		dialog.setCancelable(cancellable);
		return this;
	}

	/**
	 * Minimum size of the box, in dp.
	 */
	public KProgressHUD setSize(int width, int height) {
		box.setMinimumWidth(dp(width));
		box.setMinimumHeight(dp(height));
		return this;
	}

	/**
	 * Kept for the chain only: the platform spinner turns at its own speed.
	 */
	public KProgressHUD setAnimationSpeed(int scale) {
		return this;
	}

	/**
	 * How much the screen behind the HUD is darkened, from 0 to 1.
	 */
	public KProgressHUD setDimAmount(float dimAmount) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = dimAmount;
		window.setAttributes(params);
		if (dimAmount > 0f) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		return this;
	}

	public KProgressHUD show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return this;
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
