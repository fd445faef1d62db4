/*
 * Base for the job-workflow buttons: each subclass sets a label, colour, state code and status
 * text, and a tap calls action(). The default action() reports state and text through updateJob,
 * then calls the subclass's buttons(), which adds the next buttons with addAction() and ends with
 * addActionRow(). factory() picks the button for a job status.
 */
package com.syberen.app.actions;

import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syberen.app.Dispatch;
import com.syberen.app.Entity;

abstract public class Action extends Button {

    protected Dispatch dispatch = null;
    protected Entity job;
    /**
     * -1 means no state; a subclass that sets none and keeps the default action() sends -1 and ""
     * to updateJob.
     */
    protected int state = -1;
    protected String text = "";
    
    public Action(Dispatch dispatch) {
        super(dispatch, (AttributeSet) null);
        this.dispatch = dispatch;
        setTextColor(Color.parseColor("#ffffff"));
        int densityDpi = dispatch.getResources().getDisplayMetrics().densityDpi;
        // Dense screens get smaller text: e.g. 480 dpi gives 12 sp, while 320 dpi gives 20 sp.
        if (densityDpi >= 480)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        else setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                action();
            }
        });
    }
    
    public void addAction(Action a) {
        // Zero width with weight 1 lets buttons added to one horizontal row split it equally, so
        // four buttons each take a quarter.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        dispatch.controls().addView(a, p);
    }
    
    /**
     * Empty here, and no class in this package overrides it, though every buttons() that builds a
     * row ends with it.
     */
    public void addActionRow() {}
    
    public void action() {
        dispatch.updateJob(state, text);
        buttons();
    }
    
    public void complete() {}
    
    public void display() {}
    
    public String text() {
        return text;
    }
    
    /**
     * DECLINE and any other unlisted value return null.
     */
    public static Action factory(Dispatch dispatch, int status) {
        // Callers must handle the null result.
        Action action = null;
        switch (status) {
            case Dispatch.NEW: action = new Offer(dispatch); break;
            case Dispatch.ACCEPT: action = new Accept(dispatch); break;
            case Dispatch.ARRIVE: action = new Arrive(dispatch); break;
            case Dispatch.PICKUP: action = new Pickup(dispatch); break;
            case Dispatch.DROPOFF: action = new DropOff(dispatch); break;
            case Dispatch.PAY: action = new Payment(dispatch); break;
        }
        return action;
    }
    
    public abstract void buttons();
}
