package com.syberen.app;


import java.util.ArrayList;

/**
 * Rows of the driver's completed jobs from the server. Tapping a row shows its details.
 */
public class CompleteJobAdapter extends JobAdapter
{
	private Dispatch dispatch;

	public CompleteJobAdapter(Dispatch d, ArrayList<Entity> jobs)
	{
		super(d, jobs);
		dispatch = d;
	}

	@Override
	public void action(int position)
	{
		new JobDisplayDialog(dispatch, jobs.get(position)).show();
	}
}
