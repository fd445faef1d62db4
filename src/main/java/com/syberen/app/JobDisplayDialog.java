/*
 * Shows a job's details in an untitled dialog, listing them through JobDetailAdapter in the
 * job_details ListView. The close button takes the host's green background, and a click on it
 * dismisses the dialog and clears the host's jobAlertDialog reference.
 */
package com.syberen.app;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

public class JobDisplayDialog extends Dialog implements View.OnClickListener {

	private Entity job;
	private Dispatch dispatch;
	public Button close;

    public JobDisplayDialog(Dispatch d, Entity j) {
        super(d);
        
        dispatch = d;
        job = j;
        
        // Color 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// Touches outside the dialog do not close it; the close button does.
    	setCanceledOnTouchOutside(false);
        
        setContentView(R.layout.job_display_dialog);

        ListView details = (ListView) findViewById(R.id.job_details);
        
        details.setAdapter(new JobDetailAdapter(dispatch, job));

        close = (Button) findViewById(R.id.close);
        close.setBackgroundResource(dispatch.green);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view id reaches the default branch, so any view registered with this listener
        // closes the dialog.
        switch (v.getId()) {
        default:
	        dismiss();
	        
			if (dispatch.jobAlertDialog != null) {
				dispatch.jobAlertDialog = null;
			}
	    	
	    	break;
        }

    }
}
