/*
 * The gray HOME button: a tap returns Dispatch to idle without reporting any job state.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Jobs extends Action {
    
    public Jobs(Dispatch dispatch) {
        super(dispatch);
        setText("HOME"); 
        setBackgroundResource(dispatch.gray);
    } 
    
    public void action() {
        dispatch.idle();
    }
    
    public void buttons() {
        addActionRow();
    }
}
