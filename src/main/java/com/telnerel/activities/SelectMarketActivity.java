/*
 * Hosts a SelectMarketView and registers it on the application object while the activity exists.
 * onStart and onStop start and stop the view. A load dialog can be shown and closed by other code.
 * Back is ignored.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.landing.SelectMarketView;

public class SelectMarketActivity extends Activity {
	private TelnerelApplication APP;
	protected static final String TAG = "SelectMarketActivity";
	private SelectMarketView MarketView;
	private ProgressDialog loadDialog = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP = (TelnerelApplication)getApplication();
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        MarketView = new SelectMarketView(APP,this);
        // Registered here and cleared in onDestroy, so other code can reach the live view through
        // the application object.
        APP.selectMarketView = MarketView;
        setContentView(MarketView);
        
	}
	
	public void showLoadDialog() {
		// Creates the dialog only if none exists, so repeat calls show at most one.
		if (loadDialog == null) {
			loadDialog = new ProgressDialog(this);
			loadDialog.setMessage("Loading...");
			loadDialog.setCancelable(false);
			loadDialog.show();
		}
	}
	
	public void closeLoadDialog() {
		if (loadDialog != null) { loadDialog.dismiss(); }
		loadDialog = null;
	}
	
	
	// ---------------------------------------------------------------------
	//                    Activity Lifecycle Methods
	// ---------------------------------------------------------------------
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with stopView in onStop.
		MarketView.startView();
	}
	
	
	@Override
	public void onStop() {
		// A dialog still showing is closed when the activity stops.
		this.closeLoadDialog();
		
		MarketView.stopView();
		super.onStop();
	}

	
    @Override
    public void onDestroy() {
    	// Unset 'selectMarketView' in APP
    	APP.selectMarketView = null;
    	APP = null;
    	super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	// do nothing.  Disable ability to go back to Root Activity.
    }	
	
}
