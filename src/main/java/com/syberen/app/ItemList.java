/*
 * ListView that owns its adapter and shows the lines added through add() as two-column rows of
 * description and amount. Rows alternate background by position, and tapping a row passes its
 * position to Dispatch.dispatch.addItem.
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

public class ItemList extends ListView {
	/**
	 * Created on the first add(); while it is null the adapter reports zero rows.
	 */
	protected ArrayList<ItemLine> lines = null;
	
	public ItemList(Context context) {
		super(context);
		setAdapter(new ItemAdapter(context));
	}

	public ItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setAdapter(new ItemAdapter(context));
	}

	public ItemList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setAdapter(new ItemAdapter(context));
	}
	
	/**
	 * Appends in call order, so a line's row position equals its index in lines.
	 */
	public void add(String desc, String amount) {
		if (lines == null)
			lines = new ArrayList<ItemLine>();
		lines.add(new ItemLine(desc, amount));
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	private class ItemLine {
		public String desc;
		public String amount;
		
		public ItemLine(String desc, String amount) {
			this.desc = desc;
			this.amount = amount;
		}
	}

	private class ItemAdapter extends BaseAdapter {
		private Context context;
		
		public ItemAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; getView reads lines directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call builds a fresh row layout.
			ItemLine line = lines.get(position);
			LinearLayout layout = new LinearLayout(context, null);
			// Odd positions get light gray: rows 1 and 3 are shaded, while 0 and 2 keep the
			// default background.
			if (position % 2 == 1) {
				layout.setBackgroundColor(Color.LTGRAY);
			}
			// Weights 2 and 1 give the description two thirds of the row width and the amount one
			// third.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
			LinearLayout.LayoutParams lr = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			DispatchTextView left = new DispatchTextView(context, ll, line.desc, Gravity.LEFT);
			// Replaces the 5-pixel padding set by DispatchTextView with 30 on the left and 0 on
			// the other sides.
			left.setPadding(30, 0, 0, 0);
			DispatchTextView right = new DispatchTextView(context, lr, line.amount, Gravity.RIGHT);
			layout.addView(left);
			layout.addView(right);
			layout.setOnClickListener(new ButtonOnClickListener(position));
			return layout;
		}
		
		class ButtonOnClickListener implements View.OnClickListener{
	        private final int position;
	        
	        /**
	         * Each row's listener keeps the position its row was built for.
	         */
	        public ButtonOnClickListener(int position){
	            this.position = position;
	        }
	        @Override
	        public void onClick(View v){
	        	Dispatch.dispatch.addItem(position);
	        }
	    }	
	}
}
