/*
 * A blue TOLLS button; action() and buttons() are empty, so a tap has no effect.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Tolls extends Action {
    
    public Tolls(Dispatch dispatch) {
        super(dispatch);
        setText("TOLLS");
        setBackgroundResource(dispatch.blue);
    }

    public void buttons() {
    }
    
    public void action() {
    }
}
