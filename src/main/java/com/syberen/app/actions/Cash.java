package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Cash extends Action {
    
    public Cash(Dispatch dispatch) {
        super(dispatch);
        state = Dispatch.COMPLETE;
        setText("CASH");
        setBackgroundResource(dispatch.green);
    }

    public void action() {
        // tender_type CASH is recorded before the state 8 update and before the job is removed.
        dispatch.job().put("tender_type", Dispatch.CASH);
        dispatch.updateJob(state, text);
        dispatch.removeJob();
        dispatch.idle();       
    }
    
    public void buttons() { 
    }
}
