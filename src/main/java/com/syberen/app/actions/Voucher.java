/*
 * The ACCOUNT button: when the driver may pick an account it opens GetAccount, otherwise it calls
 * signature(); the COMPLETE state it sets is not reported here.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;
import com.syberen.app.GetAccount;

public class Voucher extends Action {

    public Voucher(Dispatch dispatch) {
        super(dispatch);
        state = Dispatch.COMPLETE;
        setText("ACCOUNT");
        setBackgroundResource(dispatch.blue);
    }

    public void buttons() {
    }
    
    public void action() {
        if (Dispatch.driverSelectAccount()) {
            new GetAccount(dispatch).show();
        } else {
            dispatch.signature(); 
        }
    }
}
