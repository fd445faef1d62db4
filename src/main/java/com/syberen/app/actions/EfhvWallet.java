/*
 * A black button that keeps the base action(), so a tap reports state -1 with empty text and adds
 * nothing.
 */
package com.syberen.app.actions;

import com.syberen.app.Dispatch;

public class EfhvWallet extends Action {
    
    public EfhvWallet(Dispatch dispatch) {
        super(dispatch);
        setText("EFHV WALLET");
        setBackgroundResource(dispatch.black);
    }
    
    public void buttons() {
    }
}
