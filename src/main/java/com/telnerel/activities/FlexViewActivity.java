/*
 * Shows one full-screen FlexView whose screen is described by an Input passed in the launching
 * intent. The static open() method serializes that Input into the extra, and onCreate reads it
 * back to set the module ID and load the screen. A child activity that returns RESULT_OK with the
 * action "reload" makes this activity reload its FlexView.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.ActionInfo;
import com.telnerel.data.Module;
import com.telnerel.data.ParamList;
import com.telnerel.ui.FlexView;
import com.telnerel.util.Functions;

import java.io.Serializable;

/**
 * Full-screen activity hosting one FlexView. The screen to show arrives as a serialized Input
 * under the "com.telnerel.flexviewactivity.input" extra.
 */
public class FlexViewActivity extends Activity {
	protected static final String TAG = "FlexViewActivity";
	
	/**
	 * Created in onCreate before the input is read, so initWithInput and onActivityResult can use
	 * it.
	 */
	private FlexView flexView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"FlexViewActivity.onCreate");
        
        TelnerelApplication APP = (TelnerelApplication)getApplication();
        
        // Must come before setContentView below, because Android refuses window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent I = getIntent();
        Bundle Extras = I.getExtras();
        
        flexView = new FlexView(this,APP);
        setContentView(flexView);
        
        // Expects the launching intent to carry extras; open() always adds this one. The value is
        // the Serializable Input that open() stored.
        Input input = (Input)Extras.get("com.telnerel.flexviewactivity.input");
        
        //----------------------------
        // initialize displayed screen
        //----------------------------
        
        if (input != null) this.initWithInput(input);
        
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	
        // Each check must pass before the reload runs; any other result code or action is ignored.
        if (resultCode == Activity.RESULT_OK) {
        	if (intent != null) {
        		Bundle EX = intent.getExtras();
        		if (EX != null) {
        			
        			String resultAction = (String)EX.get("com.telnerel.screen.action");
        			if (Functions.isBlank(resultAction)) {}
        			
        			if ("reload".equals(resultAction)) {
        				this.flexView.reload();        				
        			}
        			
        		}
        	}
        }
        
        
    }
	
	@Override
    public void onStart() {
	    Log.d(TAG,"onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
	    Log.d(TAG,"onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
	    Log.d(TAG,"onPause");
        super.onPause();
    }

    @Override
    public void onRestart() {
	    Log.d(TAG,"onRestart");
        super.onRestart();
    }

    @Override
    public void onDestroy() {
	    Log.d(TAG,"onDestroy");
	    super.onDestroy();
    }
    
    @Override
    public void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();
        
    }
        
    // #############################
    // initWithInput method	
    // #############################


	private void initWithInput(Input input) {
		// The module ID goes onto the screen before loadScreen runs with the screen code and
		// parameters.
		flexView.screen.setModuleID(input.moduleID);
		flexView.loadScreen(input.screenCode,input.params);
	}
	

	/**
	 * Serializable so it can travel as an intent extra. params starts as an empty ParamList, so
	 * the constructors can add to it.
	 */
	public static class Input implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public String moduleID;
		public String screenCode;
		public ParamList params = new ParamList();
		
		public Input() {}
		
		
		public Input(ActionInfo action) {
			this.moduleID = action.moduleID;
			this.screenCode = action.screenCode;
			this.params.addParams(action.screenParams);
		}
		
		
		/**
		 * A null or empty module ID from the action falls back to the parent module's ID. For
		 * example, an action with moduleID "" becomes parentModule.ID. parentModule is only read
		 * in that case.
		 */
		public Input(ActionInfo action, Module parentModule) {
			this(action);
			if (this.moduleID == null) 
				this.moduleID = parentModule.ID;
			else if ("".equals(this.moduleID)) 
				this.moduleID = parentModule.ID;
				
		}
		
		
	}


	// #############################
	// Open Method
	// #############################

	
	public static void open(Activity openingActivity, Input input) {
		
		Intent I = new Intent(openingActivity,FlexViewActivity.class);
		
		I.putExtra("com.telnerel.flexviewactivity.input", input );
		
		// Launches for a result with request code 999, so the reload reply returns to
		// openingActivity's onActivityResult.
		openingActivity.startActivityForResult(I, 999);
		
	}


}
