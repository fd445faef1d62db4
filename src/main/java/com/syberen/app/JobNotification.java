/*
 * Builds job offer cards inside a host notification window and handles the driver's answers.
 * addNotification rings and shows a bid card whose buttons post job-bid requests; accepting starts
 * acceptTimer. updateNotification later turns a card into a won-job card, while jobOffer shows a
 * plain offer card that runs Accept or Decline. The ringer and acceptTimer threads count 3-second
 * ticks against Dispatch.dispatchTimeout and post JOB_TIMEOUT to Dispatch.handler when it passes;
 * the button handlers interrupt both threads.
 */
package com.syberen.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syberen.app.actions.Accept;
import com.syberen.app.actions.Decline;
import com.syberen.app.actions.OfferBid;

public class JobNotification extends LinearLayout {
    private TextView header;
    private TextView description;
    private ImageView icon;
    private ImageView thumbnail;
    LayoutInflater inflater;
    /**
     * Set by init from the context's layout inflater service, and used to inflate
     * R.layout.notification.
     */
    LayoutInflater layoutInflater;
	private Dispatch dispatch;
	private Entity job;
	LinearLayout notiWindow;
    

    /**
     * The only constructor that sets dispatch, job and notiWindow. addNotification, the button
     * handlers and both threads read these fields, so a card built through the other two
     * constructors has them null.
     */
    public JobNotification(Dispatch d, Entity j, LinearLayout n) {
        super(d);
        dispatch = d;
        init(d, null, 0);
        
       job = j;
       notiWindow = n;
    }

    public JobNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    
    public JobNotification(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
     
    private void init(Context context, AttributeSet attrs, int defStyle) {
         layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     }
     
      /**
       * Hidden addresses add "Pickup: ?" or "Dropoff: ?" followed by a blank line, shown addresses
       * end with one newline, and empty addresses are left out. Example: start "1 Main St", empty
       * end, fare 12.5 gives "Pickup: 1 Main St\n" and then "Fare: " with the currency text.
       */
      public void addNotification() {
	
	       	// The ringer starts first, so the sound plays while the card is being built. It must
	       	// be called at most once per JobNotification, since a Thread can be started only once.
	       	startRinger();

	       	String offerText = "";
	
				if (job.getString("start_addr").length() > 0) {
					if (job.has("hide_pickup")) {
						offerText += "Pickup: ?\n\n";
					} else {
						offerText += "Pickup: " + job.getString("start_addr") + "\n";
					}
				}
						
				if (job.getString("end_addr").length() > 0) {
					if (job.has("hide_dropoff")) {
						offerText += "Dropoff: ?\n\n";
					} else {
						offerText += "Dropoff: " + job.getString("end_addr") + "\n";
					}
				}
						
				offerText += "Fare: " + StringUtils.currency(job.getDouble("fare"));

				// Stops an accept timer that is still running from an earlier accept. Before the
				// timer has started, isAlive is false and nothing happens.
				if (acceptTimer.isAlive()) acceptTimer.interrupt();

				final View notificationView = layoutInflater.inflate(R.layout.notification, null);
				
				TextView jobText = (TextView) notificationView.findViewById(R.id.jobText);
				
				jobText.setText(offerText);
				
				TextView jobIdText = (TextView) notificationView.findViewById(R.id.jobIdText);
				
				jobIdText.setText("#" + job.getInt("id"));

				Button buttonAccept = (Button) notificationView.findViewById(R.id.buttonAccept);
				
				buttonAccept.setOnClickListener(new View.OnClickListener() {
	    	  
					public void onClick(View v) {
	            
						// The accept background marks the card while the bid is pending; unlike a
						// dismiss, the card stays in the window.
						notificationView.setBackgroundResource(R.drawable.notification_background_accept);
	            
						if (ringer != null) ringer.interrupt();

						PostMessage pm = new PostMessage();
			            pm.add("method", "job-bid").add("accept", String.valueOf(1)).add("job_id", String.valueOf(job.getInt("id")));
			            // The JOB_BID request posts the bid with accept=1. The timer then starts
			            // counting toward the dispatch timeout.
			            dispatch.bg().queue(Dispatch.JOB_BID, pm, Dispatch.handler, false);
			            
			            // The isAlive check in startTimer keeps a repeated accept tap from
			            // starting the running timer again.
			            startTimer();
				}});
				
				Button buttonRemove = (Button) notificationView.findViewById(R.id.buttonDismiss);
				
				buttonRemove.setOnClickListener(new View.OnClickListener() {
	    	  
					public void onClick(View v) {

						if (ringer != null) ringer.interrupt();
	    		  
						notificationView.setBackgroundResource(R.drawable.notification_background_decline);
	    	    
						PostMessage pm = new PostMessage();
	    		    	pm.add("method", "job-bid").add("accept", String.valueOf(0)).add("job_id", String.valueOf(job.getInt("id")));
	    		    	
	    		    	dispatch.bg().queue(Dispatch.JOB_BID, pm, Dispatch.handler, false);
						
						// A dismiss removes the card at once after sending accept=0.
						notiWindow.removeView(notificationView);
					}});

			// The card's view id becomes the job id, so findViewById on notiWindow can find the
			// card by that id.
			notificationView.setId(job.getInt("id"));
			
	    	notiWindow.addView(notificationView);
      }
      
      /**
       * Turns an existing card into a won-job card. It hides the bid buttons and the initBid area,
       * shows wonJob, and wires the accept-bid and decline-bid buttons. A null argument does
       * nothing. The card must contain the ids from R.layout.notification.
       */
      public void updateNotification(final FrameLayout jobNotification) {
          
    	  if (jobNotification != null) {
    		  
	    		Button buttonRemove = (Button) jobNotification.findViewById(R.id.buttonDismiss);
	    		buttonRemove.setVisibility(View.INVISIBLE);
	    		
	    		Button buttonAccept = (Button) jobNotification.findViewById(R.id.buttonAccept);
	    		buttonAccept.setVisibility(View.INVISIBLE);
	    		
	    		RelativeLayout bid = (RelativeLayout) jobNotification.findViewById(R.id.initBid);
	    		bid.setVisibility(View.INVISIBLE);
	    		
	    		LinearLayout wonJob = (LinearLayout) jobNotification.findViewById(R.id.wonJob);
	    		wonJob.setVisibility(View.VISIBLE);
	    		
	            jobNotification.setBackgroundResource(R.drawable.notification_background);
	            
	            Button buttonDeclineBid = (Button) jobNotification.findViewById(R.id.buttonDeclineBid);
	            buttonDeclineBid.setOnClickListener(new OnClickListener() {
		    	  
					public void onClick(View v) {
					  
						if (ringer != null) ringer.interrupt();
						if (acceptTimer.isAlive()) acceptTimer.interrupt();
					  
						// Declining a won job reports it through updateJob and sends DECLINE_JOB
						// before the view is removed.
						dispatch.updateJob(Dispatch.DECLINE, "DECLINE");
					  
						Message m = null; 
			            m = Message.obtain();
	            	    m.what = Dispatch.DECLINE_JOB;
	            	    Dispatch.handler.sendMessage(m);
					  
	            	    notiWindow.removeView(jobNotification);
				}});
	            
	            Button buttonAcceptBid = (Button) jobNotification.findViewById(R.id.buttonAcceptBid);
	            buttonAcceptBid.setOnClickListener(new OnClickListener() {
		    	  
					public void onClick(View v) {
					  
					  	// Both threads are stopped before the card is removed, so neither a
					  	// timeout bid nor JOB_TIMEOUT follows an accept.
					  	if (ringer != null) ringer.interrupt();
					  	if (acceptTimer.isAlive()) acceptTimer.interrupt();
					  
					  	notiWindow.removeView(jobNotification);
					  	
					  	new Accept(dispatch);
					  	
					  	dispatch.updateJob(Dispatch.ACCEPT, "ACCEPT");
					  	
					  	(new OfferBid(dispatch)).action();
				}});
				  
				final TextView jobBidText = (TextView) jobNotification.findViewById(R.id.textJobBid);
				jobBidText.setText("You got the Job!");
				jobBidText.setTextColor(dispatch.getResources().getColor(R.color.app_green));
				
	            // invalidate and requestLayout make the card redraw and re-measure after the
	            // visibility changes.
	            jobNotification.invalidate();
	            jobNotification.requestLayout();
    	  }
	}
      
	/**
	 * The job parameter shadows the field, so this card reads the argument. The address rules
	 * match addNotification, but no ringer is started and the title reads "Job Offer".
	 */
	public void jobOffer(Entity job) {
		
		Logger.d("job offer...");
 	  
		String offerText = "";
		
				if (job.getString("start_addr").length() > 0) {
					if (job.has("hide_pickup")) {
						offerText += "Pickup: ?\n\n";
					} else {
						offerText += "Pickup: " + job.getString("start_addr") + "\n";
					}
				}
						
				if (job.getString("end_addr").length() > 0) {
					if (job.has("hide_dropoff")) {
						offerText += "Dropoff: ?\n\n";
					} else {
						offerText += "Dropoff: " + job.getString("end_addr") + "\n";
					}
				}
						
				offerText += "Fare: " + StringUtils.currency(job.getDouble("fare"));
				

				final View notificationView = layoutInflater.inflate(R.layout.notification, null);

				TextView jobBidText = (TextView) notificationView.findViewById(R.id.textJobBid);
				jobBidText.setText("Job Offer");
				
				TextView jobText = (TextView) notificationView.findViewById(R.id.jobText);
				
				jobText.setText(offerText);
				
				TextView jobIdText = (TextView) notificationView.findViewById(R.id.jobIdText);
				
				jobIdText.setText("#" + job.getInt("id"));
				
				Button buttonAccept = (Button) notificationView.findViewById(R.id.buttonAccept);
				
				Logger.d("accept button... " + buttonAccept);
				
				buttonAccept.setOnClickListener(new View.OnClickListener() {
	    	  
					public void onClick(View v) {
						
						Logger.d("accept...");
	            
						notificationView.setBackgroundResource(R.drawable.notification_background_accept);
						
						dispatch.notiDrawer.animateClose();
						
						// removeAllViews clears every card in the window, not only this one, after
						// the drawer starts closing.
						notiWindow.removeAllViews();

			            (new Accept(dispatch)).action();
				}});
				
				Button buttonRemove = (Button) notificationView.findViewById(R.id.buttonDismiss);
				
				Logger.d("decline button... " + buttonRemove);
				
				buttonRemove.setOnClickListener(new View.OnClickListener() {
	    	  
					public void onClick(View v) {

						Logger.d("decline...");
	    		  
						notificationView.setBackgroundResource(R.drawable.notification_background_decline);
	    		  
						dispatch.notiDrawer.animateClose();
						
						notiWindow.removeAllViews();
	    		  
						(new Decline(dispatch)).action();
				}});

	    	notiWindow.addView(notificationView);
	}
	
	// Rings every 3 seconds; declines the bid once the dispatch timeout has passed.
	final Thread ringer = new Thread() {
		
		// Turns the speakerphone on, then plays the default notification ringtone once every 3
		// seconds. The limit uses integer division: with a dispatchTimeout of 30 the limit is 10,
		// and because count is still n-1 after the nth sleep, the decline fires after the 12th
		// sleep, about 36 seconds. A timeout of 0 or less rings until the thread is interrupted.
		public void run() {
			
			int count = 0;
			int interval = 3;
			Ringtone ringtone = null;
			
			final AudioManager audioManager = ((AudioManager)dispatch.getSystemService(Context.AUDIO_SERVICE));
			
			if(audioManager != null) {
				audioManager.setSpeakerphoneOn(true);
			}
			
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				
				if (notification != null) {
					ringtone = RingtoneManager.getRingtone(dispatch.getApplicationContext(), notification);

					// Without a ringtone the thread ends at once, so no timeout bid is sent.
					if (ringtone == null) return;
				}
	
				while(true) {
					ringtone.play();
		
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						// An interrupt from a button handler turns the speakerphone off and ends
						// the thread without sending anything.
						audioManager.setSpeakerphoneOn(false);
					
						return;
					}
					
					if (Dispatch.dispatchTimeout > 0 && count > (Dispatch.dispatchTimeout / interval)) {
						audioManager.setSpeakerphoneOn(false);
				    
				    		PostMessage pm = new PostMessage();
				    		// On timeout the bid is declined the same way as the dismiss button
				    		// does, and JOB_TIMEOUT carries the job id.
				    		pm.add("method", "job-bid").add("accept", String.valueOf(0)).add("job_id", String.valueOf(job.getInt("id")));
				    		
				    		dispatch.bg().queue(Dispatch.JOB_BID, pm, Dispatch.handler, false);
				    
				    		Entity jobid = new Entity();
					    	    
				    		jobid.put("job_id", job.getInt("id"));
					    	   
				    		Message m = null; 
				    		m = Message.obtain();
				    		m.what = Dispatch.JOB_TIMEOUT;
				    		m.obj = jobid;
				    		Dispatch.handler.sendMessage(m);
			    	  
						return;
					}
					
					count++;
	            }
			    
			} catch(Exception ex)  {
				// Any other exception ends the thread after logging it.
				Logger.w("Ringtone error " + ex.toString());
			}
	  }
	};
	
	private void startRinger() {
	    ringer.start();
	}
	
	// Silent wait after accepting; reports the job as gone once the dispatch timeout has passed.
	final Thread acceptTimer = new Thread() {

    	// Counts silent 3-second ticks the same way as ringer. With a dispatchTimeout of 30,
    	// JOB_TIMEOUT is posted after the 12th sleep. Unlike ringer, no job-bid is sent, and an
    	// interrupt ends the thread silently.
    	public void run() {
			
			int cnt = 0;
			int seconds = 3;
			
			while (true) {
	
				try {
					Thread.sleep(3000);
				
					if (Dispatch.dispatchTimeout > 0 && cnt > (Dispatch.dispatchTimeout / seconds)) {
						Entity jobid = new Entity();
						jobid.put("job_id", job.getInt("id"));
						Message m = null; 
						m = Message.obtain();
						m.what = Dispatch.JOB_TIMEOUT;
						m.obj = jobid;
						Dispatch.handler.sendMessage(m);
						return;
					}
				} catch (InterruptedException e) {
					return;
				} catch (Exception ex)  {
					Logger.w("Ringtone error " + ex.toString());
					return;
				}
			
				cnt++;
			}
		}
	};

		private void startTimer() {
			if (!acceptTimer.isAlive()) acceptTimer.start();
		}
		
}
