/*
 * Downloads a URL into a temporary file on a background task, then renames it to the final name.
 * startDownloadURL resets the counters and starts the task. The task copies the stream in 1 KB
 * reads and publishes running totals, and onPostExecute calls handleComplete or handleError on the
 * UI thread. The destination is deleted and replaced only after the copy succeeds, and the
 * delegate, if set, hears each progress step and status change.
 */
package com.telnerel.data;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

	protected static final String TAG = "FileDownloader";

	private DownloadTask DLT;
	
	private String _tempFile = "";
	private String _destinationFile = "";
	
	public long bytesTotal = 0;
	public long bytesLoaded = 0;
	/**
	 * Set to "loading" when a download starts, then to "complete", "error" or "cancelled".
	 */
	public String status = ""; // "loading", "complete, error, cancelled"
	private String message = "";
	public boolean showAlertOnError = false;
	
	public FileDownloaderDelegate delegate = null;
	
	
	public void startDownloadURL(String src, String saveFile, String tempFile) {
		status = "loading";
		bytesTotal = 0;
		bytesLoaded = 0;
		_tempFile = tempFile;
		_destinationFile = saveFile;
		
		// Each call creates a new task. DLT keeps only the latest one, which is the one cancel
		// stops.
		DLT = new DownloadTask(src, tempFile);
		DLT.execute(this);
	}
	
	private void handleComplete() {
		File tempFile = new File(_tempFile);
		File destFile = new File(_destinationFile);
		
	
		// A missing temp file after a reported completion is treated as an error.
		if (!tempFile.exists()) {
			handleError();
			
		} else {
			
			if (destFile.exists()) {
				destFile.delete();
			}
			
			// renameTo can return false, for example across file systems, and that is reported as
			// an error.
			boolean RS = tempFile.renameTo(destFile);
			if (RS == false) {
				handleError();
				
			} else {
				status = "complete";
				message = "";
				
				if (delegate != null) delegate.onDownloadStatus(this);
			}
		}
	}
	
	private void handleProgress(long loaded, long total) {
		bytesLoaded = loaded;
		bytesTotal = total;
		
		if (delegate != null) delegate.onDownloadProgress(this);
	}
	
	private void handleError() {
		status = "error";
		if (showAlertOnError) {};
		
		if (delegate != null) delegate.onDownloadStatus(this);
	}
	
	
	public void cancel() {
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so neither
		// handleComplete nor handleError runs afterwards. The delegate hears "cancelled" right
		// away, even when no download was started.
		if (DLT != null) DLT.cancel(true);
		
		status = "cancelled";
		if (delegate != null) delegate.onDownloadStatus(this);
	}
	
	private class DownloadTask extends AsyncTask<FileDownloader, Long, Void> {
		
		private String src;
		public String targetPath;
		private FileDownloader downloader;
		
		/**
		 * The task's own outcome, either "complete" or "error". onPostExecute maps it to the
		 * downloader's handlers.
		 */
		private String status = "";
		
		public URLConnection connection = null;
		
		public DownloadTask(String src, String targetPath) {
			this.src = src;
			this.targetPath = targetPath;
		}
		
		
		@Override
        protected Void doInBackground(FileDownloader...params) {
			downloader = params[0];
			InputStream input = null;
			OutputStream output = null;
			
			try {
				URL url = new URL(src);
				this.connection = url.openConnection();
				this.connection.connect();
				
				long lengthOfFile = this.connection.getContentLength();
				// An unknown length (-1) becomes 0, so delegates see a total of 0 while
				// bytesLoaded keeps growing.
				lengthOfFile = (lengthOfFile==-1) ? 0 : lengthOfFile;
				
				// The byte count comes from the connection above, while the bytes themselves are
				// read from the stream opened here.
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(this.targetPath);
				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;
				
				while ((count = input.read(data)) != -1) {
					
					total += count;
					// Each read publishes (loaded, total) to onProgressUpdate on the UI thread.
					// For a 2500-byte file read in full chunks, this gives 1024/2500, 2048/2500
					// and then 2500/2500.
					publishProgress(total, lengthOfFile);
					
					output.write(data,0, count);
				}
				
				output.flush();
				output.close();
				input.close();
				
				status = "complete";
				
			} catch (Exception e){
				// On failure the streams are closed and the partial temp file is left in place.
				status = "error";
				try {
					if (input != null) input.close();
					if (output != null) output.close();
				} catch (Exception x) { }
			}
			
            return null;
        }
		
		
        protected void onProgressUpdate(Long ... values) {
        	downloader.handleProgress(values[0], values[1]);
        }


        protected void onPostExecute(Void arg0) {
        	if (this.status.equals("error")) downloader.handleError();
        	
        	if (this.status.equals("complete")) downloader.handleComplete();
        }
		
		
	}

}
