/*
 * The CREDIT button hands payment to startCredit() and reports no state, so no next row is built
 * here.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Credit extends Action {
    
    public Credit(Dispatch dispatch) {
        super(dispatch);
        setText("CREDIT");
        setBackgroundResource(dispatch.green);
    }

    public void action() {
        dispatch.startCredit();
    }
    
    public void buttons() { 
    }
}
