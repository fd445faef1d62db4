package com.syberen.app;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;

/**
 * Base dialog that can replay the notification sound every 3 seconds until it is interrupted or
 * the timeout passes.
 */
public abstract class DispatchDialog extends Dialog {
	Thread thread = null;
	
	public DispatchDialog(Dispatch dispatch) {
		super(dispatch);
	}
	
	public DispatchDialog(Dispatch dispatch, Entity job) {
		super(dispatch);
	}
	
	public void startTimer() {
		thread = new Thread() {
			public void run() {
				Ringtone r = null;
				AudioManager audio = (AudioManager) Dispatch.dispatch.getSystemService(Context.AUDIO_SERVICE);
				
				if (audio != null)
					audio.setSpeakerphoneOn(true);
								
				// The loop ends once rings exceeds dispatchTimeout / interval. For example, a
				// timeout of 30 gives a limit of 10, so the sound plays 12 times.
				int rings = 0;
				int interval = 3;
				
				try {
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					if (notification != null) {
						r = RingtoneManager.getRingtone(Dispatch.dispatch.getApplicationContext(), notification);
						if (r == null)
							return;
					}

					while (true) {
						r.play();
						try { 
							Thread.sleep(3000); 
						}
						catch (InterruptedException ie) { 
							audio.setSpeakerphoneOn(false);
							break; 
						}
						// A timeout of 0 or less rings until stopTimer. On expiry it posts DECLINE_JOB
						// to Dispatch.handler and dismisses from this background thread.
						if (Dispatch.dispatchTimeout > 0 && rings > Dispatch.dispatchTimeout / interval) {
							audio.setSpeakerphoneOn(false);
							Message msg = Message.obtain();
							msg.what = Dispatch.DECLINE_JOB;
							Dispatch.handler.sendMessage(msg);
							DispatchDialog.this.dismiss();
							break;
						}
						rings++;
					}
		    	}
		    	catch (Exception e) {
		    		Logger.w("Ringtone exception " + e.toString());
		    	}
			}
		};
		thread.start();
	}
	
	/**
	 * Must follow startTimer, since thread is null before that. The interrupt wakes the sleep and
	 * ends the loop.
	 */
	public void stopTimer() {
		thread.interrupt();
	}
}
