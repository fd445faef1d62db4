/*
 * Feeds a job's details into a list as nine fixed label-and-value rows. getCount reports nine rows
 * once a job is set, and getView builds a new row for each position by reading one field of the
 * job. Money fields are formatted through StringUtils.currency, and the time rows pick their field
 * by job_type. Each row is a horizontal LinearLayout wrapping the pair built by detail(), a
 * right-aligned label column beside a left-aligned value column.
 */
package com.syberen.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class JobDetailAdapter extends BaseAdapter {

	protected Context context;
    /**
     * The job whose fields are shown; while it is null the adapter reports zero rows, so getView
     * is not asked for any position.
     */
    protected Entity job = null;

    public JobDetailAdapter(Context c, Entity job) {
        context = c;
        this.job = job;
    }
    
    public int getCount() {
        // getView fills positions 0 to 8, whatever number of fields the job has.
        return job == null ? 0 : 9;
    }

    /**
     * No item objects are exposed; rows are available only as views from getView.
     */
    public Object getItem(int i) {
        return null;
    }

    /**
     * Ids are the positions themselves, 0 to 8.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * A new row is built on every call and convertView is not reused. A position outside 0 to 8
     * falls through the switch and returns an empty layout.
     */
    public View getView(int i, View convertView, ViewGroup parent)
    {
		LinearLayout detailItem = new LinearLayout(context, null);
    	
    	switch (i) {
    		case 0:
    			detailItem.addView(detail("Passenger:", job.getString("passenger_name")));
    			break;
    		case 1:
    			detailItem.addView(detail("Pickup:", job.getString("start_addr")));
    			break;
    		case 2:
    			detailItem.addView(detail("Drop off:", job.getString("end_addr")));
    			break;
    		// Row 3 shows pickup_time for a STANDARD_JOB and reservation_time for a RESERVATION.
    		// Other types leave the row empty.
    		case 3:
    			if (job.getInt("job_type") == Dispatch.STANDARD_JOB) {
    				detailItem.addView(detail("Pickup:", job.getString("pickup_time")));
    			} else if (job.getInt("job_type") == Dispatch.RESERVATION) {
    				detailItem.addView(detail("Pickup:", job.getString("reservation_time")));
    			}
    			break;
    		case 4:
    			// Only a STANDARD_JOB has a drop-off time. Other types get an empty row.
    			if (job.getInt("job_type") == Dispatch.STANDARD_JOB) {
    				detailItem.addView(detail("Drop off:", job.getString("dropoff_time")));
    			}
    			break;
    		case 5:
    			detailItem.addView(detail("Distance:", job.getString("distance")));
    			break;
    		case 6:
    			detailItem.addView(detail("Fare:", StringUtils.currency(job.getDouble("fare"))));
    			break;
    		case 7:
    			detailItem.addView(detail("Extras:", StringUtils.currency(job.getDouble("extras"))));
    			break;
    		case 8:
    			detailItem.addView(detail("Tip:", StringUtils.currency(job.getDouble("tip"))));
    			break;
    	}

        return detailItem;
    }
    
    /**
     * Builds one label/value pair with fixed widths of 300 px for the label and 800 px for the
     * value, both at text size 16. The views are created with the Dispatch.dispatch context rather
     * than the adapter's own context field.
     */
    LinearLayout detail(String desc, String detail) {
    	int textSize = 16;
    	LinearLayout detailItem = new LinearLayout(Dispatch.dispatch, null);
    	
    	LinearLayout.LayoutParams descLayout = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
        DispatchTextView descText = new DispatchTextView(Dispatch.dispatch, descLayout, desc, Gravity.RIGHT, textSize);
        detailItem.addView(descText);
        
    	LinearLayout.LayoutParams itemLayout = new LinearLayout.LayoutParams(800, LinearLayout.LayoutParams.WRAP_CONTENT);
        DispatchTextView itemText = new DispatchTextView(Dispatch.dispatch, itemLayout, detail, Gravity.LEFT, textSize);
        detailItem.addView(itemText);

    	return detailItem;
    }
}
