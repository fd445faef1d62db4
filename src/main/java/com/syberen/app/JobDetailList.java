/*
 * A ListView that shows rows of left and right text collected through add(). Each constructor
 * installs a LineAdapter, an inner adapter that reads the outer lines list directly, so getCount
 * always reflects the list's current size. Rows alternate a light gray background on even
 * positions, and each row splits its width 2 to 3 between label and value.
 */
package com.syberen.app;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class JobDetailList extends ListView {

    /**
     * Holds one row's label text (left) and value text (right).
     */
    private class JobLine {
    	public String left;
    	public String right;
    	
    	public JobLine(String l, String r) {
    		left = l;
    		right = r;
    	}
    }
	
	/**
	 * Stays null until the first add(); the adapter reports zero rows while it is null.
	 */
	protected ArrayList<JobLine> lines = null;
	
    public JobDetailList(Context c) {
        super(c);
        setAdapter(new LineAdapter(c));
    }

    public JobDetailList(Context c, AttributeSet a) {
        super(c, a);
        setAdapter(new LineAdapter(c));
    }

    public JobDetailList(Context c, AttributeSet a, int defStyle) {
        super(c, a, defStyle);
        setAdapter(new LineAdapter(c));
    }

    /**
     * Shows the label and value lines added with add().
     */
    private class LineAdapter extends BaseAdapter {

    	private class ButtonOnClickListener implements OnClickListener {

    		private final int position;
    		
    		public ButtonOnClickListener(int pos) {
    			position = pos;
    		}    		
    		@Override
    		public void onClick(View v) {
    		}
    	}
    	
    	private Context context;
    	
    	public LineAdapter(Context c) {
    		context = c;
    	}

        public int getCount() {
        	return lines == null ? 0 : lines.size();
        }

        public Object getItem(int i) {
            return null;
        }
        
        public long getItemId(int i) {
            return i;
        }

        /**
         * Position 0 is even, so the first row gets the LTGRAY background, the second none, the
         * third gray again, and so on.
         */
        public View getView(int i, View convertView, ViewGroup parent) {

        	JobLine line = lines.get(i);

    		LinearLayout lineItem = new LinearLayout(context, null);
    		
    		if (i % 2 == 0) {
    			lineItem.setBackgroundColor(Color.LTGRAY);
    		}
        	
        	// Width 0 with weights 2 and 3 gives the label two fifths of the row and the value
        	// three fifths; for a 1000 px row that is 400 px and 600 px.
        	LinearLayout.LayoutParams descLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 2.0);
        	LinearLayout.LayoutParams itemLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 3.0);
            
    		DispatchTextView descText = new DispatchTextView(context, descLayout, line.left, Gravity.LEFT, 16);
    		// Only the label gets padding: 30 px on its left edge.
    		descText.setPadding(30, 0, 0, 0);
        	DispatchTextView itemText = new DispatchTextView(context, itemLayout, line.right, Gravity.LEFT, 16);
        	
        	lineItem.addView(descText);
        	lineItem.addView(itemText);
        	
            return lineItem;
        }
    }
    
    /**
     * Creates the list on the first call. Duplicate pairs are kept as separate rows, in call
     * order.
     */
    public void add(String left, String right) {
    	if (lines == null) {
    		lines = new ArrayList<JobLine>();
    	}
    	
        lines.add(new JobLine(left, right));
    }
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
