/*
 * Shows one grid cell: a thumbnail with a border, a dimming overlay, a download icon, an optional
 * label, theme overlays, favorite on/off overlays and, during a download, a progress bar with
 * text. The constructor takes the item's source from its type-specific child element and, when a
 * download child exists, registers a LibraryItem and reads its status. setState turns the
 * isDownloadRequired and isDownloadQueued flags into visibility for these views. A click queues
 * the download, opens the downloaded library item, or opens the source by type. When the thumbnail
 * loads, updateImageSize positions the box inside the cell and fades it in once.
 */
package com.telnerel.appbuilder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.XLib;
import com.telnerel.library.LibraryItem;
import com.telnerel.presenter.R;
import com.telnerel.theme.ThumbOverlayInfo;
import com.telnerel.ui.WebImage;
import com.telnerel.util.Functions;
import com.norrorio.ui.NorrorioDocumentView;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class DocumentGridItem extends RelativeLayout {
    protected static final String TAG = "DocumentGridItem";
    
    public DocumentGrid GRID;
    private TelnerelApplication app;
    
    private WebImage image;
    /**
     * Makes the fade-in in updateImageSize run only on the first load.
     */
    private boolean hasImageLoaded;
    
    public Element DATA;

    public ThumbViewGroup thumbGroup;
    public MyBorder BORDER;
    private View blackOverlay;
    private ImageView downloadIcon;
    private TextWrapper label;
    
    public String ItemType = "";
    public String SRC = "";
    public String PATH = "";
	public LibraryItem ITEM;
	
	/**
	 * Set by DocumentGrid for photo items only; it stays -1 for every other type.
	 */
	public int photoIndex = -1;
    
    private boolean isDownloadSupported = false;
    private boolean isDownloadQueued = false;
	private boolean isDownloadRequired = false;
    
    private TextView progressText;
    private ProgressBar bar = null;

    private ArrayList<DocumentGridItemOverlay> overlays = new ArrayList<DocumentGridItemOverlay>( );
    private boolean supportsFavorite = false;
    private DocumentGridItemOverlay favButtonOff = null;
    private DocumentGridItemOverlay favButtonOn = null;
    
    /**
     * setupDownload calls updateItemStatus, and so setState, before blackOverlay, downloadIcon and
     * BORDER exist; while this is false, setState does nothing.
     */
    private boolean ready = false;

    public DocumentGridItem(DocumentGrid grid, Element data) {
        super(grid.APP); // initialize super class
        
        // app must be set before getSourceFromData, which passes it to NorrorioDocumentView for
        // norrorio items.
        this.app  = grid.APP;
        this.GRID = grid;
        this.DATA = data;

        ItemType = data.getAttribute("type");
        
        getSourceFromData();
        // The download status must be known before the border is created, because the thicker,
        // darker border at the next step depends on isDownloadRequired.
        setupDownload();

        thumbGroup = new ThumbViewGroup( this.app );
        
        image = new WebImage( this.GRID.APP );
        image.autoSize = true;
        image.setOnLoadListener(imageListener); //tell the item to do something when the image load
        thumbGroup.addView( image );
        
        BORDER = new MyBorder( this );
        BORDER.setSize(this.GRID.thumbwidth, this.GRID.thumbheight);
        if (isDownloadRequired) BORDER.setColor( Color.BLACK, 12, 100 );
        thumbGroup.addView( BORDER );
        
        blackOverlay = new View( this.GRID.APP );
        blackOverlay.setBackgroundColor( Color.parseColor("#99000000") );
        // The image has no size yet, so this gives an empty box; setBox later lays the overlay out
        // at the full thumbnail size.
        blackOverlay.layout(0, 0, image.getWidth(), image.getHeight() );
	    thumbGroup.addView( blackOverlay );
        
        downloadIcon = new ImageView( this.GRID.APP );
		downloadIcon.setImageResource( R.drawable.download );
		downloadIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		downloadIcon.layout(0, 0, image.getWidth(), image.getHeight() );
	    thumbGroup.addView( downloadIcon );
		
        if( this.GRID.labelheight > 0 ){
            // Setup the label.
            String labelText = data.getAttribute("label");
            
            label = new TextWrapper( this.GRID.APP );
            
            TextView lblText = new TextView( this.GRID.APP );
            lblText.setText(labelText);
            lblText.setTextColor(this.GRID.labelColor);
            lblText.setMaxHeight(this.GRID.labelheight);
            lblText.setMaxLines(2);
            lblText.setMaxWidth(this.GRID.thumbwidth);
            lblText.setMinWidth(this.GRID.thumbwidth);
            lblText.setGravity(Gravity.CENTER);
        	lblText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.GRID.labelTextSize);
            
            RelativeLayout.LayoutParams lblParam = new RelativeLayout.LayoutParams(this.GRID.thumbwidth, ViewGroup.LayoutParams.WRAP_CONTENT); 

	        lblText.setLayoutParams(lblParam);

            label.addView(lblText);
            
            addView(label);

            // This first position puts the label right under the thumbnail; onLayout later moves
            // it down by labelpad.
            label.layout(0, this.GRID.thumbheight, this.GRID.thumbwidth, this.GRID.thumbheight + this.GRID.labelheight);
        }
        
        // The box starts at the full cell size and is resized once the image reports its real size
        // in updateImageSize.
        setBox(0, 0, this.GRID.thumbwidth, this.GRID.thumbheight);
        
        setOnClickListener(imageViewListener);

        // create the overlays
        String overlayList = data.getAttribute("thumboverlay");
        
        if ( Functions.isNotBlank(overlayList) ) {
        	// The attribute is a comma-separated list of theme style names; each name is trimmed,
        	// and names for which getStyle returns null are skipped.
        	String[] overlayArray = overlayList.split(",");
        	for ( String overlayElem : overlayArray ) {
        		String myOverlay = overlayElem.trim();

        		ThumbOverlayInfo overlayInfo = (ThumbOverlayInfo)( app.themeConfig.getStyle("grid.thumboverlay", myOverlay) );
        		
        		if ( overlayInfo != null ) {
        			DocumentGridItemOverlay o = new DocumentGridItemOverlay( grid.APP, overlayInfo, this);
        			
        			thumbGroup.addView(o);
        			overlays.add(o);
        		}
        	}
        }
        
        // create special favorite overlay
        if ( app.features.favoriteOverlay && isDownloadSupported ) {
        	ThumbOverlayInfo overlayOff = (ThumbOverlayInfo)(app.themeConfig.getStyle("favorite.thumboverlay", "off"));
        	ThumbOverlayInfo overlayOn = (ThumbOverlayInfo)(app.themeConfig.getStyle("favorite.thumboverlay", "on"));
        	
        	if ( overlayOn != null && overlayOff != null ) {
        		favButtonOff = new DocumentGridItemOverlay( app, overlayOff, this );
        		favButtonOn  = new DocumentGridItemOverlay( app, overlayOn,  this );
        		
        		thumbGroup.addView( favButtonOff );
        		thumbGroup.addView( favButtonOn );

        		supportsFavorite = true;
        	}
        }
        // With zero duration and fill-after, the group is held at 0.1 alpha and the image at 0
        // until the first load fades both to 1.
        animateAlpha(thumbGroup, 0, 0.1f,0);
        animateAlpha(image, 0, 0.0f,0);
        addView( thumbGroup );
        ready = true;
        

        // setup the image
        Element thumb = XLib.getChildNode(data, "thumb");
        if ( thumb != null ) {
            image.src = thumb.getAttribute("src");
            image.load();
        }
        
        // An item that is already queued or loading when the cell is built gets its progress views
        // straight away.
        if (isDownloadQueued) {
        	checkProgressBarSetup();
        }
        
    }
    
    private class ThumbViewGroup extends ViewGroup {
        public ThumbViewGroup(Context context) {
            super(context);
        }
        
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }
    }
    private class TextWrapper extends RelativeLayout {
        public TextWrapper(Context context) {
            super(context);
        }        
    }
    private class MyBorder extends View {
        /**
         * Draws an unfilled rectangle; setColor changes its colour, stroke width and alpha to show
         * the download state.
         */
        public ShapeDrawable Border = new ShapeDrawable (new RectShape());
        
        public MyBorder(DocumentGridItem r) {
            super(r.GRID.APP);
            
            Paint paint = Border.getPaint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);
            paint.setAlpha(60);
            paint.setStyle( Paint.Style.STROKE );

            Border.setBounds(0,0,0,0);
        }
        
        public void setColor(int color, float wid, int alpha) {
            Paint paint = Border.getPaint();
            paint.setColor(color);
            paint.setStrokeWidth(wid);
            paint.setAlpha(alpha);
            paint.setStyle( Paint.Style.STROKE );
        }
        
        public void setSize(int w, int h) {
            invalidate();
            
            Border.setBounds(0,0,w,h);
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            Border.draw(canvas);
        }
    }
    
    /**
     * SRC stays empty for photo items and for types without a matching child element. For
     * norrorio, PATH is kept for opening the document, and SRC is built from it by a
     * NorrorioDocumentView created with this.app, which must already be set.
     */
    private void getSourceFromData() {
    	if ( ItemType.equals("video") ) {
    		Element video = XLib.getChildNode(DATA, "video");
    		if ( video != null ) {
    			SRC = video.getAttribute("src");
    		}
    	}
    	
    	if ( ItemType.equals("pdf") ) {
    		Element pdf = XLib.getChildNode(DATA, "pdf");
    		if ( pdf != null ) SRC = pdf.getAttribute("src");
    	}
    	if ( ItemType.equals("norrorio") ) {
    		Element pdf = XLib.getChildNode(DATA, "norrorio");
    		if ( pdf != null ){
    			PATH = pdf.getAttribute("path");
    			SRC = new NorrorioDocumentView(app, null).generateDocumentURL(PATH);
    		}
    		
    	}
    }
    
    private void setupDownload() {
    	Element download = XLib.getChildNode(DATA, "download");
    	
    	// Without a download child, ITEM stays null and isDownloadSupported stays false, so a
    	// click opens the item from the internet.
    	if ( download != null ) {
    		isDownloadSupported = true;
    		
    		String id = download.getAttribute("id");
    		
    		ITEM = GRID.APP.libraryManager.addLibraryItemXML( id, DATA );

    		updateItemStatus();
    	}
    }
    
    public void updateItemStatus( ) {
		if ( ITEM != null ) {
			// Only the status "ok" counts as downloaded; any other value requires a download.
			// "queued" and "loading" also mark the item as queued, which hides the download icon
			// and shows the progress views.
			if ( ITEM.currentStatus.equals("ok") ) {
				isDownloadRequired = false;
			} else {
				isDownloadRequired = true;
			}

			isDownloadQueued = false;
			if ( ITEM.currentStatus.equals("queued") ) isDownloadQueued = true;
			if ( ITEM.currentStatus.equals("loading") ) isDownloadQueued = true;
			
			setState();
		}		
    }
    
    protected void handleProgress(Message msg) {
		// The callback passes the status text in msg.obj and the progress value in arg1.
		progressText.setText(( String ) msg.obj);
		bar.setProgress(msg.arg1);
	}
    
    private void downloadLibraryItem() {
    	// A second click while the item is queued or loading does not queue it again.
    	if ( ! isDownloadQueued && ! ITEM.currentStatus.equals("loading") ) {
        	downloadIcon.setVisibility(View.INVISIBLE);
        	checkProgressBarSetup();
    		bar.setProgress(0);
    		progressText.setText("Waiting...");
    		app.libraryManager.queueItem(ITEM);
    	}
    }
    
    /**
     * Runs its body only while bar is null, so the progress callback is added to ITEM once per
     * cell. ITEM must be non-null here.
     */
    private void checkProgressBarSetup() {
    	if ( bar == null ) {
	    	ITEM.addProgressBlock(new Handler.Callback() {
	            public boolean handleMessage(Message msg) {
	            	handleProgress(msg);
	                return false;
	            }
	        });
	    	
	    	if ( bar == null) {
	    		bar = new ProgressBar(GRID.APP, null, android.R.attr.progressBarStyleHorizontal);
		        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));
		        drawable.getPaint().setColor( Color.parseColor("#FFFFFF") );

		        ClipDrawable progress = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		        bar.setProgressDrawable(progress);
		        bar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
		        bar.bringToFront();
		        thumbGroup.addView( bar );
	    	}
	    	
	    	if ( progressText == null ) {
	    		progressText = new TextView(GRID.APP);

				progressText.setTextColor(Color.WHITE);
				progressText.setGravity(Gravity.CENTER);
				progressText.bringToFront();
				thumbGroup.addView( progressText );
	    	}
	    	
	    	// The new views are positioned at once, because the layout code here does not place
	    	// thumbGroup's children itself.
	    	layoutProgress();
	    	requestLayout();    		
    	}

    }
    
    private void openLibraryItem() {
    	this.GRID.APP.OpenLibraryItem(ITEM, ItemType);
    }
    
    private void openInternetItem() {
    	if ( ItemType.equals("video") ) {
    		GRID.APP.OpenVideoPlayer(SRC);
    	}
    	
    	if ( ItemType.equals("pdf") ) {
    		GRID.APP.OpenPDFViewer(SRC);
    	}
    	
    	if ( ItemType.equals("norrorio") ) {
    		GRID.APP.OpenNorrorioDocument(PATH);
    	}
    	
    	if ( ItemType.equals("photo")) {
    		this.GRID.OpenSlideshow( this.photoIndex );
    	}
    }
    
    public void Click() {
    	// Clicks are ignored while a download is queued. Otherwise, an item that still needs a
    	// download is queued, a downloaded library item is opened, and an item without a download
    	// element is opened by its type.
    	if ( ! isDownloadQueued ) {
	    	if ( isDownloadRequired ) {
	    		downloadLibraryItem();
	    	} else {
	    		if ( this.isDownloadSupported ) {
	    			openLibraryItem();
	    		} else {
	    			openInternetItem();	    			
	    		}
	    	}
    	}
    }
    
    private OnClickListener imageViewListener = new OnClickListener() {
        public void onClick(View v) {
        	Click();
        }
    };
    
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    	if ( label != null ) {
    		label.layout(0, this.GRID.thumbheight + this.GRID.labelpad, this.GRID.thumbwidth, this.GRID.thumbheight + this.GRID.labelheight + this.GRID.labelpad);
    	}
    	
    	layoutOverlays();
        setState();
    }

    public void setState() {
    	if (ready) {
    		// Dimming, a 12 px border at alpha 100 and the download icon mark an item that is not
    		// yet downloaded; the icon hides while it is queued. A downloaded item gets the 2 px
    		// border at alpha 60.
    		if ( isDownloadRequired ) {
    			blackOverlay.setVisibility(View.VISIBLE);
    			BORDER.setColor( Color.BLACK, 12, 100 );
    			if ( isDownloadQueued ) {
    				downloadIcon.setVisibility(View.INVISIBLE);
    			} else {
    				downloadIcon.setVisibility(View.VISIBLE);
    			}
    		} else {
    			blackOverlay.setVisibility(View.INVISIBLE);
    			BORDER.setColor( Color.BLACK, 2, 60 );
    			downloadIcon.setVisibility(View.INVISIBLE);
    		}
    		
    		if ( isDownloadQueued ) {
        		if ( bar != null ) bar.setVisibility(View.VISIBLE);    
        		if ( progressText != null ) progressText.setVisibility(View.VISIBLE);    			
    		} else {
        		if ( bar != null ) bar.setVisibility(View.INVISIBLE);    
        		if ( progressText != null ) progressText.setVisibility(View.INVISIBLE);
    		}
    		
    		checkFavoriteOverlays();
    	}
    }
    
    private void setBox(int x, int y, int width, int height) {
        // Only thumbGroup is placed at x, y; its children are laid out from 0, 0 because their
        // coordinates are relative to the group.
        thumbGroup.layout(x, y, x+width, y+height);
        
        BORDER.setSize(width, height);
        BORDER.layout(0, 0, width, height);
        
        if (downloadIcon != null) {
            downloadIcon.layout(0, 0, width, height);
        }
        
        if (blackOverlay != null)
            blackOverlay.layout(0, 0, width, height);
        
        layoutProgress();
        
        layoutOverlays();
        
    }

    private void layoutOverlays() {
    	for ( DocumentGridItemOverlay overlay : overlays ) {
    		// Each overlay gets a 50 by 50 box before positionMe runs.
    		overlay.layout(0, 0, 50, 50);
    		overlay.positionMe();
    		
    		// hide until the item has been downloaded
    		if ( overlay.overlayInfo.hidebeforedownload ) {
    			// Overlays flagged hidebeforedownload show only once the item no longer requires a
    			// download.
    			if (isDownloadRequired) {
    				overlay.setVisibility(View.INVISIBLE);
    			} else {
    				overlay.setVisibility(View.VISIBLE);
    			}
    		}
    	}
    	
    	if ( supportsFavorite ) {
    		favButtonOff.positionMe();
    		favButtonOn.positionMe();
    		
    		checkFavoriteOverlays();
    	}
    }
    
    public void runOverlayAction( String action) {
    	// "toggle-favorite" is the only action handled; it also needs favorite support and a
    	// library item.
    	if ( supportsFavorite && action.equals("toggle-favorite") && ITEM != null ) {
    		ITEM.toggleFavorite();
    		checkFavoriteOverlays();
    	}
    }
    
    public void checkFavoriteOverlays( ) {
		if ( supportsFavorite && ITEM != null ) {
			
			// Both favorite overlays stay hidden until the item is downloaded; after that, exactly
			// one of them shows, depending on ITEM.isFavorite().
			if ( isDownloadRequired ) {
				favButtonOff.setVisibility( View.INVISIBLE );
				favButtonOn.setVisibility( View.INVISIBLE );				
			} else {
				boolean isFav = ITEM.isFavorite();
				
				if ( isFav ) {
					favButtonOn.setVisibility( View.VISIBLE );	
					favButtonOff.setVisibility( View.INVISIBLE );	
				} else {
					favButtonOn.setVisibility( View.INVISIBLE );
					favButtonOff.setVisibility( View.VISIBLE );	
				}
				
			}
		}	
    }
    
    private void layoutProgress() {
    	// With a 100 by 100 box, the bar is laid out at (15,35)-(85,45) and the text at
    	// (15,50)-(85,115), so the text runs below the box.
    	int w = thumbGroup.getWidth();
    	int h = thumbGroup.getHeight();
    	
    	int left = 15;
    	int top = (h / 2) - 15;
    	int right = left + w - 30;
    	int bottom = top + 10;
    	
        if (bar != null) {
        	bar.layout(left, top, right, bottom);
        }
        
        if (bar != null) {
        	progressText.layout(left, top+15, right, bottom+70);
        }
    }

    public void updateImageSize(int width,int height){
    	
    	// The box is centred horizontally and, unless boxMode is "full", aligned to the bottom of
    	// the thumbnail area. For a 100 by 100 cell and an 80 by 60 image, left is 10 and top is
    	// 40, or 20 in full mode. An image larger than the cell gives negative offsets.
    	int left = (int)Math.floor((float)(GRID.thumbwidth  - width) / 2);
    	
    	int top = GRID.thumbheight - height;
    	if ( this.GRID.boxMode.equals("full") ) {
    		top = (int)Math.floor((float)(GRID.thumbheight - height) / 2.0f);
    	}
    	
        image.layout(0, 0, width, height);
        setBox(left, top, width, height);
        requestLayout();
        if (!hasImageLoaded) {
        	hasImageLoaded = true;
        	animateAlpha(thumbGroup, 0.1f ,1,500);
        	animateAlpha(image, 0,1,500);
        }
    }
    
    private WebImage.OnLoadListener imageListener = new WebImage.OnLoadListener() {  
    		public void onLoad(WebImage image) {
                // The loaded image's own width and height decide the box size, so the border and
                // overlays match the picture rather than the cell.
                updateImageSize(image.getWidth(), image.getHeight());
            }	
    };
    private void animateAlpha(View v, float from, float to, int millis) {
    	AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(millis);
        // Fill-after keeps the final alpha once the animation ends; a zero duration applies it at
        // once.
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }
}
