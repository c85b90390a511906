/*
 * Builds a scrollable grid of DocumentGridItem cells from the item elements under an element's
 * items child. The constructor reads thumbnail, label and gap settings, creates one cell per item,
 * and numbers photo items into a separate list used for the slideshow. It also registers two
 * library-manager listeners that refresh the cells showing the event's item, and clean() removes
 * the same listener objects. On each changed layout, onLayout works out how many columns fit the
 * width, places the cells row by row, and sizes the inner content view so the scroll view can
 * scroll over every row.
 */
package com.telnerel.appbuilder.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.XLib;
import com.telnerel.library.LibraryItem;
import com.telnerel.library.LibraryManager;
import com.telnerel.util.Functions;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DocumentGrid extends RelativeLayout {
    protected static final String TAG = "DocumentGrid";
    
    private ScrollView scrollView;
    private DocGridContentView contentView;

    private int tpad = 0;
    private int bpad = 0;
    private int vgap = 0;
    private int hgap = 0;
    public int thumbwidth = 100;
    public int thumbheight = 100;
    public int labelheight = 40;
    public int labelpad = 5;
    public int labelTextSize = 12;
    public int labelColor = Color.BLACK;
    public String boxMode = "";
    
    private int photoCount = 0;
    
    public TelnerelApplication APP;
    private Element data;
    private ArrayList<Element> photoList;
    private ArrayList<DocumentGridItem> gridItems;

	/**
	 * Registered under "favorite.*" in the constructor; it passes the event's item on so only the
	 * cells showing that item redraw their favorite overlays.
	 */
	private LibraryManager.ItemEventListener favListener = new LibraryManager.ItemEventListener() {
		public void onEvent(LibraryManager.ItemEvent e) {
			updateFavorite(e.item);
		}
	};
	
	private LibraryManager.ItemEventListener itemStatusListener = new LibraryManager.ItemEventListener() {
		public void onEvent(LibraryManager.ItemEvent e) {
			updateItemStatus(e.item);
		}
	};
	
    
    public DocumentGrid(TelnerelApplication app, Element data) {
        super(app); // initialize super class
        
        gridItems = new ArrayList<DocumentGridItem>();
        
        this.APP = app;
        this.data = data;
        
        photoList = new ArrayList<Element>();

        scrollView = new ScrollView( this.APP );
        contentView = new DocGridContentView( this.APP );
        scrollView.addView(contentView);
        
        thumbwidth  = Functions.getInt(data.getAttribute("thumbwidth"),   thumbwidth );
        thumbheight = Functions.getInt(data.getAttribute("thumbheight"),  thumbheight);
        labelheight = Functions.getInt(data.getAttribute("labelheight"),  labelheight);
        // Only labelheight goes through dip(); thumbwidth, thumbheight and labelpad keep the units
        // given in the XML.
        labelheight = dip(labelheight);
        labelpad    = Functions.getInt(data.getAttribute("labelpad"),     labelpad   );
        // With no label, the padding is dropped too, so each cell's height in onLayout,
        // thumbheight + labelheight + labelpad, reduces to thumbheight.
        if (labelheight == 0) labelpad = 0;
        labelTextSize= Functions.getInt(data.getAttribute("labeltextsize"),labelTextSize   );

        labelColor  = Functions.getColor(data.getAttribute("labelcolor"),  labelColor  );
        
        boxMode     = data.getAttribute("boxmode");

        getProperties();
        
        addView(scrollView);
        
        // Cells are built after the size and label fields are set, because each DocumentGridItem
        // reads them from this grid in its constructor.
        buildItems(data);
        
        // The listeners are kept in fields so clean() can pass the same instances back to
        // removeEventListener.
        this.APP.libraryManager.addEventListener("favorite.*", favListener);
        this.APP.libraryManager.addEventListener("item.status", itemStatusListener);
    }
    
	private int dip(int v) {
		return APP.getPixels(v);
	}
    
    public void getProperties() {
        // Orientation is fixed to "portrait", so only the portrait value of each setting is
        // requested.
        String orientation = "portrait";
        
        this.vgap = Functions.getInt( Functions.getValueForOrientation( data.getAttribute("vgap"), orientation  ),  0 );
        this.hgap = Functions.getInt( Functions.getValueForOrientation( data.getAttribute("hgap"), orientation  ),  0 );
        this.tpad = Functions.getInt( Functions.getValueForOrientation( data.getAttribute("tpad"), orientation  ),  0 );
        this.bpad = Functions.getInt( Functions.getValueForOrientation( data.getAttribute("bpad"), orientation  ),  0 );
    }

    public void buildItems(Element data) {
    	Element items = XLib.getChildNode(data, "items");
 
    	if ( items != null ) {
	    	// getElementsByTagName matches item elements at any depth under items, not only its
	    	// direct children.
	    	NodeList itemsArr = items.getElementsByTagName("item");
	    	for ( int j = 0; j < itemsArr.getLength(); j++ ) {
	    		Element item = (Element)(itemsArr.item(j));
	    		
	    		DocumentGridItem p = new DocumentGridItem(this, item);
	    		contentView.addView(p);
	    		
	    		// photoIndex is the item's position among photos only; for items photo, pdf, photo
	    		// the photos get 0 and 1, while the pdf keeps its default of -1. These indices
	    		// match positions in photoList, which OpenSlideshow receives.
	    		if ( p.ItemType.equals("photo") ) {
	    			p.photoIndex = photoCount;
	    			photoList.add(item);
	    			photoCount++;
	    		}
	    		
	    		gridItems.add(p);
	    	}
    	}
    }
    
    public void clean() {
    	this.APP.libraryManager.removeEventListener("favorite.*", favListener);
    	this.APP.libraryManager.removeEventListener("item.status", itemStatusListener);
	}
    
    protected void updateFavorite(LibraryItem item) {
    	for ( DocumentGridItem gridItem : gridItems ) {
    		if ( item.equals(gridItem.ITEM) ) {
    			gridItem.checkFavoriteOverlays();
    		}
    	}
    }
    
    protected void updateItemStatus(LibraryItem item) {
    	for ( DocumentGridItem gridItem : gridItems ) {
    		if ( item.equals(gridItem.ITEM) ) {
    			gridItem.updateItemStatus();
    		}
    	}
    }
    
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // Gap and padding settings are read again before every changed layout.
            getProperties();
            
    
            int w = this.getWidth();
            int h = this.getHeight();
            
            // resize the scroll view
            scrollView.layout(0, 0, w, h);
            
            if (thumbwidth > 0) {
                // how many columns are possible?
                int myWidth = thumbwidth;
                int cols = 1;
                
                // A column is added only while one more thumbnail, its gap and a 10 px margin
                // still fit. With w=480, thumbwidth=100 and hgap=10, myWidth grows 100, 210, 320,
                // 430 (4 columns) and stops because 430+10+100+10 exceeds 480. That leaves lpad =
                // rpad = 25.
                while ( myWidth + hgap + thumbwidth + 10 <= w ) {
                    myWidth += hgap + thumbwidth;
                    cols ++;
                }
                
                // how much padding on each side?
                int lpad = (w - myWidth ) / 2;
                if (lpad < 0) lpad = 0;
                int rpad = w - myWidth - lpad;
                if (rpad < 0) rpad = 0;
                
                // generate each photo
                int y = tpad;
                int x = lpad;
                
                int width  = thumbwidth;
                int height = thumbheight + labelheight + labelpad;
        
                for (int i = 0; i< contentView.getChildCount(); i++) {
                    View p = contentView.getChildAt(i);
                    
                    // A row wraps when the next cell would reach into the right padding; the x >
                    // lpad test means the first cell of a row is always placed, even when it is
                    // wider than the view.
                    if ( x > lpad && x + width + rpad > w ) {
                        x = lpad;
                        y += vgap + height;
                    }
                    
                    p.layout(x, y, x + width, y + height);
                    
                    x += hgap + width;
                }
                
                // The height is the top of the last row plus one cell height and the bottom
                // padding; with no items it still reserves one row below tpad.
                contentView.layout(0, 0, w, y + thumbheight + bpad + labelheight + labelpad);
            }
        }
    }
    
    public void OpenSlideshow(int index) {
    	// index is a cell's photoIndex, so it points into photoList.
    	APP.OpenSlideshowArray(photoList, index);
    }
    
    
    
    /**
     * onLayout is left empty so the cells keep the positions DocumentGrid.onLayout gives them
     * instead of being placed by RelativeLayout rules.
     */
    private class DocGridContentView extends RelativeLayout {
        public DocGridContentView(Context c) {
            super(c);
        }
        
        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
        }
    }
}
