/*
 * Reads which PDF to show from the launching intent and hands it to whatever activity handles PDFs
 * through a view intent. It then closes itself at once, so it never stays on screen. An item ID
 * goes through the application's library manager to a file URI built from the item's folder and
 * file name.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.library.LibraryItem;

import java.io.File;

/**
 * Hands a PDF to the device's PDF viewer and finishes. The PDF is a network URL or the file of a
 * library item, given in the same kinds of extras as VideoPlayerActivity takes.
 */
public class PDFViewActivity extends Activity {

	protected static final String TAG = "PDFViewActivity";

    /**
     * Kept so that the library manager can be reached when only an item ID is given.
     */
    private TelnerelApplication APP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP = (TelnerelApplication) getApplication();

    	Intent I = getIntent();
    	// The URL wins over the library item ID; with neither, nothing opens.
    	String URL = (String)I.getExtras().get("com.telnerel.pdf.URL");
    	if (URL != null) {
    		this.openPDF(Uri.parse(URL));
    	}
    	else {
    		String itemID = (String)I.getExtras().get("com.telnerel.pdf.ItemID");
    		if (itemID != null) {
    			this.openPDFFromLibraryItem(itemID);
    		}
    	}
    	// Runs whether or not a viewer was started, so the activity finishes even when no PDF was
    	// named.
    	finish();
    }

    private void openPDFFromLibraryItem(String itemID) {
		LibraryItem ITEM = APP.libraryManager.getLibraryItem(itemID);
		if (ITEM == null) {
			Log.e(TAG,"No Library Item");
			return;
		}
		// For example, an item folder /x/pricelist with file name pricelist.pdf gives a file URI
		// for /x/pricelist/pricelist.pdf.
		this.openPDF(Uri.fromFile(new File(ITEM.itemPath() + '/' + ITEM.fileName)));
    }

    private void openPDF(Uri pdf) {
    	Intent viewer = new Intent(Intent.ACTION_VIEW);
    	viewer.setDataAndType(pdf, "application/pdf");
    	startActivity(viewer);
    }
}
