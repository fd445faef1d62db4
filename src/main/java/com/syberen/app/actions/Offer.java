/*
 * The JOB OFFER button for the queued job. With one-touch accept it opens a JobOfferDialog for
 * that job. Otherwise it opens a JobAlertDialog, shows the job, adds HOME, ACCEPT, DECLINE when
 * allowed, and NAVIGATE, then updates the status. With no queued job a tap does nothing.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;
import com.syberen.app.Entity;
import com.syberen.app.JobAlertDialog;
import com.syberen.app.JobOfferDialog;
import com.syberen.app.Logger;

public class Offer extends Action {
    
    public Offer(Dispatch dispatch) {
        super(dispatch);
        setText("JOB OFFER");
        setBackgroundResource(dispatch.green);
    }
    
    public boolean loadQueuedJob() {
        // Stores the queued job in the field and returns false, with a warning, when there is
        // none.
        job = dispatch.queuedJob();
        if (job == null) {
            Logger.w("What the..., no job! ");
            return false;
        } else return true;
    }
    
    public void action() { 
        // A local job is used here; the field and loadQueuedJob() are not touched.
        Entity job = dispatch.queuedJob();
        if (job != null) {
            if (Dispatch.oneTouchAccept()) {        
                // The dialog is kept on dispatch.jobAlertDialog in both branches.
                dispatch.jobAlertDialog = new JobOfferDialog(dispatch, job); 
                dispatch.jobAlertDialog.show();

            } else {                
                dispatch.jobAlertDialog = new JobAlertDialog(dispatch);
                dispatch.jobAlertDialog.show();
                dispatch.displayJob(job);
                buttons();
                dispatch.updateStatus(text);
            }
        }
    }
    
    public void buttons() {
        Logger.d("Offer action... " + Dispatch.canDecline());
        
        addAction(new Jobs(dispatch));
        addAction(new Accept(dispatch));
        if (Dispatch.canDecline()) {
            addAction(new Decline(dispatch));
        }
        addAction(new Navigate(dispatch));
        addActionRow();
    }
}
