package com.syberen.app.actions;

import com.syberen.app.Dispatch;

/**
 * Sends state 2 with the text "ACCEPT", then lays out the buttons for the next step.
 */
public class Accept extends Action {
    
    public Accept(Dispatch dispatch) {
        super(dispatch);
        setText("ACCEPT");
        state = 2;
        text = "ACCEPT";
        setBackgroundResource(dispatch.green);
    }

    public void buttons() {
        addAction(new Jobs(dispatch));
        // Type 1 offers only navigation, and type 4 has no arrive or pickup step. Other types show
        // ARRIVED when hasArrive is set and PICKUP otherwise.
        switch (Dispatch.dispatchType()) {
            case 1:
                addAction(new Navigate(dispatch));
                break;
            case 3:
                if (Dispatch.hasArrive())
                    addAction(new Arrive(dispatch));
                else addAction(new Pickup(dispatch));
                addAction(new NoShow(dispatch));
                addAction(new Navigate(dispatch));
                break;
            case 4:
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
