package com.syberen.app;

import java.util.ArrayList;

/**
 * Rows of the driver's current jobs (Dispatch.jobs). Tapping a row makes it the current job.
 */
public class CurrentJobAdapter extends JobAdapter
{
	private Dispatch dispatch;

	public CurrentJobAdapter(Dispatch d, ArrayList<Entity> jobs)
	{
		super(d, jobs);
		dispatch = d;
	}

	@Override
	public void action(int position)
	{
		dispatch.setJob(position);
	}
}
