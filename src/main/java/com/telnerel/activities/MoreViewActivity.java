/*
 * Shows a screen built by ScreenBuilder from an XML Element that the application holds as a
 * temporary variable. The intent only carries that variable's ID.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.appbuilder.ScreenBuilder;

import org.w3c.dom.Element;

public class MoreViewActivity extends Activity {
	
	protected static final String TAG = "MoreViewActivity";
	
	private TelnerelApplication APP;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        APP = (TelnerelApplication)getApplication();
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent I = getIntent();
        
        // The Element is not in the intent itself. Only the ID of the application temp var that
        // holds it is passed.
        String TempID =  (String)I.getExtras().get("com.telnerel.moretabs.tempvar.id");
        
        Element E = (Element)APP.getTempVar(TempID);
        
        View V = ScreenBuilder.getComponent(this,APP,E);
               
		// If setting the built view throws, the exception message is shown in a plain TextView
		// instead.
		try 
			{ setContentView(V); } 
		catch (Exception e) {
			e.printStackTrace();
			String message = e.getMessage();
			
			TextView TV = new TextView(APP);
			TV.setText(message);
			setContentView(TV);
		}
        
        
	}
    
    
    
}
