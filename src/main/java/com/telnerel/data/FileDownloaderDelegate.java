/*
 * Receives progress steps and status changes from a FileDownloader.
 */
package com.telnerel.data;

public interface FileDownloaderDelegate {
	
	public void onDownloadProgress(FileDownloader DL);
	
	public void onDownloadStatus(FileDownloader DL);


}
