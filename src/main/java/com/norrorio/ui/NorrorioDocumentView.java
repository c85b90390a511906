/*
 * Hosts a paged document inside a horizontal scroll view and builds its page and screen views from
 * XML. The XML comes either from a local library item's document.xml or from an asynchronous
 * data-service call, and both paths end in InitXML. Each page belongs to one single-layout screen
 * and, when spreads are enabled, also to one spread screen; onLayout chooses which screen list
 * fills the scroll content based on orientation. setLeftPageIndex keeps leftPageIndex and
 * screenIndex in step, and updateScreenOffsets gives every screen its distance from the current
 * one. Linked items marked for preload download one at a time while a preload view shows progress,
 * and that view is removed once none remain.
 */
package com.norrorio.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.RelativeLayout;

import com.telnerel.activities.NorrorioDocumentActivity;
import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.DataService;
import com.telnerel.data.DataServiceDelegate;
import com.telnerel.data.DataServiceResult;
import com.telnerel.data.XLib;
import com.telnerel.library.LibraryItem;
import com.telnerel.util.Functions;
import com.telnerel.util.ViewDelegate;
import com.norrorio.NorrorioLinkedItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class NorrorioDocumentView extends RelativeLayout implements DataServiceDelegate
{
	protected static final String TAG = "NorrorioDocumentView";

	public TelnerelApplication APP;
	
	public ArrayList<NorrorioPageView> pages;

	/**
	 * There are two screen lists over the same pages: singleScreens holds one screen per page, and
	 * spreadScreens stays empty unless useSpreads was set when InitXML ran.
	 */
	public ArrayList<NorrorioScreenView> singleScreens;
	public ArrayList<NorrorioScreenView> spreadScreens;
	
	private ScrollContentView contentView;
	private NorrorioScrollView scrollView;
	
	public int viewWidth = 0;
	public int viewHeight = 0;

	public int pageWidth = 0;
	public int pageHeight = 0;
	
	/**
	 * leftPageIndex is a page index, while screenIndex indexes whichever screen list is active; in
	 * single layout the two are equal.
	 */
	public int leftPageIndex = 0;
	public int screenIndex = 0;
	
	public boolean useSpreads = false;
	
	/**
	 * At most one of these is true, and both start false, so the first positionPages call always
	 * fills the scroll content.
	 */
	public boolean isInSingleLayout = false;
	public boolean isInSpreadLayout = false;
	
	private boolean docLoaded = false;
	
	public int NumPages;
	
	public boolean showScroller = false;
	
	public boolean zoomEnabled = false;
	
	public boolean isLandscape = false;
	
	/**
	 * Raised while positionPages runs, so that scrollToIndex returns without scrolling during
	 * relayout.
	 */
	private boolean _isUpdatingLayout = false;
	
	public HashMap<String,NorrorioLinkedItem> linkedItems;
	
	/**
	 * Scroll X captured by scrollStart; setScrollDelta measures drags from it.
	 */
	private float scrollStartX = -1;
	
	/**
	 * getPreloadCount rebuilds these on each call: finished preloads, all preloads, and preloads
	 * currently downloading.
	 */
	private int linkPreloadCount = 0;
	private int linkPreloadTotal = 0;
	private int linkLoadingCount = 0;
	private NorrorioLinkedItem currentLoadingLink = null;
	
	private NorrorioPreloadView preloadView = null;
	private NorrorioDocumentActivity parentActivity = null;
	
	public String itemPath;
	
	private String norrorioURL = "https://admin.docs.example/ni/apps/z3/v1/zpub.aspx";
	
	private ViewDelegate callbackHandler;
	
	public NorrorioDocumentView(TelnerelApplication APP, NorrorioDocumentActivity parentActivity)
	{
		super(APP);
		
		this.APP = APP;
		
		this.setBackgroundColor(Color.BLACK);
		
		pages = new ArrayList<NorrorioPageView>();
		singleScreens = new ArrayList<NorrorioScreenView>();
		spreadScreens = new ArrayList<NorrorioScreenView>();
		
		linkedItems = new HashMap<String,NorrorioLinkedItem>();
		
		// The activity is both the target of the load-finished callback and the activity that
		// cancelPreload finishes.
		callbackHandler = parentActivity;
		this.parentActivity = parentActivity;
		
		scrollView = new NorrorioScrollView(APP);
		scrollView.DocView = this;
		scrollView.setHorizontalFadingEdgeEnabled(false);
		
		contentView = new ScrollContentView(APP);
		
		scrollView.addView(contentView);
		
		this.addView(scrollView);
	}
	
	/**
	 * Loads a document from the server.
	 */
	public void loadDocumentPath(String path)
	{
		// The response returns through onDataServiceResult under the call ID load-document, which
		// passes the returned document element to InitXML.
		DataService ds = setupDataService(path);
		
		ds.sendAsync(this,"load-document",norrorioURL);
	}
	
	private DataService setupDataService(String path)
	{
		DataService ds = new DataService(APP);
		
		// The same three parameters feed both the async request and the query string built by
		// generateDocumentURL.
		ds.setValue("path",path);
		ds.setValue("model",APP.Device.model);
		ds.setValue("scale","1");
		
		return ds;
	}
	
	// ================== BEGIN DOCUMENT INITIALIZATION

	/**
	 * Initializes all properties and pages for the supplied document element.
	 */
	public void InitXML(Element document)
	{
		// Both attributes must be integer strings; a missing attribute comes back as an empty
		// string, and Integer.valueOf throws on it.
		pageWidth = Integer.valueOf(document.getAttribute("pagewidth"));
	    pageHeight = Integer.valueOf(document.getAttribute("pageheight"));
	    
	    // Settings are read first because the spread-screen pass below depends on useSpreads.
	    GetSettings(document);
	    
		Element pages = XLib.getChildNode(document,"pages");
		
		// Without a pages element nothing is built, docLoaded stays false and the activity is not
		// told that loading finished.
		if (pages != null)
		{
			ArrayList<Element> views = XLib.getChildNodes(pages,"page");
			
			NumPages = views.size();
			
			// ==================
			// Create the pages
		    
		    for (int i=0; i<NumPages; i++)
		    {
		    	Element viewData = views.get(i);
		    	
		    	NorrorioPageView pageView = new NorrorioPageView(this);
		    	pageView.layout(0,0,pageWidth,pageHeight);
		    	pageView.pageIndex = i;
		    	
		    	pageView.initXML(viewData);
		    	
		    	this.pages.add(pageView);
		    }
		    
		    // ==================
		    // Create the screens in SINGLE layout mode
		    
		    for (int i=0; i<NumPages; i++)
		    {
		    	NorrorioPageView pageView = this.pages.get(i);
		    	NorrorioScreenView screenView = new NorrorioScreenView(this,false);
		    	
		    	screenView.screenIndex = i;
		    	singleScreens.add(screenView);
		    	
		    	screenView.leftPage = pageView;
		    	pageView.singleScreen = screenView;
		    }
		    
		    // ==================
		    // Create the screens in SPREAD layout mode
		    
		    if (useSpreads)
		    {
		    	NorrorioScreenView screenView = null;
		    	int screenIndex = 0;
		    	
		    	// Screen 0 holds page 0 alone; after that, each odd page opens a new screen and
		    	// the following even page joins it on the right. With 4 pages the screens are [0],
		    	// [1,2], [3], where page 3 is last and so not a spread; with 5 pages the last
		    	// screen is [3,4].
		    	for (int i=0; i<NumPages; i++)
			    {
			    	NorrorioPageView pageView = this.pages.get(i);
			    	
			    	// Determine whether this screen shows two pages.
			    	boolean isSpread = true;
			    	
			    	// Add the specified page to the left of a new screen
			    	if (i == 0 || i%2 == 1)
			    	{
			    		if (i == 0) isSpread = false;
			    		if (i == NumPages-1) isSpread = false;
			    		
				    	screenView = new NorrorioScreenView(this,isSpread);
				    	
				    	screenView.screenIndex = screenIndex;
				    	screenIndex++;
				    	
				    	spreadScreens.add(screenView);
				    	screenView.leftPage = pageView;
			    	}
			    	else
			    	{
			    		// If we're on an already created screen, add it to the right
			    		screenView.rightPage = pageView;
			    	}
			    	
			    	// Every page, left or right, points back to the spread screen that holds it.
			    	pageView.spreadScreen = screenView;
			    }
		    }
		    
		    // ==================
		    // Create linked items
		    
		    Element links = XLib.getChildNode(document,"links");
			
			if (links != null)
			{
				ArrayList<Element> linkNodes = XLib.getChildNodes(links,"link");
				
				for (int i=0; i<linkNodes.size(); i++)
				{
					Element linkNode = linkNodes.get(i);
					
					NorrorioLinkedItem linkedItem = new NorrorioLinkedItem(linkNode,this);
					linkedItem.parentDocument = this;
					// Links are keyed by id, so a later link with the same id replaces the earlier
					// one.
					linkedItems.put(linkedItem.id,linkedItem);
				}
			}
						
			// The counts must be fresh before the comparison; preloading starts only when some
			// preload item is not yet finished.
			this.getPreloadCount();
			
			// Initate preloading if necessary
			
			if (linkPreloadCount < linkPreloadTotal)
			{
				preloadView = new NorrorioPreloadView(APP);
				this.addView(preloadView);
				
				preloadView.docView = this;
				
				this.startNextPreload();
			}
			
			// ==================
			// Finish up
			
			docLoaded = true;
			
		    // docLoaded is set before the callback and requestLayout so that the next onLayout
		    // pass builds the screens.
		    callbackHandler.onFinishLoading();
			
			requestLayout();
		}
	}
	
	private void startNextPreload()
	{
		NorrorioLinkedItem NextItem = null;
		
		// HashMap order is unspecified, so the order in which preloads download is too. The loop
		// returns early if any unfinished preload is still loading, so at most one download runs
		// at a time.
		for (NorrorioLinkedItem link : linkedItems.values())
		{
			if (link.isPreload)
			{
				if (link.isOK == false)
				{
					// find the next preload item if it exists
					
					if (NextItem == null)
					{
						// Only items with an empty status are picked, so items that ended in error
						// or cancellation are not restarted here; retryPreload restarts the
						// current one.
						if (link.status.equals("")) NextItem = link;
					}
					
					// is the current download active?
					
					if (link.isLoading())
					{
						// abort!
						return;
					}
				}
			}
		}
		
		// If there's another item available to load, begin its loading sequence
		// Otherwise, remove the preload view.
		
		if (NextItem != null)
		{
			this.currentLoadingLink = NextItem;
			NextItem.startDownload();
			
			this.getPreloadCount();
			// The count shown includes the download just started: 2 finished plus 1 loading out of
			// 5 shows 3 of 5.
			preloadView.setCount((linkPreloadCount + linkLoadingCount),linkPreloadTotal);
		}
		else
		{
			// When there is nothing left to start, the progress overlay is taken down.
			this.removeView(preloadView);
		}
	}
	
	public void updatePreloadProgress(NorrorioLinkedItem item)
	{
		// Progress from any item other than the current download, or arriving after the overlay is
		// gone, is ignored.
		if (item == currentLoadingLink && preloadView != null)
		{
			// A zero total means the size is not known yet, so only a text is shown; this also
			// avoids dividing by zero.
			if (item.bytesTotal == 0)
			{
				preloadView.setFileProgress(0,"Loading...");
			}
			else
			{
				// Example: 512 of 2048 bytes gives p = 0.25 and a label of 25% followed by the
				// formatted total; the label percentage is clamped to 0..100.
				double pct = (double)item.bytesLoaded / item.bytesTotal;
				float p = (float)pct;
				
				int dispPct = (int)Math.floor(100.0*item.bytesLoaded/item.bytesTotal);
				
				if (dispPct < 0) dispPct = 0;
				if (dispPct > 100) dispPct = 100;
				
				String s = dispPct + "% of " + Functions.formatFileSize(item.bytesTotal);
				
				preloadView.setFileProgress(p,s);
			}
		}
	}
	
	public void updatePreloadStatus(NorrorioLinkedItem item)
	{
		if (item == currentLoadingLink)
		{
			// A finished item chains to the next preload.
			if (item.isOK)
			{
				this.startNextPreload();
			}
			else
			{
				if (preloadView != null)
				{
					// An error enables the retry control, and retryPreload disables it again when
					// it restarts the download.
					if (item.status.equals("error"))
					{
						preloadView.setFileProgress(0,"Error Loading Item.");
						preloadView.setRetryEnabled(true);
					}
					else if (item.status.equals("cancelled"))
					{
						preloadView.setFileProgress(0,"Download Cancelled");
					}
				}
			}
		}
	}
	
	/**
	 * Stops linked item preloading and cleans up all pages.
	 */
	public void clean()
	{
		// Only preload items are stopped; other linked items are left alone.
		for (NorrorioLinkedItem link : linkedItems.values())
		{
			if (link.isPreload)
			{
				link.stopDownload();
			}
		}
		
		for (int i=0; i<this.pages.size(); i++)
		{
			NorrorioPageView page = this.pages.get(i);
			page.clean();
		}
	}
	
	public void cancelPreload()
	{
		for (NorrorioLinkedItem link : linkedItems.values())
		{
			if (link.isPreload)
			{
				link.stopDownload();
			}
		}
		
		// Unlike clean, cancelling also closes the hosting activity.
		parentActivity.finish();
	}
	
	public void retryPreload()
	{
		if (currentLoadingLink != null)
		{
			preloadView.setFileProgress(0,"Loading...");
			currentLoadingLink.startDownload();
			
			preloadView.setRetryEnabled(false);
			
			this.getPreloadCount();
			preloadView.setCount((linkPreloadCount + linkLoadingCount),linkPreloadTotal);
		}
	}
	
	private void getPreloadCount()
	{
		// All three counters restart at zero. A finished item counts only as finished, even if it
		// also reports loading.
		linkPreloadCount = 0;
		linkPreloadTotal = 0;
		linkLoadingCount = 0;
		
		for (NorrorioLinkedItem link : linkedItems.values())
		{
			if (link.isPreload)
			{
				linkPreloadTotal++;
				
				if (link.isOK)
				{
					linkPreloadCount++;
				}
				else if (link.isLoading())
				{
					linkLoadingCount++;
				}
			}
		}
	}
	
	private void GetSettings(Element document)
	{
		Element settings = XLib.getChildNode(document,"settings");
		
		if (settings != null)
		{
			ArrayList<Element> settingNodes = XLib.getChildNodes(settings,"setting");
			
			for (int i=0; i<settingNodes.size(); i++)
			{
				Element setting = settingNodes.get(i);
				String name = setting.getAttribute("name");
				
				// thumbscroller can only switch showScroller on; a disabled setting leaves it as
				// it was.
				if (name.equals("thumbscroller"))
				{
					if (Functions.getBool(setting.getAttribute("enabled")))
					{
						showScroller = true;
					}
				}
				
				if (name.equals("landscapemode"))
				{
					// Any mode other than spreads, including a missing attribute, turns spreads
					// off.
					useSpreads = setting.getAttribute("mode").equals("spreads");
				}
				
				if (name.equals("zoom"))
				{
					zoomEnabled = Functions.getBool(setting.getAttribute("enabled"));
				}
			}
		}
	}

	// ================== END INITIALIZATION
	
	// ================== BEGIN LAYOUT
	
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Before a document is loaded there are no screens, so layout passes are ignored.
		if (docLoaded)
		{
			viewWidth = right-left;
			viewHeight = bottom-top;
			
			String size = viewWidth + "x" + viewHeight;
			
			// Screens are repositioned only when the size changes, so ordinary layout passes keep
			// the current scroll state.
			if (!size.equals(_lastSize))
			{
				_lastSize = size;
				
				_isUpdatingLayout = true;
				
				// Spreads apply only when the view is wider than tall; positionPages combines this
				// with useSpreads.
				isLandscape = viewWidth > viewHeight;
				
				// Resize the scroll view to fill this view
				scrollView.layout(0,0,viewWidth,viewHeight);
				
				positionPages();
				
				_isUpdatingLayout = false;
				
				// This runs after the flag is cleared so the scroll position is restored for the
				// new screen width.
				turnToPageIndex(leftPageIndex);
				
				if (preloadView != null) preloadView.layout(0,0,right-left,bottom-top);
			}
		}
	}
	
	private String _lastSize = "";
	
	private void positionPages()
	{
		if (docLoaded)
		{
			if (isLandscape && useSpreads)
			{
				setSpreadLayout();
			}
			else
			{
				setSingleLayout();
			}
			
			updateScreenOffsets();
		}
	}
	
	private void setSingleLayout()
	{
		if (!isInSingleLayout)
		{
			// Transition from spread to single layout
			
			this.contentView.removeAllViews();
			// Resetting the cached screen index forces updateScreenOffsets to send offsets to the
			// newly attached screens, even if the index is unchanged.
			this._lastScreenIndex = -1;
			
			for (int i=0; i<singleScreens.size(); i++)
		    {
		    	NorrorioScreenView screenView = singleScreens.get(i);
		    	this.contentView.addView(screenView);
		    	
		    	screenView.addChildPages();
		    }
			
			isInSingleLayout = true;
			isInSpreadLayout = false;
		}
		
		for (int i=0; i<singleScreens.size(); i++)
	    {
	    	NorrorioScreenView screenView = this.singleScreens.get(i);
			
			// Screen i spans one view width: with viewWidth 800, screen 2 covers x 1600 to 2400. w
			// and h hold the right and bottom edges, as layout expects.
			int x = i*viewWidth;
			int y = 0;
			int w = (i+1)*viewWidth;
			int h = y+viewHeight;
			
			screenView.layout(x,y,w,h);
			screenView.updateLayout();
	    }
		
		// The content is as wide as all screens together, so the scroll view can reach the last
		// one.
		contentView.layout(0,0,viewWidth*singleScreens.size(),viewHeight);
		
		turnToPageIndex(leftPageIndex);
	}
	
	private void setSpreadLayout()
	{
		if (!isInSpreadLayout)
		{
			// Transition from single to spread layout
			
			this.contentView.removeAllViews();
			// As in setSingleLayout, this forces offsets to be sent again to the newly attached
			// screens.
			this._lastScreenIndex = -1;
			
			for (int i=0; i<spreadScreens.size(); i++)
		    {
		    	NorrorioScreenView screenView = spreadScreens.get(i);
		    	this.contentView.addView(screenView);
		    	
		    	screenView.addChildPages();
		    }
			
			isInSpreadLayout = true;
			isInSingleLayout = false;
		}
		
		for (int i=0; i<spreadScreens.size(); i++)
	    {
	    	NorrorioScreenView screenView = this.spreadScreens.get(i);
			
			int x = i*viewWidth;
			int y = 0;
			int w = (i+1)*viewWidth;
			int h = y+viewHeight;
			
			screenView.layout(x,y,w,h);
			screenView.updateLayout();
	    }
		
		contentView.layout(0,0,viewWidth*spreadScreens.size(),viewHeight);
		
		turnToPageIndex(leftPageIndex);
	}
	
	/**
	 * Jumps straight to the screen holding the given page. In spread layout an even index moves
	 * back to the odd left page of its screen: 4 becomes 3, 2 becomes 1, and 0 becomes -1 and is
	 * clamped to 0. setLeftPageIndex then maps the page to the screen index used for the scroll
	 * offset.
	 */
	void turnToPageIndex(int index)
	{
		// Decrement for the left page if we are in spread view
		if (isInSpreadLayout) index -= (index+1)%2;
		
		if (index < 0) index = 0;
		
		if (index <= this.pages.size())
		{
			setLeftPageIndex(index);
			
			int x = screenIndex*viewWidth;
			int y = 0;
			
			scrollView.scrollTo(x,y);
		}
	}
	
	// ================== END LAYOUT
	
	// ================== ZOOM & PAN
	
	public void startPinch(int x, int y)
	{
		// Gestures go to the current screen only; with no active layout or with an index out of
		// range, they are dropped.
		NorrorioScreenView screenView = getCurrentScreen();
		
		if (screenView != null)
		{
			screenView.startPinch(x,y);
		}
	}
	
	public void startPan(int x, int y)
	{
		NorrorioScreenView screenView = getCurrentScreen();
		
		if (screenView != null)
		{
			screenView.startPan(x,y);
		}
	}
	
	public void setZoomPanDelta(float scale, int x, int y)
	{
		NorrorioScreenView screenView = getCurrentScreen();
		
		if (screenView != null)
		{
			screenView.setZoomPanDelta(scale,x,y);
		}
	}
	
	public boolean ScreenCanPanDirection(String dir)
	{
		NorrorioScreenView screenView = getCurrentScreen();
		
		if (screenView == null) return false;
		return screenView.CanPanDirection(dir);
	}
	
	// ================== END ZOOM & PAN
	
	// ================== SCROLLING
	
	public void scrollStart()
	{
		scrollStartX = scrollView.getScrollX();
	}
	
	public void setScrollDelta(float x, float y)
	{
		// Moving the finger right by x scrolls left by x: starting at 800 with x = 120 scrolls to
		// 680. Vertical movement is ignored.
		int sx = Math.round(scrollStartX - x);
		int sy = 0;
				
		this.scrollView.scrollTo(sx,sy);
	}
	
	private NorrorioScreenView getCurrentScreen()
	{
		NorrorioScreenView screenView = null;
		
		int pageIndex = this.screenIndex;
		
		if (pageIndex >= 0)
		{
			if (isInSpreadLayout && pageIndex < this.spreadScreens.size())
			{
				screenView = this.spreadScreens.get(pageIndex);
			}
			else if (isInSingleLayout && pageIndex < this.singleScreens.size())
			{
				screenView = this.singleScreens.get(pageIndex);
			}
		}
		
		return screenView;
	}
	
	/**
	 * Sets the current page by value, accounting for spread view
	 */
	public void setScreenIndex(int index)
	{
		// Screen indexes map back to left pages. In spreads, screen 0 is page 0, screen 1 is page
		// 1 and screen 2 is page 3, because index*2-1 is clamped at 0.
		if (isLandscape && useSpreads)
		{
			// Return page index by doubling the offset
			index = (index*2)-1;
			if (index < 0) index = 0;
			setLeftPageIndex(index);
		}
		else
		{
			setLeftPageIndex(index);
		}
	}
	
	/**
	 * Set the current left page (absolute mode)
	 */
	public void setLeftPageIndex(int index)
	{
		leftPageIndex = index;
		
		screenIndex = index;
		
		if (isLandscape && useSpreads)
		{
			// This inverts setScreenIndex with screen = floor((page+1)/2): pages 1 and 2 both give
			// screen 1, and page 3 gives screen 2.
			float t = index + 1;
			screenIndex = (int)Math.floor(t/2);
		}
		
		updateScreenOffsets();
	}
	
	private int _lastScreenIndex = -1;
	
	public void updateScreenOffsets()
	{
		// Nothing is sent when the screen index is unchanged.
		if (screenIndex != _lastScreenIndex)
		{
			_lastScreenIndex = screenIndex;
			
			if (isInSingleLayout)
			{
				for (int i=0; i<singleScreens.size(); i++)
			    {
			    	NorrorioScreenView screenView = this.singleScreens.get(i);
			    	
			    	// The offset is negative for screens before the current one, zero for the
			    	// current one and positive after it.
			    	int d = i-screenIndex;
			    	screenView.setScreenOffset(d);
			    }
			}
			
			if (isInSpreadLayout)
			{
				for (int i=0; i<spreadScreens.size(); i++)
			    {
			    	NorrorioScreenView screenView = this.spreadScreens.get(i);
			    	
			    	int d = i-screenIndex;
			    	screenView.setScreenOffset(d);
			    }
			}
		}
	}
	
	/**
	 * Scrolls to a particular screen by index.
	 */
	public void scrollToIndex(int index)
	{
		// Ignored while positionPages is laying the screens out again.
		if (_isUpdatingLayout) return;
		
		float n = viewWidth * index;
		float c = scrollView.getScrollX();
		
		if (n != c)
		{
			// The animated scroll runs only when the target differs from the current position, but
			// the index is updated either way.
			scrollView.smoothScrollTo(viewWidth * index, 0);
		}
		
		setScreenIndex(index);
	}
	
	// ================== END
	
	public void loadLibraryItem(LibraryItem libraryItem)
	{
		// A file that is missing or fails to parse leaves the view empty.
		Element document = openDocumentFile(libraryItem);
		
		if (document != null)
		{
			InitXML(document);
		}
	}
	
	private Element openDocumentFile(LibraryItem libraryItem)
	{
		itemPath = libraryItem.itemPath();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		
		// Do not resolve external entities from the document file
		try {
			// External general and parameter entities are turned off before the builder is
			// created, so the builder inherits these settings.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		FileInputStream is = null;
		
		try {
			is = new FileInputStream(itemPath + "/document.xml");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document dom = null;
		
		try {
			dom = db.parse(is);
		} catch (SAXException e) {
			Log.e(TAG,e.getLocalizedMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG,e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not parsing succeeded.
			try { is.close(); } catch (IOException e) { }
		}
		
		if (dom == null)
		{
			Log.e(TAG,"Error dom doesn't exist");
			return null;
		}
		
		return dom.getDocumentElement();
	}
	
	// ================== DATASERVICE
	
	@Override
	public void onDataServiceResult(DataServiceResult result)
	{
		// Results are routed by the call ID given in loadDocumentPath.
		if (result.callID.equals("load-document"))
		{
			this.loadDocumentResult(result);
		}
	}
	
	private void loadDocumentResult(DataServiceResult result)
	{
		if (result.ok)
		{
			// The document element sits under the result's data; a failed result, or one without
			// it, does nothing.
			Element document = XLib.getChildNode(result.data,"document");
			
			if (document != null)
			{
				InitXML(document);
			}
		}
	}
	
	// ================== END DATASERVICE

	public String generateDocumentURL(String path)
	{
		// Builds a URL whose query carries the same path, model and scale values that
		// loadDocumentPath sends.
		return norrorioURL + "?" + this.setupDataService(path).getQueryString();
	}
	
	// ================== HELPER CLASSES
	
	private class ScrollContentView extends RelativeLayout
	{
		public ScrollContentView(Context context)
		{
			super(context);
		}
		
		/**
		 * Left empty so that layout passes keep the frames that setSingleLayout and
		 * setSpreadLayout assign to each screen.
		 */
		public void onLayout(boolean changed, int left, int top, int right, int bottom)
		{
		}
	}
}
