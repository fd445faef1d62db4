/*
 * NO SHOW reports the NO_SHOW state, removes the job and returns to idle, so it adds no further
 * buttons.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class NoShow extends Action {
    
    public NoShow(Dispatch dispatch) {
        super(dispatch);
        setText("NO SHOW");
        setBackgroundResource(dispatch.red);
        state = Dispatch.NO_SHOW;
        text = "NO SHOW";
    }
    
    public void action() {
        dispatch.updateJob(state, text);
        dispatch.removeJob();
        dispatch.idle(); 
    }
    
    public void buttons() { 
    }
}
