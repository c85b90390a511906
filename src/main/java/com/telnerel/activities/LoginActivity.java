/*
 * Shows a full-screen, untitled LoginView built from the application object and this activity.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.appbuilder.ui.LoginView;

public class LoginActivity extends Activity {
	protected static final String TAG = "LoginActivity";
	private TelnerelApplication APP;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        APP = (TelnerelApplication)getApplication();
        
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        LoginView LV = new LoginView(APP,this);
        setContentView(LV);
        
        
	}
    
}
