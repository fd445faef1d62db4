package com.syberen.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Signature pad: the voucher lines in three columns (left, centre, right) at the top, and the
 * strokes drawn with a finger below. save writes the whole view as a PNG into the app's files.
 */
public class CaptureSignature extends View {
	private LinearLayout layout;
	private ArrayList<String> col1, col2, col3;
	private Path path = new Path();
	private Paint stroke = new Paint();
	private Paint text = new Paint();

	public CaptureSignature(Context context, AttributeSet attrs, LinearLayout layout,
			ArrayList<String> col1, ArrayList<String> col2, ArrayList<String> col3) {
		super(context, attrs);
		this.layout = layout;
		this.col1 = col1;
		this.col2 = col2;
		this.col3 = col3;
		setBackgroundColor(Color.WHITE);

		stroke.setAntiAlias(true);
		stroke.setColor(Color.BLACK);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(5f);

		text.setAntiAlias(true);
		text.setColor(Color.BLACK);
		text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float line = text.getTextSize() * 1.3f;
		int rows = Math.max(col1.size(), Math.max(col2.size(), col3.size()));
		for (int i = 0; i < rows; i++) {
			float y = 10 + line * (i + 1);
			if (i < col1.size()) {
				text.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(col1.get(i), 10, y, text);
			}
			if (i < col2.size()) {
				text.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(col2.get(i), getWidth() / 2f, y, text);
			}
			if (i < col3.size()) {
				text.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(col3.get(i), getWidth() - 10, y, text);
			}
		}

		canvas.drawPath(path, stroke);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getHistorySize(); i++) {
					path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				path.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				break;
			default:
				return false;
		}

		invalidate();
		return true;
	}

	/**
	 * Removes the strokes; the voucher lines stay.
	 */
	public void clear() {
		path.reset();
		invalidate();
	}

	/**
	 * Draws v (at its own size, or the layout's while it has none) into fileName in the app's
	 * files directory as a PNG. Failures are logged.
	 */
	public void save(View v, String fileName) {
		int width = v.getWidth();
		int height = v.getHeight();
		if (width == 0 || height == 0) {
			width = layout.getWidth();
			height = layout.getHeight();
		}
		if (width <= 0 || height <= 0) {
			Logger.w("signature not saved, no size: " + fileName);
			return;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);

		FileOutputStream out = null;
		try {
			out = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e) {
			Logger.w("signature save failed " + fileName + ": " + e.toString());
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException e) {
					Logger.w("signature close failed " + e.toString());
				}
			}
		}
	}
}
