/*
 * The blue NAVIGATE button: a tap starts navigation and leaves the job state and the button row
 * unchanged.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Navigate extends Action {
    
    public Navigate(Dispatch dispatch) {
        super(dispatch);
        setText("NAVIGATE");
        setBackgroundResource(dispatch.blue);
    }

    public void action() {
        dispatch.startNavigation();
    }
    
    public void buttons() { 
    }
}
