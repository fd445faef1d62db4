/*
 * The blue FARE button opens a DecimalDialog on the Dispatch; it reports no state and adds no
 * buttons.
 */
package com.syberen.app.actions;

import com.syberen.app.DecimalDialog;
import com.syberen.app.Dispatch;

public class Fare extends Action {
    
    public Fare(Dispatch dispatch) {
        super(dispatch);
        setText("FARE");
        setBackgroundResource(dispatch.blue);
    } 
    
    public void action() {
         new DecimalDialog(dispatch).show();
    }
    
    public void buttons() { 
    }
}
