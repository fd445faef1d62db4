/*
 * Shows a job offer in a modal dialog and sends the driver's answer. The constructor starts the
 * inherited DispatchDialog timer, and onCreate builds the offer text by job_type and styles the
 * yes and no buttons. Each button stops the timer and dismisses the dialog before acting. Yes
 * sends a reservation-accept request for reservations and runs Accept for other jobs. No works
 * only when Dispatch.canDecline() allows it, and it declines only non-reservation jobs, through
 * Decline.
 */
package com.syberen.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syberen.app.actions.Accept;
import com.syberen.app.actions.Decline;

public class JobOfferDialog extends DispatchDialog {

	private Entity job;
	private Dispatch dispatch;

    public JobOfferDialog(Dispatch d, Entity j) {
        super(d);
        
        dispatch = d;
        job = j;
        
        // The timer starts at construction, before the dialog is shown; both buttons call
        // stopTimer before acting.
        startTimer();
    }

	/**
	 * Left empty, so the back key cannot close the offer and the driver must answer with a button.
	 */
	@Override
	public void onBackPressed() {
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setCanceledOnTouchOutside(false);
        
        setContentView(R.layout.job_offer_dialog);
        
        TextView title = (TextView) findViewById(R.id.job_offer_title);
        title.setGravity(Gravity.CENTER);
        
        TextView prompt = (TextView) findViewById(R.id.job_offer_prompt);
        prompt.setGravity(Gravity.CENTER);
        
        String offerText = "";
        
		Logger.d("job offer... " + job);
		
		// A RESERVATION is shown as a reservation offer with its display time first. Every other type
		// gets the plain offer text.
		switch (job.getInt("job_type")) {
			case Dispatch.RESERVATION:	{
					title.setText(dispatch.getString(R.string.reservation_offer));
					
					// Reservation offers put the display time and a blank line first. Hidden
					// addresses here add "Pickup: ?" with a single newline, unlike the double
					// newline JobNotification uses.
					offerText += "Reservation: " + job.getString("reservation_time_display") + "\n\n";
					
					if (job.getString("start_addr").length() > 0) {
						if (job.has("hide_pickup")) {
							offerText += "Pickup: ?\n";
						} else {
							offerText += "Pickup: " + job.getString("start_addr") + "\n";
						}
					}
							
					if (job.getString("end_addr").length() > 0) {
						if (job.has("hide_dropoff")) {
							offerText += "Dropoff: ?\n";
						} else {
							offerText += "Dropoff: " + job.getString("end_addr") + "\n";
						}
					}
							
					offerText += "Fare: " + StringUtils.currency(job.getDouble("fare"));
				}
				
				break;
					
			default:

				if (job.getString("start_addr").length() > 0) {
					if (job.has("hide_pickup")) {
						// offerText is still empty here, so assigning gives the same result as
						// appending.
						offerText = "Pickup: ?\n";
					} else {
						offerText = "Pickup: " + job.getString("start_addr") + "\n";
					}
				}
						
				if (job.getString("end_addr").length() > 0) {
					if (job.has("hide_dropoff")) {
						offerText += "Dropoff: ?\n";
					} else {
						offerText += "Dropoff: " + job.getString("end_addr") + "\n";
					}
				}
						
				offerText += "Fare: " + StringUtils.currency(job.getDouble("fare"));
				
				break;
		}
				
		prompt.setText(offerText);

        Button yes = (Button) findViewById(R.id.yes);
        yes.setTextColor(Color.parseColor("#ffffff"));
        yes.setBackgroundResource(dispatch.green);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	stopTimer();
		        dismiss();

            	// Reservations are accepted through a separate request (RESERVATION_ACCEPT). Other
            	// jobs go through Accept.
            	if (job.getInt("job_type") == Dispatch.RESERVATION) {
					PostMessage pm = new PostMessage();
			        pm.add("method", "reservation-accept").add("job_id", String.valueOf(job.getInt("id")));
			        
			        dispatch.bg().queue(Dispatch.RESERVATION_ACCEPT, pm, Dispatch.handler, false);
            	} else {
	            	(new Accept(dispatch)).action();
	            	
	    			// Clears the host's reference to the alert dialog once a non-reservation offer
	    			// has been accepted.
	    			if (dispatch.jobAlertDialog != null) {
	    				dispatch.jobAlertDialog = null;
	    			}
	            	
	    			// The meter is enabled only for DISPATCH_METER.
	    			if (Dispatch.dispatchType == Dispatch.DISPATCH_METER) {
	    				Dispatch.meter.enable();
	    			}
            	}
            }
        });
        
        Button no = (Button) findViewById(R.id.no);
        
        if (Dispatch.canDecline()) {
	        no.setTextColor(Color.parseColor("#ffffff"));
	        no.setBackgroundResource(dispatch.red);
	        no.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	stopTimer();
			        dismiss();

	            	// Declining a reservation only closes the dialog; no Decline action and no
	            	// request follow.
	            	if (job.getInt("job_type") != Dispatch.RESERVATION) {
		            	(new Decline(dispatch)).action();
		            	
		    			if (dispatch.jobAlertDialog != null) {
		    				dispatch.jobAlertDialog = null;
		    			}
	            	}
	            }
	        });
	        
        } else {
        	// When declining is not allowed, the no button is grayed out and gets no click
        	// listener, so tapping it does nothing.
        	no.setTextColor(Color.parseColor("#aaaaaa"));
	        no.setBackgroundResource(dispatch.gray);
        }
    }
}
