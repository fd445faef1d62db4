package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Pickup extends Action {
    
    public Pickup(Dispatch dispatch) {
        super(dispatch);
        setText("PICKUP");
        setBackgroundResource(dispatch.green);
        state = 5;
        text = "PICKUP"; 
    }

    public void buttons() {
        job = dispatch.job();
        addAction(new Jobs(dispatch));
        // Type 1 always gets DROP OFF, and type 4 gets only HOME. Other types add DROP OFF and
        // NAVIGATE unless job_type is 5.
        switch (Dispatch.dispatchType()) {
            case 1: 
                addAction(new DropOff(dispatch));
                break;
            case 4:
                break; 
            default:
                if (dispatch.job().getInt("job_type") != 5) {
                    addAction(new DropOff(dispatch));
                    addAction(new Navigate(dispatch));
                }
        }
        addActionRow();
    }
}
