/*
 * Shows a screen as a vertical stack of toolbar and table views built from screen data. loadScreen
 * and reload put up a loading label and ask ScreenInfo to fetch data under a call ID.
 * onScreenResult then finds the layout element and replaces the children with one view per
 * recognised child, in document order. The same TableView and ToolbarView objects are reused
 * across loads, so their state carries over while their data is replaced.
 */
package com.telnerel.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.ActionInfo;
import com.telnerel.data.DataServiceResult;
import com.telnerel.data.ScreenDelegate;
import com.telnerel.data.ScreenInfo;
import com.telnerel.data.XLib;
import com.telnerel.table.TableView;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class FlexView extends LinearLayout implements ScreenDelegate {

	
	private TelnerelApplication app;
	private TableView tableView = null;
	private ToolbarView toolbarView = null;
	public ScreenInfo screen;
	private LoadingScreen loadingScreen;
	
	private static final String TAG = "FlexView";

	/*
	 * FlexView - Provides a flexible layout control to manage display of toolbars and tables
	 * 
	 */
	public FlexView(Activity activity, TelnerelApplication app, Element element) {

		this(activity, app);
		
		this.screen.setModuleID(element.getAttribute("module"));
		
		String screencode = element.getAttribute("screencode");
		String screenparams = element.getAttribute("screenparams");
		
		// Without a screencode, no load starts and the loading label stays until loadScreen is
		// called.
		if(!screencode.equals("")) {
			
			this.loadScreen(screencode,screenparams);
			
		}
		

	}

	public FlexView(Activity activity, TelnerelApplication app) {
		
		super(activity);

		this.app = app;
		
		this.screen = new ScreenInfo(this,activity,app);
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		this.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		
		this.loadingScreen = new LoadingScreen(app);
		
		this.addView(loadingScreen);

	}
	
	public void loadScreen(String screenCode,Object params) {
		
		this.showLoadingScreen();
		
		this.screen.load(screenCode,params,"loadscreen");
		
	}

	public void reload() {
	
		this.showLoadingScreen();
		
		this.screen.reLoad("reload");
	
	}
	
	
	@Override
	public void onScreenResult(DataServiceResult result) {
		
		// Both call IDs go to the same handler; results with other IDs are ignored.
		if(result.callID.equals("loadscreen")) {
			this.loadScreenResult(result);
		}
		else if(result.callID.equals("reload")) {
			this.loadScreenResult(result);
		}
		
	}
	
	@Override
	public void onScreenError(DataServiceResult result) {
	}
	
	
	private void loadScreenResult(DataServiceResult result) {
		
		Element screenData = XLib.getChildNode(result.root, "screen");
		
		if(screenData == null) {
			Log.d(TAG, "screen node not found");
		}
		else {

			this.setScreenData(screenData);
			
		}
		
	}
	
	private void setScreenData(Element data) {
		
		data.getAttribute("title");
		
		Element layout = XLib.getChildNode(data, "layout");

		this.setLayoutData(layout);
		
	}
	
	private void setLayoutData(Element data) {
		
		// With no layout element, the loading label is left showing.
		if(data == null) {
			Log.d(TAG, "layout node not found");
			return;
		}
		
		// Views are collected first and the old children removed only afterwards, so an exception
		// while building leaves the current children in place. Unrecognised elements add nothing.
		ArrayList<View> views = new ArrayList<View>();
		
		for(Element node : XLib.getChildNodes(data)) {
			
			String nodeName = node.getNodeName();
			View childView = this.getChildView(nodeName, node);
			if(childView != null) {
				views.add(childView);
			}
			
		}
		
		this.removeAllViews();
		
		for(View view : views) {
			this.addView(view);
		}
		
	}
	
	private View getChildView(String viewName, Element child) {
		
		if(viewName.equals("tableview")) {
			return this.getTableView(child);
		}
		else if(viewName.equals("toolbar")) {
			return this.getToolbar(child);
		}
		
		return null;
		
	}
	
	private View getTableView(Element data) {
		
		// create a new tableView or reuse existing tableView
		
		TableView view = this.tableView;
		
		// Created once and kept, so later loads only call setTableData on the same view.
		if(view == null) {
			view = new TableView(this.screen);
			tableView = view;
		}
		
		view.setTableData(data);
		
		return view;
	}
	
	private View getToolbar(Element data) {
		
		// create a new toolbarView or reuse existing toolbarView
		
		ToolbarView view = this.toolbarView;
		
		if(view == null) {
			view = new ToolbarView(this.screen);
			toolbarView = view;
			// parentFlexView is set only when the toolbar is created; reuse keeps the existing
			// link.
			view.parentFlexView = this;
		}
		
		view.setData(data);
		
		return view;
	}
	
	// API
	
	public boolean runAction(ActionInfo info) {
		
		// Only tableview.reload is handled; any other action returns false and nothing changes.
		if(info.action.equals("tableview.reload")) {
			this.reload();
			return true;
		}
		
		return false;
		
	}

	private void showLoadingScreen() {
		
		// Removing all children first is needed because the one loadingScreen instance can have
		// only one parent; adding it while still attached would throw.
		this.removeAllViews();
		this.addView(loadingScreen);
		
	}
	
	
	private static class LoadingScreen extends RelativeLayout {
		
		public LoadingScreen(TelnerelApplication app) {
			
			super(app);
			
			this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			this.setGravity(Gravity.CENTER);
			
			TextView messageLabel = new TextView(app);
			messageLabel.setText("Loading...");
			messageLabel.setTypeface(Typeface.DEFAULT_BOLD);
			// Black at alpha 0x33, about 20% opacity, so the label shows as faint grey.
			messageLabel.setTextColor(0x33000000);
			messageLabel.setTextSize(20);
			
			this.addView(messageLabel);
			
		}
		
	}


	public void viewDidAppear() {
		
		if(this.screen.needsReload) {
			// The flag is cleared before reloading, so each request to reload triggers a single
			// reload.
			this.screen.needsReload = false;
			this.reload();
		}
		
	}
	
}
