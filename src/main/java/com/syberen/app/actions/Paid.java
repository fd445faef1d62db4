/*
 * PAID IN FULL reports COMPLETE with empty status text, since text is never set here, then removes
 * the job and returns to idle.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Paid extends Action {
    
    public Paid(Dispatch dispatch) {
        super(dispatch);
        state = Dispatch.COMPLETE;
        setText("PAID IN FULL");
        setBackgroundResource(dispatch.green);
    }

    public void action() {
        dispatch.updateJob(state, text);
        dispatch.removeJob();
        dispatch.idle();       
    }
    
    public void buttons() { 
    }
}
