/*
 * A JOB OFFER button that skips the alert dialogs: a tap shows the queued job, adds HOME, PICKUP,
 * NO SHOW and NAVIGATE, and sets the status to JOB OFFER. With no queued job it does nothing, and
 * it never reports a state to updateJob.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;
import com.syberen.app.Entity;
import com.syberen.app.Logger;

public class OfferBid extends Action {
    
    public OfferBid(Dispatch dispatch) {
        super(dispatch);
        setText("JOB OFFER");
        setBackgroundResource(dispatch.green);
        text = "JOB OFFER";
    }
    
    public boolean loadQueuedJob() {
        job = dispatch.queuedJob();
        if (job == null) {
            Logger.w("What the..., no job! ");
            return false;
        } else return true;
    }
    
    public void action() { 
        Entity job = dispatch.queuedJob();
        if (job != null) {
            dispatch.displayJob(job);
            buttons();
            dispatch.updateStatus(text);
        }
    }
    
    public void buttons() { 
        addAction(new Jobs(dispatch));
        addAction(new Pickup(dispatch));
        addAction(new NoShow(dispatch));
        addAction(new Navigate(dispatch));
        addActionRow();
    }
}
