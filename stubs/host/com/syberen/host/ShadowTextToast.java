// Stands in for the phone's text toast at this app's target sdk. A Robolectric shadow named in
// robolectric.properties.
package com.syberen.host;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's text toast: Robolectric's ShadowToast makes one without a view, while a phone running
 * an app that targets an sdk below 30 (this one targets 19) gives it the platform's text toast view,
 * a LinearLayout whose first child is the message TextView, which Dispatch.toast styles.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}
