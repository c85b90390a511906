/*
 * Limits WebImage loads to three at a time. add starts an image at once while fewer than three are
 * active, and otherwise queues it in arrival order. finish frees a slot and starts the next queued
 * image. Callers must call finish when a load ends, or the slot stays taken.
 */
package com.telnerel.data;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.ui.WebImage;

import java.util.ArrayList;
import java.util.LinkedList;

public class ImageLoadingQueue {

	private int loadCount = 0;
	private int cacheLimit = 5;
	private int downloadLimit = 3; 
	
	private LinkedList<WebImage> downloadQueue;
	private LinkedList<WebImage> cacheQueue;
	
	private ArrayList<WebImage> activeDownloads;
	private ArrayList<WebImage> activeCacheloads;
	
	private TelnerelApplication APP;
	
	
	public ImageLoadingQueue(TelnerelApplication app) {
		APP = app;
		
		downloadQueue = new LinkedList<WebImage>();
		cacheQueue = new LinkedList<WebImage>();
		activeDownloads = new ArrayList<WebImage>();
		activeCacheloads = new ArrayList<WebImage>();

	}
	
	
	public void add(WebImage img) {
		// Counts every add call, including duplicates that addDownload then ignores.
		this.loadCount++;
		
		this.addDownload(img);
	}
	
	public void finish(WebImage img){
		// The image is removed from both lists, so finishing an image that is still queued drops
		// it from the queue.
		activeDownloads.remove(img);
		downloadQueue.remove(img);
		startNext();
	}

	public void startNext() {
		WebImage img;
		// Starts at most one queued image per call.
		if (activeDownloads.size() < this.downloadLimit ) {
			img = downloadQueue.poll();
			if (img != null) {
				activeDownloads.add(img);
				img.startImageLoad();
			}
		}
	}
	
	public void addDownload(WebImage img) {
		//Confirm it is not already queued or downloading
		if (downloadQueue.contains(img) || activeDownloads.contains(img)) return;
		
		if (activeDownloads.size() < downloadLimit) {
			activeDownloads.add(img);
			img.startImageLoad();
			
		}else {
			downloadQueue.add(img);
			
		}
	}

}
