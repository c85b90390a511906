/*
 * Shows one positioned element of a page, built from its XML data. Images load at once, videos
 * play inline on tap, and other elements run a configured action when clicked. The element's
 * geometry and its optional state-visibility rules come from the data's attributes. An embedded
 * video lives only while its page is current: a nonzero page offset, or a call to clean, stops it
 * and resets the element so that a later tap plays it again.
 */
package com.norrorio.ui;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.telnerel.appbuilder.DocInfo;
import com.telnerel.data.XLib;
import com.telnerel.ui.WebImage;
import com.telnerel.util.Functions;
import com.norrorio.NorrorioLinkedItem;
import com.norrorio.NorrorioState;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class NorrorioElementView extends ViewGroup 
{
	protected static final String TAG = "NorrorioElementView";
	
	public int width = 0;
	public int height = 0;
	public int x = 0;
	public int y = 0;

	private String type = "";
	
	public String visMode = "";
	
	private Element elementData;
	private NorrorioPageView pageView;
	
	private boolean isVideoPlaying = false;
	
	public ArrayList<NorrorioState> stateList;
	
	private WebImage imageView;
	private VideoView videoView;
	private ProgressBar activityIndicator;
	
	public NorrorioElementView(NorrorioPageView pageView, Element data)
	{
		super(pageView.DocView.APP);
		
		this.elementData = data;
		this.pageView = pageView;
		
		this.type = data.getAttribute("type");
		
		// A missing or non-numeric attribute becomes 0 through getInt.
		x = getDataInt("x");
		y = getDataInt("y"); 
		width = getDataInt("width");
		height = getDataInt("height");
		
		if (type.equals("video"))
		{
			this.setBackgroundColor(Color.BLACK);
		}
		
		if (type.equals("image"))
		{
			imageView = new WebImage(pageView.DocView.APP);
			imageView.src = XLib.getNodeValue(data,"src");
			this.addView(imageView);
			imageView.load();
		}
		
		visMode = data.getAttribute("visibility");
		
		// The state list exists only for state visibility; other elements leave it null.
		if (visMode.equals("state"))
		{
			stateList = new ArrayList<NorrorioState>();
			
			Element states = XLib.getChildNode(data,"states");
			
			if (states != null)
			{
				ArrayList<Element> stateNodes = XLib.getChildNodes(states,"state");
				
				for (int a=0; a<stateNodes.size(); a++)
				{
					Element stateNode = stateNodes.get(a);
					
					NorrorioState state = new NorrorioState();
					
					state.stateName = stateNode.getAttribute("name");
					state.stateValue = stateNode.getAttribute("state");
					state.property = stateNode.getAttribute("property");
					state.visible = Functions.getBool(stateNode.getAttribute("vis"));
					
					stateList.add(state);
				}
			}
		}

		setOnClickListener(clickListener);
	}
	
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// The image and the video fill the element's frame.
		if (imageView != null) imageView.layout(0, 0, right - left, bottom - top);
		if (videoView != null) videoView.layout(0, 0, right - left, bottom - top);
		centerActivityIndicator();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			NorrorioElementView.this.Click();
		}
	};
	
	// ================== ACTIONS
	
	protected void Click()
	{
		runClickAction();
	}
	
	private void runClickAction()
	{
		// Video elements always play inline, and any action node they have is not consulted.
		if (type.equals("video"))
		{
			playEmbeddedVideo();
		}
		else
		{
			// Run the element's configured action
			Element action = XLib.getChildNode(elementData,"action");

			if (action != null)
			{
				// This local type shadows the element's type field and names the action.
				String type = action.getAttribute("type");
				
				if (type.equals("page"))
				{
					String pageNumber = action.getAttribute("pagenumber");
					// A missing or invalid number gives 0, so the index becomes -1, which
					// turnToPageIndex clamps to 0 in both layouts.
					int p = Functions.getInt(pageNumber,0);
					// Page numbers count from 1, page indexes from 0.
					pageView.DocView.turnToPageIndex(p - 1);
				}
				
				else if (type.equals("website"))
				{
					pageView.DocView.APP.startWebViewActivity(action.getAttribute("src"));
				}
				
				else if (type.equals("video"))
				{
					String linkid = action.getAttribute("linkid");
					String linkSrc = action.getAttribute("src");
					
					// A blank or unknown link id does nothing.
					if (Functions.isNotBlank(linkid))
					{
						NorrorioLinkedItem linkedItem = pageView.DocView.linkedItems.get(linkid);
						
						if (linkedItem != null)
						{
							// Preloaded items play from their local file, while others stream from
							// the link's src property.
							if (linkedItem.isPreload)
							{
								DocInfo info = new DocInfo();
								info.docType = "video";
								info.filePath = linkedItem.filePath;
								
								DocInfo.openDocument(pageView.DocView.APP,info);
							}
							else
							{
								String src = linkedItem.getProperty("src");
								pageView.DocView.APP.OpenVideoPlayer(src);
							}
						}
					}
				}
				
				else if (type.equals("property"))
				{
					// Set the named state on the page
					String objectid = action.getAttribute("objectid");
					String name = action.getAttribute("property");
					String value = action.getAttribute("value");
					
					// Only the state target is handled; other object ids are ignored.
					if (objectid.equals("state"))
					{
						pageView.setStateName(name,value);
					}
				}
			}
		}
	}
	
	private void playEmbeddedVideo()
	{
		// Repeated taps during playback are ignored until clean resets the flag.
		if (isVideoPlaying == false)
		{
			String src = XLib.getNodeValue(elementData,"src");
			
			isVideoPlaying = true;
			setActivityIndicator(true);
			
			// Added under the indicator, which stays until the video is prepared.
			videoView = new VideoView(pageView.DocView.APP);
			this.addView(videoView, 0);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				public void onPrepared(MediaPlayer player)
				{
					// The indicator hides once the player is prepared.
					setActivityIndicator(false);
				}
			});
			videoView.setVideoURI(Uri.parse(src));
			videoView.start();
			
			// The document lays out its pages only when its size changes, so the new views are
			// placed here.
			onLayout(false, getLeft(), getTop(), getRight(), getBottom());
		}
	}
	
	private void setActivityIndicator(boolean visible)
	{
		// The indicator is created on first show and reused afterward; hiding it uses GONE, so it
		// takes no space.
		if (visible && activityIndicator == null)
		{
			activityIndicator = new ProgressBar(pageView.DocView.APP);
			this.addView(activityIndicator);
		}
		if (activityIndicator != null) activityIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void centerActivityIndicator()
	{
		if (activityIndicator != null)
		{
			activityIndicator.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int w = activityIndicator.getMeasuredWidth();
			int h = activityIndicator.getMeasuredHeight();
			// The indicator is centered in the element: a 400 by 300 element with a 48 by 48
			// indicator places it at 176,126.
			int l = (getWidth() - w) / 2;
			int t = (getHeight() - h) / 2;
			activityIndicator.layout(l, t, l + w, t + h);
		}
	}
	
	/**
	 * The video stops once its page is no longer the current one.
	 */
	public void setPageOffset(int offset)
	{
		// Any nonzero offset, on either side of the current page, stops playback through clean.
		if (offset != 0) clean();
	}
	
	// ================== DATA ACCESSORS
	
	private int getDataInt(String key)
	{
		return Functions.getInt(elementData.getAttribute(key),0);
	}
	
	// ================== CLEANUP
	
	/**
	 * Stops the video, so a later tap plays it again.
	 */
	public void clean()
	{
		if (videoView != null)
		{
			videoView.stopPlayback();
			// Removing the view and dropping the reference lets the next tap build a fresh player.
			this.removeView(videoView);
			videoView = null;
		}
		setActivityIndicator(false);
		isVideoPlaying = false;
	}
}
