/*
 * DECLINE writes the state onto the job and reports it with empty text before removing the job;
 * with no current job it only returns to idle.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Decline extends Action {
    
    public Decline(Dispatch dispatch) {
        super(dispatch);
        state = Dispatch.DECLINE;
        setText("DECLINE");
        setBackgroundResource(dispatch.red);
    }

    public void action() {
        job = dispatch.job();
        if (job != null) {
            job.put("state", state); 
            dispatch.updateJob(state, "");
            dispatch.removeJob();
        }
        dispatch.idle();
    }
    
    public void buttons() { 
    }
}
