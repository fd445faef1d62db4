/*
 * Walks the user through pairing a card device in a dialog that ignores Back and outside touches.
 * onCreate shows the first prompt. Each yes press advances the static progress index through
 * prompts, and the third step calls ingenico.search with this dialog's Handler. When a message
 * carrying a Device list arrives, the Handler swaps in a list layout, fills it, and rebinds yes to
 * pair the chosen device and no to dismiss. The views, dispatch, progress and ingenico are static,
 * so a newly built dialog repoints them for any older instance.
 */
package com.syberen.app.devices;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syberen.app.Dispatch;
import com.syberen.app.DispatchDialog;
import com.syberen.app.Logger;
import com.syberen.app.R;
import com.roam.roamreaderunifiedapi.data.Device;

import java.util.ArrayList;

public class PairingDialog extends DispatchDialog {

	private static Dispatch dispatch;
	private static TextView title;
	private static TextView prompt;
	private static Button yes;
	private static Button no;
	
	/**
	 * Indexed by progress: entry 0 is shown in onCreate, entry 1 after the first yes, and entry 2
	 * while the search runs.
	 */
	private static String[] prompts = {
		"Do you want to pair with a card device now?", 
		"Press and hold the lower left button (*) on the keypad\n" + 
		"when the menu appears press 2 then enter (green)\n" +
		"Note the device name on the last line.\n" +
		"RP757c-nnnnnnn.Then press continue.",
		"Search in progress, please wait..",
		};
	/**
	 * Reset to 0 in each onCreate and already 1 once the first prompt is shown.
	 */
	private static int progress;
	
	private static LinearLayout ll;
	public static IngenicoBase ingenico;
	
	private boolean pair = false;
	
	private Handler handler;
	
	
	public PairingDialog(Dispatch dispatch, IngenicoBase ingenico) {
		super(dispatch);
		
		PairingDialog.dispatch = dispatch;
		PairingDialog.ingenico = ingenico;
		
		// Built with the no-argument constructor, so it runs on the Looper of the thread that
		// creates the dialog. It ignores msg.what and casts msg.obj to ArrayList<Device>; any
		// other payload throws here.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Replaces the whole layout, so yes and no below must be looked up again on the
				// new buttons.
				setContentView(R.layout.pairing_devices);
				final ArrayList<Device> devices = (ArrayList<Device>) msg.obj;
				
				Logger.d("got the message... " + devices.size());
				
				final DeviceList list = (DeviceList) findViewById(R.id.pairing_devices);

				for (Device d: devices) {
					Logger.d("device... " + d.getName());
					list.add(d);
				}
				
				
				yes = (Button)findViewById(R.id.yes);
				yes.setTextColor(Color.parseColor("#ffffff"));
				yes.setOnClickListener(new Button.OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						// Does nothing until a device is chosen in the list. The dialog is
						// dismissed before pair is called.
						if (list.device() != null) {
							Logger.d("connect... " + list.device().getName()); 
							dismiss();
							ingenico.pair(list.device());
						}
					}
				});
				
				no = (Button)findViewById(R.id.no);
				no.setTextColor(Color.parseColor("#ffffff"));
				no.setOnClickListener(new Button.OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						dismiss();
					}
				});
				
			}
		    
		};
		
    }

	@Override
	public void onBackPressed() {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        
        setContentView(R.layout.pairing_init);
        
		title = (TextView)findViewById(R.id.pairing_title);
		title.setGravity(Gravity.CENTER);
		
		prompt = (TextView)findViewById(R.id.pairing_prompt);
		// Shows entry 0 and leaves progress at 1, ready for the first yes press.
		prompt.setText(prompts[progress++]);
		
		yes = (Button) findViewById(R.id.yes);
		yes.setTextColor(Color.parseColor("#ffffff"));
		yes.setBackgroundResource(dispatch.green);
		yes.setOnClickListener(new Button.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Logger.d("pairing dialog... " + progress);
				// Case 1 moves to entry 1 and sets progress to 2. Case 2 shows entry 2 without
				// advancing, so every further yes press starts another search.
				switch (progress) {
					case 1:
						prompt.setText(prompts[progress++]);
						yes.setText("Continue");
						// no is assigned below in onCreate, before any click can arrive.
						no.setText("Cancel");
						break;
					case 2:
						prompt.setText(prompts[progress]);
						ingenico.search(handler);
						break;
				}
			}
		});
		
		no = (Button)findViewById(R.id.no);
		no.setTextColor(Color.parseColor("#ffffff"));
		no.setBackgroundResource(dispatch.red);
		no.setOnClickListener(new Button.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
    }
	
}
