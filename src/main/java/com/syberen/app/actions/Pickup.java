package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Pickup extends Action {
    
    public Pickup(Dispatch dispatch) {
        super(dispatch);
        setText("PICKUP");
        setBackgroundResource(dispatch.green);
        state = Dispatch.PICKUP;
        text = "PICKUP"; 
    }

    public void buttons() {
        job = dispatch.job();
        addAction(new Jobs(dispatch));
        // HAIL always gets DROP OFF, and DISPATCH_METER gets only HOME. Other types add DROP OFF and
        // NAVIGATE unless job_type is HAIL_DISPATCH.
        switch (Dispatch.dispatchType()) {
            case Dispatch.HAIL: 
                addAction(new DropOff(dispatch));
                break;
            case Dispatch.DISPATCH_METER:
                break; 
            default:
                if (dispatch.job().getInt("job_type") != Dispatch.HAIL_DISPATCH) {
                    addAction(new DropOff(dispatch));
                    addAction(new Navigate(dispatch));
                }
        }
        addActionRow();
    }
}
