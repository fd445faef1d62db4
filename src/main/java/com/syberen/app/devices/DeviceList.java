/*
 * A ListView that shows devices by name and tracks one selected row by its position. add appends a
 * device and refreshes the adapter. A tap on a row stores its position in selected and redraws, so
 * that row turns light gray. device() returns the selected entry, or null.
 */
package com.syberen.app.devices;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syberen.app.Logger;
import com.roam.roamreaderunifiedapi.data.Device;

import java.util.ArrayList;

public class DeviceList extends ListView {

	/**
	 * Stays null until the first add; getCount treats null as zero rows.
	 */
	protected ArrayList<Device> devices = null;
	
	public DeviceList(Context context) {
		
		super(context);
		this.setAdapter(new ItemAdapter(context));
	}
	
	public DeviceList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setAdapter(new ItemAdapter(context));
	}

	public DeviceList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setAdapter(new ItemAdapter(context));
	}
	
	public void add(Device device) {
		if (devices == null)
			devices = new ArrayList<Device>();
		devices.add(device);
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}
	 
	/**
	 * Position of the tapped row, or -1 before any tap; both the adapter and device() read it.
	 */
	int selected = -1;	
	private class ItemAdapter extends BaseAdapter {
		
		private Context context;

		public ItemAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return devices == null ? 0 : devices.size() ;
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new row on each call; the selected position decides between a gray and a
			// white background.
			Device device = devices.get(position);
		 
			LinearLayout layout = new LinearLayout(this.context, null);
			if (position == selected)
				layout.setBackgroundColor(Color.LTGRAY);
			else 
				layout.setBackgroundColor(Color.WHITE);
			
			TextView deviceText = new TextView(this.context);
			deviceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			deviceText.setText(device.getName());
			deviceText.setTextColor(Color.BLACK);
			deviceText.setPadding( 20,10, 10, 20);
			layout.addView(deviceText);
			layout.setOnClickListener(new ButtonOnClickListener(position));
			return layout;
		}
	
		class ButtonOnClickListener implements OnClickListener {
	
			private final int position;
	
			/**
			 * Each row's listener keeps the position it was built for, so a tap selects that
			 * index.
			 */
			public ButtonOnClickListener(int position) {
				this.position = position;
			}
	
			public void onClick(View v) {
				Logger.d("selected... " + devices.get(position));
				selected = position;
				ItemAdapter.this.notifyDataSetChanged();
			}
		}
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	
	public Device device() {
		// The bounds check returns null when nothing is selected or when the selection points past
		// the end of the list.
		if (devices != null && selected != -1 && selected < devices.size())
			return devices.get(selected);
		return null;
	}
	
}
