/*
 * A green EXTRAS button; action() and buttons() are empty, so a tap has no effect.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Extras extends Action {
    
    public Extras(Dispatch dispatch) {
        super(dispatch);
        setText("EXTRAS");
        setBackgroundResource(dispatch.green);
    }

    public void buttons() {
    }
    
    public void action() {
    }
}
