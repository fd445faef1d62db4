/*
 * The PAYMENT button and the tender row after it. With a zero fare the driver must confirm before
 * PAY is reported. With tender_type 3 a wait dialog showing the authorizing text runs while the
 * base action() reports PAY and builds the row.
 */
package com.syberen.app.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syberen.app.Dispatch;
import com.syberen.app.R;
import com.syberen.app.WaitDialog;

public class Payment extends Action {
    
    public Payment(Dispatch dispatch) {
        super(dispatch);
        setText("PAYMENT");
        state = Dispatch.PAY;
        setBackgroundResource(dispatch.green);
        text = "PAYMENT";
    }
    
    public void action() {
        if (dispatch.fareAmount() == 0) {
            // The negative button has no listener, so Add fare only closes the alert and nothing
            // is reported.
            new AlertDialog.Builder(dispatch)
            .setTitle("Alert")
            .setMessage("Job has no fare elements.")
            .setPositiveButton("Continue, no fare", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) { 
                      dispatch.updateJob(state, text);
                      buttons();
                  }
            })
            .setNegativeButton("Add fare", null)
            .show();
        } else {
            if (dispatch.job().getInt("tender_type") == 3) {
                // show() comes before setText() and start() because the dialog's text view and
                // animation are set up in onCreate, which the first show() triggers.
                dispatch.waitDialog = new WaitDialog(dispatch);
                dispatch.waitDialog.show();
                dispatch.waitDialog.setText(dispatch.getString(R.string.authorizing));
                dispatch.waitDialog.start();
            }  
            super.action();
        }
    }
    
    public void buttons() {
        job = dispatch.job();
        addAction(new Jobs(dispatch));
        
        // E.g. fare 20 and paid 5 offer the enabled tenders, while fare 20 and paid 20, or fare 0
        // and paid 0, give PAID IN FULL.
        if (dispatch.fareAmount() > dispatch.paidAmount()) {
            
            if (Dispatch.payCash()) addAction(new Cash(dispatch));
            if (Dispatch.payCredit()) addAction(new Credit(dispatch)); 
            // ACCOUNT is offered only for tender_type VOUCHER.
            if (job.getInt("tender_type") == Dispatch.VOUCHER) 
                addAction(new Voucher(dispatch));
        
        } else {
            addAction(new Paid(dispatch));
        } 
        addActionRow();
    }
}
