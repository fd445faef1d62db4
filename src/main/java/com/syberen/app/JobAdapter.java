package com.syberen.app;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Base adapter for the job lists. Each row shows id, passenger, reservation time, pickup and
 * drop-off; tapping a row calls action with its position.
 */
public abstract class JobAdapter extends BaseAdapter
{
	protected Context context;
	protected ArrayList<Entity> jobs;

	public JobAdapter(Context c, ArrayList<Entity> jobs)
	{
		this.context = c;
		this.jobs = jobs;
	}

	@Override
	public int getCount()
	{
		return (jobs == null) ? 0 : jobs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return jobs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Entity job = jobs.get(position);

		LinearLayout row = new LinearLayout(context, null);
		if (position % 2 == 0) row.setBackgroundColor(0xFFCCCCCC);

		int textSize = (Dispatch.dispatch.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXHIGH) ? 12 : 18;

		row.addView(cell(String.valueOf(job.getInt("id")), 1, textSize));
		row.addView(cell(job.getString("passenger_name"), 2, textSize));
		row.addView(cell(job.getString("reservation_time"), 3, textSize));
		row.addView(cell(job.getString("start_addr"), 3, textSize));
		row.addView(cell(job.getString("end_addr"), 3, textSize));
		row.setPadding(0,20,0,20);

		row.setOnClickListener(new ButtonOnClickListener(position));

		return row;
	}

	private DispatchTextView cell(String value, int weight, int textSize)
	{
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		DispatchTextView text = new DispatchTextView(context, layout, value, Gravity.LEFT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		return text;
	}

	abstract public void action(int position);

	class ButtonOnClickListener implements View.OnClickListener
	{
		private final int position;

		public ButtonOnClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			action(position);
		}
	}
}
