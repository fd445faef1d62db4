/*
 * ListView that installs its own adapter in every constructor and shows message lines appended
 * through add. Each line stores subject, date, read flag and a text color taken from its priority.
 * The adapter builds each row with an unread mark, a shortened date and the subject side by side.
 * Tapping a row stores its position in Dispatch.messagePosition and asks Dispatch.dispatch to
 * display that message.
 */
package com.syberen.app;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Class to display messages in the app
 *
 */
public class MessageList extends ListView
{
	private class MessageLine
	{
		public String subject, messageDate;
		public boolean read;
		public int color;
		
		public MessageLine(String subject, String date, int prio, boolean read)
		{
			this.subject = subject;
			this.messageDate = date;
			this.read = read;
			// Priority 0 and 1 give black text and 2 gives red; any other value leaves color at
			// its default of 0.
			switch (prio)
			{
				case 0: this.color = Color.BLACK; break;
				case 1: this.color = Color.BLACK; break;
				case 2: this.color = Color.RED; break;
			}
		}
	}
	
	/**
	 * Created by the first add; null means no messages, and getCount then reports 0.
	 */
	protected ArrayList<MessageLine> lines = null;

	public MessageList(Context c)
	{
		super(c);
		this.setAdapter(new MessageAdapter(c));
	}
	
	public MessageList(Context c, AttributeSet attrs)
	{
		super(c,attrs);
		this.setAdapter(new MessageAdapter(c));
	}
		
	public MessageList(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
		this.setAdapter(new MessageAdapter(c));
	}
	
	public void add(String subject, String date, int prio, boolean read)
	{
		if (lines == null)
			lines = new ArrayList<MessageLine>();
		lines.add(new MessageLine(subject, date, prio, read));
	}

	private class MessageAdapter extends BaseAdapter
	{
		private Context context = null;
		
		public MessageAdapter(Context context)
		{
			this.context = context;
		}
		
		@Override
		public int getCount()
		{
			return (lines == null) ? 0 : lines.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is not reused: a new row and three new text views are built on every
			// call.
			MessageLine messageLine = lines.get(position);
			LinearLayout row = new LinearLayout(context, null);
			// Text size is 18sp at extra-extra-high density or above and 24sp on lower-density
			// screens.
			int textSize = (Dispatch.dispatch.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXHIGH) ? 18 : 24;

			// Only even positions get the grey background, which stripes the list.
			if (position % 2 == 0) row.setBackgroundColor(0xFFCCCCCC);

			// display read flag
			String unreadMark = "*";
			// An asterisk marks an unread message; read ones show an empty column.
			if (messageLine.read) unreadMark = "";
			
			// Weights 3, 10 and 20 split the width: the mark gets 3/33, the date 10/33 and the
			// subject 20/33.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3);
			DispatchTextView text = new DispatchTextView(context , layout, unreadMark, Gravity.LEFT);
			text.setPadding(20, 15, 15, 0);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			text.setTextColor(messageLine.color);
			row.addView(text);
			
			// The date must have at least 16 characters; for text shaped like YYYY-MM-DD hh:mm:ss
			// this keeps MM-DD hh:mm and swaps the dashes, giving MM/DD hh:mm.
			String td = messageLine.messageDate.substring(5,16).replace('-', '/');
			layout = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 10);
			text = new DispatchTextView(context, layout, td, Gravity.LEFT);
			text.setPadding(20, 15, 15, 0);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			text.setTextColor(messageLine.color);
			row.addView(text);

			layout = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 20);
			text = new DispatchTextView(context, layout, messageLine.subject, Gravity.LEFT);
			text.setPadding(20, 15, 15, 0);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			text.setTextColor(messageLine.color);
			row.addView(text);
			
			// Each row gets its own listener that captures its position.
			row.setOnClickListener(new ButtonOnClickListener(position));
			
			return row;
		}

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
				// The selected position is passed through a static field before displayMessage is
				// called.
				Dispatch.messagePosition = position;
				Dispatch.dispatch.displayMessage();
			}
		};
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
