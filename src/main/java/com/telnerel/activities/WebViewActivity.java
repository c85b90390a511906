/*
 * Shows the URL from the intent extras in a WebView with JavaScript enabled.
 */
package com.telnerel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.presenter.R;

public class WebViewActivity extends Activity {

	protected static final String TAG = "WebViewActivity";
    
    private TelnerelApplication APP;
    private WebView webView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP = (TelnerelApplication) getApplication();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent I = getIntent();
        // Expects the launching intent to carry extras with this URL.
        String URL = (String)I.getExtras().get("com.telnerel.webview.URL");
        
    	setContentView(R.layout.webview);
    	this.webView = (WebView) findViewById(R.id.WebView);
    	
    	// Enabled before loadUrl, so scripts run from the first page.
    	this.webView.getSettings().setJavaScriptEnabled(true);
    	
    	this.webView.loadUrl(URL);
    	

    }
    
}
