/*
 * A blue button for a department without items, labelled with the department name; a tap opens a
 * CurrencyDialog given that name, and no job state is reported.
 */
package com.syberen.app.actions;

import com.syberen.app.CurrencyDialog;
import com.syberen.app.Dispatch;
import com.syberen.app.Entity;

public class DepartmentCharge extends Action {
    
    private Entity department = null;
    
    public DepartmentCharge(Dispatch dispatch, Entity department) {
        super(dispatch);
        this.department = department;
        setText(department.getString("name"));
        text = department.getString("name");
        setBackgroundResource(dispatch.blue);
    }

    public void action() {
        new CurrencyDialog(dispatch, text).show();
    }
    
    public void buttons() { 
    }
}
