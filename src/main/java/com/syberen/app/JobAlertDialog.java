/*
 * Job offer dialog that starts ringing as soon as it is constructed, through DispatchDialog's
 * timer. Pressing its button stops the ringing, dismisses the dialog and clears
 * dispatch.jobAlertDialog.
 */
package com.syberen.app;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class JobAlertDialog extends DispatchDialog implements View.OnClickListener {
	public Button yes, no;
	private Dispatch dispatch;

    public JobAlertDialog(Dispatch dispatch) {
        super(dispatch);
        this.dispatch = dispatch;
        
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Runs before show(), so the ringing, and the timeout that posts DECLINE_JOB, count from
        // construction.
        startTimer();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.confirm_dialog);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Job Offer");
        title.setGravity(Gravity.CENTER);
        yes = (Button) findViewById(R.id.btn_yes);
        yes.setBackgroundResource(dispatch.green);
        yes.setOnClickListener(this);
    }
    
    public void onClick(View v) {
		// Interrupting the ring thread while it still runs ends its loop and turns the
		// speakerphone off, so no DECLINE_JOB follows.
		stopTimer();
		
		dismiss();
		if(dispatch.jobAlertDialog != null)
		{
			dispatch.jobAlertDialog = null;
		}
    }
}
