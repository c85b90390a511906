package com.telnerel.appbuilder.ui;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.DataServiceDelegate;
import com.telnerel.data.DataServiceResult;
import com.telnerel.data.XLib;
import com.telnerel.presenter.R;

import org.w3c.dom.Element;

/**
 * FeedView can be used to view an external webpage
 */
public class FeedView extends RelativeLayout implements DataServiceDelegate
{
	protected static final String TAG = "FeedView";	

	protected TelnerelApplication APP = null;
	
	private WebView WEBVIEW;	
	private RelativeLayout LAYOUT;	

	
	public FeedView(TelnerelApplication APP, Element data)
	{
		super(APP);		
		this.APP = APP;

		this.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));

		// Encoded ampersands are decoded, so "a?x=1&amp;y=2" becomes "a?x=1&y=2".
		String FeedPage = XLib.getNodeValue(data, "url").replaceAll("&amp;", "&");
		
		LayoutInflater LI = LayoutInflater.from(APP);
		// Inflated without attaching and then added by hand; the findViewById calls below find the
		// buttons because the layout is already a child of this view.
		LAYOUT = (RelativeLayout)LI.inflate(R.layout.feedview, this, false);				
		this.addView(LAYOUT);
		
		ImageView backButton = (ImageView)this.findViewById(R.id.FeedViewBackButton);
		backButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				GoBack();
			}
		});
		
		ImageView refreshButton = (ImageView)this.findViewById(R.id.FeedViewRefreshButton);
		refreshButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Refresh();
			}
		});
	
		WEBVIEW = new WebView(APP);
		WebSettings  WS = WEBVIEW.getSettings();
		WS.setJavaScriptEnabled(true);
		WS.setAllowFileAccess(true);
		WEBVIEW.setWebViewClient(new FeedWebViewClient());
		
	    WEBVIEW.loadUrl(FeedPage);
	    
	    this.addView(WEBVIEW);
	}

	
	protected void GoBack()
	{
		WEBVIEW.goBack();
	}
	
	
	protected void Refresh()
	{
		WEBVIEW.reload();
	}
	
	
    @Override
	public void onLayout(boolean changed, int L, int T, int R, int B)
	{		
    	// These sizes are pixels, not dips: in an 800-pixel-high view the toolbar spans 0–41 and
    	// the WebView 41–800.
    	LAYOUT.layout(0, 0, R - L, 41);
    	WEBVIEW.layout(0, 41, R - L, B - T);
	}


	public void onDataServiceResult(DataServiceResult DSR)
	{
		if (DSR.ok)
		{
			if (DSR.callID.equals("loadfeed"))
			{
				
			}							
		}
	}

	
	private class FeedWebViewClient extends WebViewClient
	{
	
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
		}
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean HANDLED = false;
			
			if (url.length() > 17 && url.substring(0, 17).toLowerCase().equals("androidbrowser://"))
			{
				String activityURL = url.substring(17);
				APP.OpenActivityURL(activityURL);
				HANDLED = true;
			}
			
			// Returning false lets the WebView load every other URL itself.
			return HANDLED;
		}
	}


	public class chromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
	{
		private WebView wv;
		private FrameLayout mCustomViewContainer;
		private WebChromeClient.CustomViewCallback mCustomViewCallback;
		private LinearLayout mContentView;
		private VideoView mVideoView;
		FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	         
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{ 
			
		}

	
		@Override
		public void onHideCustomView()
		{   
			// Nothing to undo when no video is showing.
			if (mVideoView == null)	{ return; }

			mVideoView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mVideoView);
			mVideoView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomViewCallback.onCustomViewHidden();
			mContentView.setVisibility(View.VISIBLE);
		}

		
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			mp.stop();
			mCustomViewContainer.setVisibility(View.GONE);
			// onHideCustomView then removes the video, notifies the callback and shows the content
			// view again.
			onHideCustomView(); 
		}
	
	
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{ 
			// Returning true marks the error as handled, so the MediaPlayer does not go on to call
			// onCompletion.
			return true; 
		}

	}
}
