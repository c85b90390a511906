/*
 * Plays one video in the VideoView from the videoview layout. The source comes from the intent: a
 * URL, a library item or a local file path. Each source becomes a Uri that openVideo attaches to a
 * MediaController and starts.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.library.LibraryItem;
import com.telnerel.presenter.R;

public class VideoPlayerActivity extends Activity {

	protected static final String TAG = "VideoPlayerActivity";
	
    private TelnerelApplication APP;
   	private LibraryItem ITEM;

    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP = (TelnerelApplication) getApplication();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    	setContentView(R.layout.videoview);
    	Intent I = getIntent();
    	String URL = (String)I.getExtras().get("com.telnerel.video.URL");
    	
    	// Precedence is URL, then item ID, then file path. If none is present, nothing plays.
    	if (URL != null) {
    		this.openVideoFromNetwork(URL);
    	}
    	else {
    		String itemID = (String)I.getExtras().get("com.telnerel.video.ItemID");
    		if (itemID != null) {
    			this.openVideoFromLibraryItem(itemID);
    		}
    		else {
    			String filePath = (String)I.getExtras().get("com.telnerel.video.filepath");
    			if (filePath != null) {
    				this.openVideoFromLocalFile(filePath);
    			}
    		}
    	}

    }

    
    private void openVideoFromLocalFile(String filePath) {
    	this.openVideo(Uri.parse(filePath));
    }
    
    
    private void openVideoFromLibraryItem(String itemID) {
		this.ITEM = APP.libraryManager.getLibraryItem(itemID);
		// An unknown item ID is logged and nothing plays.
		if (this.ITEM  == null) { 
			Log.e(TAG,"No Library Item"); 
			return;
		}
		
		// The video file is the item's fileName inside its item path.
		String videoPath = this.ITEM.itemPath() + '/' + this.ITEM.fileName;
		
		this.openVideo(Uri.parse(videoPath));
    }
    
    
    private void openVideoFromNetwork(String URL) {
    	this.openVideo(Uri.parse(URL));
    }
    
    
    private void openVideo(Uri video) {
    	// The view comes from the layout set in onCreate, so setContentView must have run first.
    	VideoView videoView = (VideoView) findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        
    	mediaController.setAnchorView(videoView);        
       
    	videoView.setMediaController(mediaController);     
    	videoView.setVideoURI(video);
    	// Playback starts at once, without waiting for user input.
    	videoView.start(); 
    }
    
}
