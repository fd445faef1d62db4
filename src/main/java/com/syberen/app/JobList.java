/*
 * A ListView subclass that adds no behavior; each constructor only passes its arguments on to
 * ListView.
 */
package com.syberen.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JobList extends ListView {
	
    public JobList(Context c) {
        super(c);
    }

    public JobList(Context c, AttributeSet a) {
        super(c, a);
    }

    public JobList(Context c, AttributeSet a, int defStyle) {
        super(c, a, defStyle);
    }
}
