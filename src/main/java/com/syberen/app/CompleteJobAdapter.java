package com.syberen.app;

import android.app.Dialog;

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
		Dialog d = new JobDisplayDialog(dispatch, jobs.get(position));
		d.show();
	}
}
