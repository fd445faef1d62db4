/*
 * The ACCEPT button: a tap runs Action.action(), which sends ACCEPT to updateJob and then adds the
 * next row of buttons, chosen by dispatch type.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Accept extends Action {
    
    public Accept(Dispatch dispatch) {
        super(dispatch);
        setText("ACCEPT");
        // state and text are what Action.action() passes to updateJob; the button label is set
        // separately.
        state = Dispatch.ACCEPT;
        text = "ACCEPT";
        setBackgroundResource(dispatch.green);
    }

    public void buttons() {
        // HOME comes first in every branch; e.g. a default type with hasArrive false gets HOME,
        // PICKUP, NO SHOW, NAVIGATE.
        addAction(new Jobs(dispatch));
        // HAIL offers only navigation, and DISPATCH_METER has no arrive or pickup step. Other types
        // show ARRIVED when hasArrive is set and PICKUP otherwise.
        switch (Dispatch.dispatchType()) {
            case Dispatch.HAIL:
                addAction(new Navigate(dispatch));
                break;
            case Dispatch.EHAIL:
                if (Dispatch.hasArrive())
                    addAction(new Arrive(dispatch));
                else addAction(new Pickup(dispatch));
                addAction(new NoShow(dispatch));
                addAction(new Navigate(dispatch));
                break;
            case Dispatch.DISPATCH_METER:
                addAction(new NoShow(dispatch));
                addAction(new Navigate(dispatch));
                break;
            default:
                if (Dispatch.hasArrive())
                    addAction(new Arrive(dispatch));
                else addAction(new Pickup(dispatch));
                addAction(new NoShow(dispatch));
                addAction(new Navigate(dispatch));
        }
        addActionRow();
    }
}
