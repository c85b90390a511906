/*
 * Opens a document in a NorrorioDocumentView hosted in a FrameLayout. The source is either a
 * library item or a document path taken from the intent extras. The view receives this activity as
 * its ViewDelegate and calls onFinishLoading, which dismisses the loading dialog shown for path
 * loads. onDestroy dismisses any remaining dialog and cleans the view.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.library.LibraryItem;
import com.telnerel.util.ViewDelegate;
import com.norrorio.ui.NorrorioDocumentView;

public class NorrorioDocumentActivity extends Activity implements ViewDelegate {
	protected static final String TAG = "NorrorioDocumentActivity";
	private TelnerelApplication APP;
	private LibraryItem ITEM;
	
	private FrameLayout RootView = null;
	private ProgressDialog mDialog = null;
	private NorrorioDocumentView NorrorioDocView = null;
	
	private String DocPath = "";
	private String ItemID = "";
	/**
	 * Guards openDocument so a document is opened at most once until clean() resets it.
	 */
	private Boolean isLoaded = false;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.APP = (TelnerelApplication) getApplication();
		
		Intent I = getIntent();
		
		this.DocPath = (String) I.getExtras().get("com.telnerel.zipadiviewer.docpath");
		this.ItemID = (String) I.getExtras().get("com.telnerel.zipadiviewer.ItemID");
		
		this.openDocument();

	}

	private void openDocument() {
		if (!this.isLoaded) {
			this.isLoaded = true;
			// An item ID takes precedence over a path. Only the path case shows the loading
			// dialog.
			if (this.ItemID != null) {
				this.openDocFromLibraryItem(this.ItemID);
			} 
			else if (this.DocPath != null) {
				this.ShowLoadingDialog();
				this.openDocFromNetwork(this.DocPath);
			}
		}
	}
	
	private void openDocFromLibraryItem(String itemID) {
		this.ITEM = APP.libraryManager.getLibraryItem(itemID);
		// A library item's document is its item path plus "/document.xml".
		String docPath = this.ITEM.itemPath() + '/' + "document.xml";
		
		String ViewKey = "ZDV:" + docPath;
		
        this.RootView = new FrameLayout(this.APP);
    	this.NorrorioDocView = new NorrorioDocumentView(this.APP,this);
    	// Any entry saved under "ZDV:" plus the path is dropped before the new view loads.
    	if (this.APP.SavedViews.containsKey(ViewKey)) {
    		this.APP.SavedViews.remove(ViewKey);
    	}
    	
        this.RootView.addView(this.NorrorioDocView);
        
		this.setContentView(this.RootView);		
		
		this.NorrorioDocView.loadLibraryItem(this.ITEM);		
	}
	
	private void openDocFromNetwork(String docPath) {
		String ViewKey = "ZDV:" + docPath;
		
        this.RootView = new FrameLayout(this.APP);
    	this.NorrorioDocView = new NorrorioDocumentView(this.APP,this);
    	if (this.APP.SavedViews.containsKey(ViewKey)) {
    		this.APP.SavedViews.remove(ViewKey);
    	}
    	
        this.RootView.addView(this.NorrorioDocView);
        
		this.setContentView(this.RootView);		
		
		this.NorrorioDocView.loadDocumentPath(docPath);		
	}
	
	private void ShowLoadingDialog() {
		this.mDialog = new ProgressDialog(this);
		this.mDialog.setMessage("Loading...");
		// The dialog cannot be dismissed by the user; only onFinishLoading closes it.
		this.mDialog.setCancelable(false);
		this.mDialog.show();		
	}

	@Override
	public void onFinishLoading() {
		// Nulling mDialog makes repeat calls, including the one from onDestroy, do nothing.
		if (this.mDialog != null) {
			this.mDialog.dismiss();
			this.mDialog = null;
		}
		
	}
	
    @Override
    public void onDestroy() {
    	// A document still loading has its dialog showing; it goes with the activity.
    	this.onFinishLoading();
    	this.clean();
        super.onDestroy();
    }

    private void clean() {
    	if (this.NorrorioDocView  !=  null) {
    		this.NorrorioDocView.clean();
    		this.NorrorioDocView = null;
    		// Resetting isLoaded lets openDocument run again on this instance.
    		this.isLoaded = false;
    	}
    }
    
}
