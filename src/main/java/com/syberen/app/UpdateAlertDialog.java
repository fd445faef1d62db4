/*
 * Update dialog that cannot be dismissed by back or by touching outside it, so the user has to go
 * through the update. Its single button acts by state: 0 starts a download, 1 opens the system
 * installer on the downloaded file, and 2 resets the progress bar and downloads again.
 * DownloadFileAsync copies the file into app storage and reports percent progress. Any exception
 * cancels the task, which sets state 2 and offers Retry; normal completion sets state 1 and turns
 * the button into Install.
 */
package com.syberen.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateAlertDialog extends Dialog implements OnClickListener {
	public TextView title;
	public Button update;
	public ProgressBar updateProgress;
	public int state = 0; // 0 == not downloaded, 1 == downloaded, ready to install, 2 == download failed
	private Dispatch dispatch;

	public UpdateAlertDialog(Dispatch context) {
		super(context);
		dispatch = context;
		// A transparent window background lets the layout's own background show alone.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, as the window does not accept features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.update_dialog);

		title = (TextView) findViewById(R.id.textUpdate);
		title.setText("Required Update is available");
		
		update = (Button)findViewById(R.id.buttonUpdate);
		update.setOnClickListener(this);
		
		updateProgress = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	@Override
	public void onBackPressed() 
	{}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.buttonUpdate):
			switch (state) {
			case 0:
				Logger.d("download 1 ... "+dispatch.downloadUrl+"/"+dispatch.downloadFile);
				// The URL is downloadUrl + "/" + downloadFile, and the same file name is used to
				// save and later install the file.
				new DownloadFileAsync().execute(dispatch.downloadUrl+"/"+dispatch.downloadFile);
				break;
				
			case 1:
				// openFileOutput writes under getFilesDir(), so this path points at the saved
				// file; the MIME type marks it as an Android package.
				Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(dispatch.getFilesDir() +"/"+dispatch.downloadFile)), "application/vnd.android.package-archive");
				Logger.d("Install... "+dispatch.getFilesDir() +"/"+dispatch.downloadFile);
				// The dialog is started from outside an activity task here, so NEW_TASK is set
				// before startActivity.
				promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dispatch.startActivity(promptInstall);
				break;
				
			case 2:
				updateProgress.setProgress(0);
				Logger.d("download 2 ... "+dispatch.downloadUrl+"/"+dispatch.downloadFile);
				new DownloadFileAsync().execute(dispatch.downloadUrl+"/"+dispatch.downloadFile);
				break;
			}
			break;
		}
	}
	
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			title.setText("Downloading...");
        }
		
		@Override
		protected String doInBackground(String... urls) {
			try {
				URL url = new URL(urls[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				// Returns -1 when the server sends no length; progress is then never published.
				int fileLength = connection.getContentLength();
				Log.d("ANDRO_ASYNC", "Lenght of file: " + fileLength);

				OutputStream output = dispatch.openFileOutput(dispatch.downloadFile, Context.MODE_WORLD_READABLE);
				
				// The stream comes from a second open of the URL, separate from the connection
				// used for the length.
				InputStream input = new BufferedInputStream(url.openStream());

				byte data[] = new byte[1024];

				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					if (fileLength > 0) publishProgress("" + (int) ((total * 100) / fileLength));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) { cancel(true); }
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			// Progress arrives as text and is parsed back to an int from 0 to 100.
			updateProgress.setProgress(Integer.parseInt(progress[0]));		
		}
		
		@Override
		protected void onCancelled() {
			update.setText("Retry");
			state = 2;
		}

		@Override
		protected void onPostExecute(String unused) {
		    // Reached only when doInBackground finished without cancelling, so the next press
		    // installs.
		    state = 1;
		    title.setText("Download Complete!");
			update.setText("Install");
			update.setBackground(dispatch.getResources().getDrawable(R.drawable.green_action));
		}
	};
}
