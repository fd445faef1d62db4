/*
 * A green CALL BASE button whose action() and buttons() have empty bodies, so a tap changes
 * nothing.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class CallBase extends Action {
    
    public CallBase(Dispatch dispatch) {
        super(dispatch);
        setText("CALL BASE");
        setBackgroundResource(dispatch.green);
    }

    public void buttons() {
    }
    
    public void action() {
    }
}
