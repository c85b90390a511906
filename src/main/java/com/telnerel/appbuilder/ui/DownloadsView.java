/*
 * Shows a scrollable list of library items whose status is "ok", "queued" or "loading", under a
 * "Downloads" title inside a translucent bordered panel. The constructor builds the title, border
 * and scroll view, subscribes to the library manager's "item.status" and "item.progress" events,
 * then fills the list through buildView. Status events add or hide rows, and progress events only
 * refresh a row's subtitle. Rows are kept in ViewMap by library item ID and reused, downloadList
 * holds the shown items in order, and onLayout stacks the visible rows of downloadList by hand.
 * clean must be called to drop both subscriptions.
 */
package com.telnerel.appbuilder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.library.DownloadManager;
import com.telnerel.library.LibraryItem;
import com.telnerel.library.LibraryManager;
import com.telnerel.presenter.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadsView extends RelativeLayout
{
	protected static final String TAG = "DownloadsView";	

	private TelnerelApplication APP;
	private ScrollView scrollView;
	private ScrollContentView contentView;

	private TextWrapper TopLabel;
	private MyBorder BORDER;
	

	public DownloadsView(TelnerelApplication APP)
	{		
		super(APP);
		this.APP = APP;
		this.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));
		this.setBackgroundResource(R.drawable.load_bg);

		// The border is added before the scroll view, which later gets the same bounds, so it is
		// drawn beneath the list.
		BORDER = new MyBorder(this);
		BORDER.setBackgroundColor(Color.argb(204, 255, 255, 255));
		this.addView(BORDER);
		
		TopLabel = new TextWrapper(APP);
		TextView TXT = new TextView(APP);
		TXT.setText("Downloads");
		TXT.setTextColor(Color.argb(153, 0, 0, 0));
		TXT.setMaxHeight(40);
		TXT.setMaxLines(1);
		TXT.setGravity(Gravity.CENTER);
		TXT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		TXT.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 				
		TopLabel.addView(TXT);
		this.addView(TopLabel);		

		// Add the ScrollView and inner ScrollContentView
		scrollView = new ScrollView(APP);		
		scrollView.setHorizontalFadingEdgeEnabled(false);
		contentView = new ScrollContentView(APP);
		scrollView.addView(contentView);
		this.addView(scrollView);
		
		// The listener fields, ViewMap and downloadList are set by field initializers, which run
		// before this constructor body, so they are ready here and in buildView.
		APP.libraryManager.addEventListener("item.status", statusListener);
		APP.libraryManager.addEventListener("item.progress", progressListener);
		
		buildView();
	}

	
	private void itemProgressUpdated(LibraryItem item)
	{		
		// Items that never got a row are ignored.
		DownloadListItemView LIV = getItemView(item);
		if (LIV != null)
			LIV.updateStatusLabel();
	}
	
	
	private void itemStatusUpdated(final LibraryItem item)
	{		
		// Any other status hides the row: the item leaves downloadList but its view stays in
		// ViewMap, so a later shown status makes the same view visible again.
		if (item.currentStatus.equals("ok") || item.currentStatus.equals("queued") || item.currentStatus.equals("loading"))
			addItem(item);
		else
			removeItem(item);
		
		// Hidden rows get their label refreshed too, since removeItem keeps the view in ViewMap.
		DownloadListItemView LIV = getItemView(item);
		if (LIV != null)
			LIV.updateStatusLabel();

		// A new layout pass restacks the rows, so rows below a removed item move up by one row
		// height.
		requestLayout();
	}
	

	private void addItem(LibraryItem item)
	{		
		DownloadListItemView LIV = this.buildItemView(item);
		// Repeated status events for a listed item would otherwise list it twice and give it two
		// slots in onLayout.
		if (!downloadList.contains(item))
			downloadList.add(item);
		
		// Needed for a row hidden earlier by removeItem.
		LIV.setVisibility(View.VISIBLE);
	}
	

	private void removeItem(LibraryItem item)
	{		
		// Leaving downloadList is what takes the row out of onLayout's stacking; the view stays
		// attached and is only made invisible.
		downloadList.remove(item);
		
		DownloadListItemView LIV = getItemView(item);
		if (LIV != null)
			LIV.setVisibility(View.INVISIBLE);
	}
	
	

	/**
	 * Discards all rows and rebuilds them from the manager's current items, in the manager's
	 * order.
	 */
	public void buildView()
	{
		contentView.removeAllViews();
		ViewMap.clear();
		downloadList.clear();
		
		for (LibraryItem item : APP.libraryManager.getItems())
		{
			if (item.currentStatus.equals("ok") || item.currentStatus.equals("queued") || item.currentStatus.equals("loading"))
				addItem(item);
		}
	}

	
	/**
	 * One row view per libraryItemID; only buildView removes entries.
	 */
	private HashMap<String, DownloadListItemView> ViewMap = new HashMap<String, DownloadListItemView>();
	/**
	 * Sets the on-screen order: items are appended when they reach a shown status, so a re-added
	 * item moves to the bottom.
	 */
	private ArrayList<LibraryItem> downloadList = new ArrayList<LibraryItem>(); 	
	
	
	public DownloadListItemView getItemView(LibraryItem item)
	{
		return ViewMap.get(item.libraryItemID);
	}
	
	
	public DownloadListItemView buildItemView(LibraryItem item)
	{
		DownloadListItemView LIV;
		
		// reuse the view of an existing item
		if (ViewMap.containsKey(item.libraryItemID))
		{
			LIV = ViewMap.get(item.libraryItemID);
		}
		else
		{
			LIV = new DownloadListItemView(this, item);
			ViewMap.put(item.libraryItemID, LIV);
			contentView.addView(LIV);
		}
		
		return LIV;				
	}
	
	
	private class ScrollContentView extends RelativeLayout
	{
		public ScrollContentView(Context context)
		{
			super(context);
		}
	
		// children are positioned by DownloadsView.onLayout
		@Override
		public void onLayout(boolean changed, int l, int t, int r, int b)
		{

		}

	}
	
	
	protected class DownloadListItemView extends ViewGroup
	{
		private LibraryItem item;
		private TextView titleView;
		private TextView subtitleView;
		private View Line;	
		
		private ImageView IMAGE;
		private Button deleteButton;
		private DownloadsView DV;		

		
		public DownloadListItemView(DownloadsView DV, LibraryItem item)
		{
			super(DV.APP);
			
			this.DV = DV;
			this.item = item;
			
			titleView = new TextView(DV.APP);
			// The title is set once here and is not refreshed by the status handlers.
			titleView.setText(item.getLabel());
			titleView.setTextColor(Color.argb(204, 0, 0, 0)); 
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setMaxLines(1);
			this.addView(titleView);

			subtitleView = new TextView(DV.APP);
			subtitleView.setTextColor(Color.argb(127, 0, 0, 0)); 
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			subtitleView.setMaxLines(1);
			// Called only after subtitleView exists, as it writes that view's text.
			updateStatusLabel();
			this.addView(subtitleView);

			IMAGE = new ImageView(DV.APP);
			
			// Formats other than pdf, jpg, png, zip or mp4 get the plain page icon.
			if (item.format.equals("pdf"))
				IMAGE.setImageResource(R.drawable.page_white_acrobat);
			else if (item.format.equals("jpg") || item.format.equals("png"))
				IMAGE.setImageResource(R.drawable.page_white_picture);
			else if (item.format.equals("zip"))
				IMAGE.setImageResource(R.drawable.page_white_compressed);
			else if (item.format.equals("mp4"))
				IMAGE.setImageResource(R.drawable.page_white_film);
			else
				IMAGE.setImageResource(R.drawable.page_white);

			IMAGE.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.addView(IMAGE);

			Line = new View(DV.APP);
			Line.setBackgroundColor(Color.argb(51, 0, 0, 0));
			this.addView(Line);

			deleteButton = new Button(DV.APP);
			this.addView(deleteButton);
			deleteButton.setText("Delete");
			deleteButton.setGravity(Gravity.CENTER);			

			deleteButton.setMaxWidth(100);
			deleteButton.setMinWidth(100);
			deleteButton.setMinHeight(50);
			deleteButton.setMaxHeight(50);
			deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

			deleteButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{				
					item.delete();					
				}
			});

			// Tapping the row outside the delete button marks the item as a favorite, then opens
			// it.
			this.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					item.addFavorite();
					item.OpenItem();
				}
			});
		}		

		
		private int dip(int dips)
		{			
			return DownloadsView.this.APP.getPixels(dips);
		}
		

		/**
		 * A status other than the three handled ones, including "ok" with a length of 0, is shown
		 * as the raw status text, so such a row reads "ok".
		 */
		public void updateStatusLabel()
		{
			if (item.currentStatus.equals("ok") && item.length > 0)			
				subtitleView.setText(DownloadManager.humanReadableByteCount(item.length, false));			
			else if (item.currentStatus.equals("loading"))
				subtitleView.setText(item.progressText);
			else if (item.currentStatus.equals("queued"))
				subtitleView.setText("Waiting...");
			else
				subtitleView.setText(item.currentStatus);

		}


		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{						
			int W = (r - l);
			int H = (b - t);

			// IY is the top of a 40-dip band centred vertically; in a 100-dip row it is 30,
			// putting the icon at 30–70, the title top at 28, the subtitle top at 52 and the
			// button at 25–60 dips.
			int IY = (H - dip(40)) / 2;
			
			// Text stops 130 dips from the right, leaving room for the 100-dip button and its
			// 20-dip margin.
			titleView.layout(dip(80), IY - dip(2), W - dip(130), H);
			subtitleView.layout(dip(80), IY+dip(22), W - dip(130), H);
						
			IMAGE.layout(dip(20), IY, dip(60), IY + dip(40));
			
			Line.layout(0, H-1, W, H);
			
			deleteButton.layout(W-dip(20)-dip(100), IY-dip(5), W-dip(20), IY + dip(30));
		}

	}
	
	
	private int dip(int dips)
	{	
		return APP.getPixels(dips);
	}
	

	protected static final int rowHeight = 100;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{		
		// The panel keeps 20 dips left and right, 70 above for the title band and 20 below. For a
		// 400×800 view at one pixel per dip, SBW is 360 and SBH 710, so the panel spans 20–380 by
		// 70–780.
		int SBW = (r - l) - dip(40);
		int SBH = (b - t) - dip(90);

		// The title, border and scroll view move only when bounds change, but rows are restacked
		// on every pass, as the requestLayout from a status event needs.
		if (changed)
		{		
			TopLabel.layout(dip(20), dip(20), dip(20)+SBW, dip(70));
			
			BORDER.layout(dip(20), dip(70), dip(20)+SBW,  dip(70) + SBH);
			BORDER.setSize(SBW, SBH);
			
			scrollView.layout(dip(20), dip(70), dip(20)+SBW, dip(70) + SBH);
		}
				
		int Y=0;
		
		for (LibraryItem item : downloadList)
		{					
			DownloadListItemView IV = getItemView(item);
			
			// Only visible rows take space; each takes rowHeight dips from the top down.
			if (IV.getVisibility() == View.VISIBLE)
			{
				IV.layout(0, Y, SBW, Y + dip(rowHeight));
				Y += dip(rowHeight);			
			}
		}		
		
		// The content height is the sum of the rows, e.g. three rows give 300 dips, which sets how
		// far the list scrolls.
		contentView.layout(0, 0, SBW, Y);		
	}		
	
	private LibraryManager.ItemEventListener statusListener = new LibraryManager.ItemEventListener()
	{
		public void onEvent(LibraryManager.ItemEvent event)
		{
			itemStatusUpdated(event.item);						
		}
	};
	
	private LibraryManager.ItemEventListener progressListener = new LibraryManager.ItemEventListener()
	{
		public void onEvent(LibraryManager.ItemEvent event)
		{
			itemProgressUpdated(event.item);						
		}
	};	

	// Called as the view's screen closes: the application-wide manager lets go of the view.
	public void clean()
	{
		APP.libraryManager.removeEventListener("item.status", statusListener);
		APP.libraryManager.removeEventListener("item.progress", progressListener);
	}


	private class TextWrapper extends RelativeLayout
	{
		public TextWrapper(Context context)
		{
			super(context);
		}
	}
	

	private class MyBorder extends View
	{		
		/**
		 * Its bounds stay empty, so nothing is drawn, until setSize is called from onLayout.
		 */
		public ShapeDrawable Border = new ShapeDrawable(new RectShape());

		public MyBorder(DownloadsView DV)
		{
			super(DV.APP);

			Paint paint = Border.getPaint();
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(4);
			// setColor sets full opacity, so the alpha of 60 must come after it to take effect.
			paint.setAlpha(60);			
			paint.setStyle(Paint.Style.STROKE);
			
			Border.setBounds(0, 0, 0, 0);
		}

		public void setSize(int width, int height)
		{
			invalidate();
			Border.setBounds(0, 0, width, height);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			Border.draw(canvas);
		}
	}

	
}
