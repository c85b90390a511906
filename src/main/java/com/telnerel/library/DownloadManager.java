/*
 * Downloads one URL to a file path on an AsyncTask background thread and reports progress and the
 * outcome through Handler.Callback hooks. asynchronousDownload only builds the task; the caller
 * sets the callbacks and then calls startDownload. doInBackground streams the body, publishing
 * percent, bytes read and expected length, and sets status to complete or error. onPostExecute
 * reads that status to choose which callback runs.
 */
package com.telnerel.library;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadManager extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = "DownloadManager";

	public String fileURL;
	public String outputPath;
	public String responseData;
	public String status = "";
	
	protected int progress;
	
	private Handler.Callback progressBlock;
	private Handler.Callback completionBlock;
	private Handler.Callback failedBlock;
	
	// Not implemented; always returns null.
	public static File synchronousDownload(String fileURL) {
		return null;
	}

	public static DownloadManager asynchronousDownload(String fileURL, String outputPath) {
		if (fileURL == null) return null;
		final DownloadManager M = new DownloadManager();
		M.fileURL = fileURL;
		M.outputPath = outputPath;
		return M;
	}

	public void setProgressBlock(Handler.Callback handler) {
		progressBlock = handler;
	}
	
	public void setCompletionBlock(Handler.Callback handler) {
		completionBlock = handler;
	}

	public void setFailedBlock(Handler.Callback handler) {
		failedBlock = handler;
	}
	
	/**
	 * AsyncTask allows one execute per instance, so a second call on the same object fails; the
	 * callbacks are called without null checks and should be set first.
	 */
	public void startDownload() {
		status = "downloading";
		execute();
	}
	
	public void cancelDownload() {
		cancel(true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(fileURL);
			URLConnection connection = url.openConnection();
			connection.connect();
			// this will be useful so that you can show a typical 0-100% progress bar
			int lengthOfFile = connection.getContentLength();
			// An unknown length (-1) becomes 1000000 so the percent can still be computed. A
			// 2500000-byte body then reaches 250%, which onProgressUpdate clamps to 100 for the
			// text.
			if (lengthOfFile == -1) lengthOfFile = 1000000; 
			// download the file
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(outputPath);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				int pct = (int) ((total*100)/lengthOfFile);
				publishProgress(pct, (int) total, lengthOfFile);
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			status = "complete";
			return null;
		} catch (Exception e) {
			status = "error";
			Log.e(TAG, "error: "+e.getLocalizedMessage());
			e.printStackTrace();
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (Exception x) { }
		}
		return null;
	}
	
	/**
	 * Example: 1536 bytes with si=false gives exp 1, prefix K and "1.5 KB"; 1500 with si=true
	 * gives "1.5 kB". Values below the unit print as plain bytes.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}	

	@Override
	protected void onProgressUpdate(Integer... progress) {
		int pct = progress[0];
		int loaded = progress[1];
		int total = progress[2];
		// Stored and sent in arg1 before clamping, so callers can see values above 100; only the
		// text uses the clamped value.
		this.progress = pct;
		if (pct < 0) pct = 0;
		if (pct > 100) pct = 100;
		String PCT = pct+"% of "+humanReadableByteCount(total, false);
		Message MSG = new Message();
		MSG.arg1 = this.progress;
		MSG.arg2 = loaded;
		MSG.obj = PCT;
		progressBlock.handleMessage(MSG);
	}

	@Override
	protected void onPostExecute(Void result) {
		// A cancelled task gets onCancelled instead of this method, so neither callback runs; both
		// callbacks receive a null message.
		if (status.equals("error")) {
			failedBlock.handleMessage(null);
		}
		if (status.equals("complete")) {
			completionBlock.handleMessage(null);
		}
	}
	
}
