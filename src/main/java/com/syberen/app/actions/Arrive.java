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
        state = Dispatch.ARRIVE;
    }

    public void buttons() { 
        addAction(new Jobs(dispatch));
        // Same layout as Accept after arrival, but without ARRIVED. HAIL gets navigation only,
        // and DISPATCH_METER has no pickup.
        switch (Dispatch.dispatchType()) {
            case Dispatch.HAIL: 
                addAction(new Navigate(dispatch));
                break;
            case Dispatch.EHAIL:
                addAction(new Pickup(dispatch));
                addAction(new NoShow(dispatch));
                addAction(new Navigate(dispatch));
                break;
            case Dispatch.DISPATCH_METER: 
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
        // For DISPATCH_METER, the meter is enabled before the job update.
        if (Dispatch.dispatchType() == Dispatch.DISPATCH_METER) Dispatch.meter.enable();
        dispatch.updateJob(state, text);
        buttons();
    }
}
