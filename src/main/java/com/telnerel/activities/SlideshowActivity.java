/*
 * Shows a SlideshowView for the array ID in the extras, starting at the given slide index.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.appbuilder.ui.SlideshowView;

public class SlideshowActivity  extends Activity {
	protected static final String TAG = "SlideshowActivity";
	private TelnerelApplication APP;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.APP = (TelnerelApplication) getApplication();
		
		Intent I = getIntent();
		
		Bundle EX = I.getExtras();
		
		String arrayID = (String)EX.get("com.telnerel.slideshow.arrayid");
		
		// getInt returns 0 when the extra is absent, so the slideshow starts at the first slide.
		int slideIndex = EX.getInt("com.telnerel.slideshow.slideindex");
		
		SlideshowView SS = new SlideshowView(this.APP);
		
		setContentView(SS);
		
		// Loads only after the view is set as content.
		SS.loadArrayID(arrayID,slideIndex);
	}
	
	
	
}
