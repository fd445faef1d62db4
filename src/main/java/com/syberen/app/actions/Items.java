/*
 * A blue button named after a product department; a tap asks Dispatch to list that department's
 * items by name and reports no state.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class Items extends Action {

    private String department;
    
    public Items(Dispatch dispatch, String department) {
        super(dispatch);
        setText(department);
        setBackgroundResource(dispatch.blue);
        this.department = department;
    }
    
    public void action() {
        dispatch.listItems(department);
    }
    
    public void buttons() { 
    }
}
