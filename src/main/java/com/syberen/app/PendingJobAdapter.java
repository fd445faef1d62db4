/*
 * Adapter for pending jobs that builds one fresh row per job Entity from the list held by
 * JobAdapter. Each row shows id, passenger name, reservation time, start address and end address,
 * with alternating grey stripes. A tap on a row passes its position to a ButtonOnClickListener,
 * and action opens a JobDisplayDialog for the job at that position.
 */
package com.syberen.app;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PendingJobAdapter extends JobAdapter
{
	public PendingJobAdapter(Context c, ArrayList<Entity> jobs)
	{
		super(c, jobs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		// jobs and context are fields inherited from JobAdapter; the position must be inside jobs
		// or get throws.
		Entity job = jobs.get(position);
		
		Logger.d("pending job adapter... "+job);
		
		LinearLayout row = new LinearLayout(context, null);
		// Even positions get grey, odd ones keep the default background.
		if (position % 2 == 0) row.setBackgroundColor(0xFFCCCCCC);

		// Text size is 12sp at extra-extra-high density or above and 18sp otherwise.
		int textSize = (Dispatch.dispatch.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXHIGH) ? 12 : 18;
		
		// Column weights are 1, 2, 3, 3, 3 for a total of 12, so the id takes 1/12 of the width
		// and each address 3/12.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// The id is read as an int and turned into text.
		DispatchTextView text = new DispatchTextView(context, layout, String.valueOf(job.getInt("id")), Gravity.LEFT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		
		row.addView(text);
		layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
		text = new DispatchTextView(context, layout, job.getString("passenger_name"), Gravity.LEFT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		row.addView(text);
		layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
		text = new DispatchTextView(context, layout, job.getString("reservation_time"), Gravity.LEFT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		row.addView(text);
		row.setPadding(0,20,0,20);
		
		layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
		text = new DispatchTextView(context, layout, job.getString("start_addr"), Gravity.LEFT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		row.addView(text);
		layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
		text = new DispatchTextView(context, layout, job.getString("end_addr"), Gravity.LEFT);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		row.addView(text);
		row.setPadding(0,20,0,20);
		
		// Position is captured per row so the tap acts on the job shown.
		row.setOnClickListener(new ButtonOnClickListener(position));
		
		return row;
	}


	
	@Override
	public void action(int position)
	{
		// Builds a new dialog for the tapped job and shows it on each call.
		new JobDisplayDialog(Dispatch.dispatch, jobs.get(position)).show();
	}
}
