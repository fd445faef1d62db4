package com.syberen.app.actions;

import com.syberen.app.Dispatch;

/**
 * Sends state 4 with the empty text inherited from Action.
 */
public class Arrive extends Action {
    
    public Arrive(Dispatch dispatch) {
        super(dispatch);
        setText("ARRIVED");
        setBackgroundResource(dispatch.green);
        state = 4;
    }

    public void buttons() { 
        addAction(new Jobs(dispatch));
        // Same layout as Accept after arrival, but without ARRIVED. Type 1 gets navigation only,
        // and type 4 has no pickup.
        switch (Dispatch.dispatchType()) {
            case 1: 
                addAction(new Navigate(dispatch));
                break;
            case 3:
                addAction(new Pickup(dispatch));
                addAction(new NoShow(dispatch));
                addAction(new Navigate(dispatch));
                break;
            case 4: 
                addAction(new NoShow(dispatch));
                addAction(new Navigate(dispatch));
                break; 
            default:
                addAction(new Pickup(dispatch));
                addAction(new NoShow(dispatch));
                addAction(new Navigate(dispatch));
        }
        addActionRow();
    }
    
    public void action() {
        // For dispatch type 4, the meter is enabled before the job update.
        if (Dispatch.dispatchType() == 4) Dispatch.meter.enable();
        dispatch.updateJob(state, text);
        buttons();
    }
}
