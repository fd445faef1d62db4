/*
 * The DROP OFF button and the row it opens. A tap on a job with tender_type 3 goes to mobilePay();
 * otherwise the base action() reports DROPOFF and builds the row: HOME, then a button per product
 * department when tolls_included is 0, then PAYMENT.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;
import com.syberen.app.Entity;

import java.util.ArrayList;

public class DropOff extends Action {
    
    public DropOff(Dispatch dispatch) {
        super(dispatch);
        setText("DROP OFF");
        setBackgroundResource(dispatch.green);
        state = Dispatch.DROPOFF;
        text = "DROP OFF";
    }

    public void action() {
        // has() is checked first so a job without tender_type takes the normal path.
        if (dispatch.job().has("tender_type") && dispatch.job().getInt("tender_type") == 3)
            dispatch.mobilePay();
        else super.action();
    }
    
    public void buttons() { 
        addAction(new Jobs(dispatch));
    
        job = dispatch.job();
       
        // build product department buttons here...
        if (job.getInt("tolls_included") == 0) {
            // Nothing is added when departments is null.
            if (Dispatch.departments != null) {
                for (Entity department: Dispatch.departments) {
                    String departmentName = department.getString("name");
                    ArrayList<Entity> items = department.getList("items");
                    // departments with a meter override are skipped for job type HAIL_DISPATCH or dispatch type DISPATCH_METER
                    if ((dispatch.job().getInt("job_type") == Dispatch.HAIL_DISPATCH
                        || Dispatch.dispatchType() == Dispatch.DISPATCH_METER) && department.getInt("meter_override") == 1) {
                    } else {
                        // A department with items opens its item list; one with none gets a
                        // DepartmentCharge button that opens a CurrencyDialog.
                        if (items.size() > 0) addAction(new Items(dispatch, departmentName));
                        else addAction(new DepartmentCharge(dispatch, department));
                    }
                }
            }
        }
        // Jobs of job_type INDEPENDENT are added as a destination before PAYMENT is offered.
        if (job.getInt("job_type") == Dispatch.INDEPENDENT) dispatch.addDestination(job);
        addAction(new Payment(dispatch));
        addActionRow();
    }
}
