/*
 * Builds the main tab screen from the application's tab XML. Each tab element becomes a tab in a
 * TelnerelTabHost, which also acts as the content factory for every tab. When there are more tabs
 * than maxDisplayedTabs, the overflow goes behind an extra "More" tab. Style, lines and an
 * optional web background image come from the theme configuration. FlexViews directly inside the
 * current tab view are notified when the activity resumes or a tab changes. They are reloaded when
 * a child activity returns the "reload" action.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.XLib;
import com.telnerel.presenter.R;
import com.telnerel.theme.TabViewStyle;
import com.telnerel.ui.TelnerelTabHost;
import com.telnerel.ui.FlexView;
import com.telnerel.ui.TabIcon;
import com.telnerel.ui.TabIconDrawable;
import com.telnerel.ui.WebImage;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TabViewActivity extends TabActivity {
	
	protected static final String TAG = "TabViewActivity";

	public TelnerelApplication APP;
	private WebImage backgroundImage;
	private TelnerelTabHost tabHost;
	/**
	 * Counts every tab element in the XML, including any without a visible tab.
	 */
	public int tabCount = 0;
	/**
	 * Starts as "tab0" when there is at least one tab; onTabChanged keeps it current.
	 */
	private String currentTabID = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP = (TelnerelApplication) getApplication();
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    	setContentView(R.layout.tabview);
    	// R.layout.tabview must declare a TelnerelTabHost as its tab host, or this cast fails.
    	tabHost = (TelnerelTabHost) this.getTabHost();
    	// The host receives the application and this activity before any tabs are added.
    	tabHost.APP = this.APP;
    	tabHost.ACTIVITY = this;

        LinearLayout LLV = (LinearLayout)this.findViewById(R.id.tabLinearLayout);
        RelativeLayout BGV = (RelativeLayout)this.findViewById(R.id.tabBackgroundView);

        BGV.setBackgroundColor(this.APP.themeConfig.backgroundColor);

        // A background image is made only for a non-empty source. It loads in onStart and unloads
        // in onStop.
        if (!"".equals(this.APP.themeConfig.backgroundSRC)) {
        	backgroundImage = new WebImage(APP);
            BGV.addView(backgroundImage);
            backgroundImage.src = this.APP.themeConfig.backgroundSRC;
            backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);            
        }
        
    	//----------------------------
    	// Load TabView from tab view XML data
    	//----------------------------
        
        if (this.APP.tabViewData != null) {
        	// The TabViewStyle is chosen by the "style" attribute of the tab view element.
        	TabViewStyle STYLE = (TabViewStyle)APP.themeConfig.getStyle(TabViewStyle.TYPENAME,this.APP.tabViewData.getAttribute("style"));
	        
        	TabWidget TW = this.getTabWidget();
	        TW.setBackgroundColor(STYLE.backgroundColor);
	        
	        if (STYLE.hasTopLine) {
	        	View lineView = this.findViewById(R.id.tabTopLine);
	        	int linePX = APP.getPixels(STYLE.topLineHeight);
	        	// Rounds a zero pixel height up to 1, so a configured top line stays visible.
	        	if (linePX == 0) linePX = 1;
	        	lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, linePX));
	        	lineView.setBackgroundColor(STYLE.topLineColor);
		        lineView.setVisibility(View.VISIBLE);
	        }
	        
	        if (STYLE.hasBottomLine) {
	        	View lineView = new View(this.APP);
	        	lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, APP.getPixels(STYLE.bottomLineHeight)));
	        	lineView.setBackgroundColor(STYLE.bottomLineColor);
	        	LLV.addView(lineView);
	        }
	        
	        NodeList TNL = this.APP.tabViewData.getElementsByTagName("tab");
	        tabCount = TNL.getLength();  
	        for (int i=0; i < tabCount; i++) {
	        	Element TX = (Element)TNL.item(i);
	        	
	        	String TID = "tab" + i;
	        	if (i == 0) currentTabID = TID;
	        	// Every tab element is stored in tabData under "tab" plus its index, including
	        	// those that get no TabSpec below.
	        	tabHost.tabData.put(TID,TX);
	        	
	        	// When tabs overflow, the last visible slot is kept for the "More" tab
	        	if ((tabCount <= tabHost.maxDisplayedTabs) || (i < (tabHost.maxDisplayedTabs - 1))) {
		        	TabHost.TabSpec ts = tabHost.newTabSpec(TID);

		        	Element IX = XLib.getChildNode(TX,"icon");

		        	// The built-in style uses a TabIconDrawable with the label. Otherwise a
		        	// TabIcon view built from the style, icon element and label is the whole
		        	// indicator.
		        	if (STYLE.useBuiltInStyle) {
		            	TabIconDrawable Icon = new TabIconDrawable(this.APP);
		            	if (IX != null) Icon.loadXML(IX);
		                ts.setIndicator(TX.getAttribute("label"),Icon);
		        	}
		        	else {
		        		TabIcon TI = new TabIcon(this.APP,STYLE,IX,TX.getAttribute("label"));
		        		ts.setIndicator(TI);
		        	}
		            
		            // Passing the host here means TelnerelTabHost serves as the TabContentFactory
		            // that creates each tab's content.
		            ts.setContent(tabHost);
		            tabHost.addTab(ts);

	        	}
	        }
	        

	        
	        // Added after the regular tabs, so it occupies the last slot.
	        if (tabCount > tabHost.maxDisplayedTabs) {
	        	TabHost.TabSpec ts = tabHost.newTabSpec("more");
	        	TabIconDrawable Icon = new TabIconDrawable(this.APP);
	        	Icon.setDefaultImage("https://admin.example/ni/apps/i/android/icons/tb/32/gray999/more.png", "");
	        	Icon.setSelectedImage("https://admin.example/ni/apps/i/android/icons/tb/32/white/more.png", "");
	        	Icon.load();
	            ts.setIndicator("More",Icon);
	        	ts.setContent(tabHost);
	        	tabHost.addTab(ts);	        		        	
	        }

	        
	        // Set current tab to the first tab.		
	        if (tabCount > 0) this.tabHost.setCurrentTab(0);
	        
        }
        		
    }
    
    
    /**
     * Public so other code holding this activity can close it.
     */
    public void FinishMe() {
    	this.finish();
    }

    private void clean() {
    	if (backgroundImage != null) {
			backgroundImage.unload();
			backgroundImage = null;
		}
    	// Nulling tabHost means getCurrentFlexViews must not run after onDestroy.
    	if (tabHost != null) {
    		tabHost.clean();
    		tabHost = null;
    	}
    }
	
    
    @Override
    public void onStart() {
        super.onStart();
        if (backgroundImage != null) backgroundImage.load();
        
    }
	
    
    @Override
    public void onStop() {
    	// Paired with the load in onStart, so the image is held only while the activity is
    	// visible.
    	if (backgroundImage != null) backgroundImage.unload();
    	super.onStop();
    }
    
	
    @Override
    public void onDestroy() {
    	clean();
        super.onDestroy();
    }
    
    
    // ----------------------------------
    // onNewIntent
    // ----------------------------------
    
    @Override
    public void onNewIntent(Intent intent) {
    	// Only the "send.alert" action is handled. It shows the supplied message in a dialog that
    	// only its OK button closes.
    	Bundle extras = intent.getExtras();
    	
    	if (extras == null) {
    		Log.d(TAG,"no extras");
    	} else {

    	    String SCA = (String)extras.get("com.soundconcepts.mytools.action");

    	    if ("send.alert".equals(SCA)) {
    	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    	builder.setTitle("");
    	    	builder.setMessage((String)extras.get("com.soundconcepts.mytools.message"));
    	    	builder.setCancelable(false);
    	    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    	    		{ @Override public void onClick(DialogInterface dialog, int id) {} });
    	    	AlertDialog alert = builder.create();
    	    	alert.show();
    	    } 

    	}
    }
    
    
	/**
	 * As in FlexViewActivity: only a child that returns RESULT_OK with action "reload" reloads the
	 * current tab's FlexViews.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Bundle EX = (intent == null) ? null : intent.getExtras();
		if (resultCode == Activity.RESULT_OK && EX != null && "reload".equals(EX.get("com.telnerel.screen.action"))) {
			for (FlexView FLV : getCurrentFlexViews()) FLV.reload();
		}
	}
	

	/**
	 * Notifications go out on every call, even when the tab ID equals the current one.
	 */
	public void onTabChanged(String tabID) {
		sendViewDidAppearNotifications();
		if (!tabID.equals(this.currentTabID)) {
			this.currentTabID = tabID;
		}
	}
	
	
	@Override
	public void onBackPressed( ) {
		// do nothing. Disable ability to move back to root activity.
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Covers returning to this activity; onTabChanged covers switching tabs.
		this.sendViewDidAppearNotifications();
	}
	
	
	public void sendViewDidAppearNotifications() {
		for (FlexView FLV : getCurrentFlexViews()) FLV.viewDidAppear();
	}
	
	
	/**
	 * Only direct FlexView children of the current tab view count, and there are none unless that
	 * view is a ViewGroup. Needs tabHost, which clean() nulls.
	 */
	private ArrayList<FlexView> getCurrentFlexViews() {
		ArrayList<FlexView> flexViews = new ArrayList<FlexView>();
	   	View V = this.tabHost.getCurrentView();
	   	if (V != null) {
		   	if (V instanceof ViewGroup) {
		   		ViewGroup VG = (ViewGroup)V;
		   		for (int i=0; i < VG.getChildCount(); i++) {
		   			V = VG.getChildAt(i);
		   			if (V instanceof FlexView) {
		   				flexViews.add((FlexView)V);
		   			}
		   		}
		   	}
	   	}
	   	return flexViews;
	}
	
}
