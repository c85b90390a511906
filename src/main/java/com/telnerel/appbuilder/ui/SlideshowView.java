/*
 * Horizontally paged photo viewer: slides sit one page width apart inside a content view within a
 * HorizontalScrollView, and releasing a touch snaps the scroll to a whole page. selectedIndex
 * drives both the scroll position at layout and the offsets passed to the slides, which decide
 * which images stay loaded. loadArrayID is the entry point: it reads a list of photo elements
 * stored as a temp var, builds one slide per element, then selects the starting slide.
 */
package com.telnerel.appbuilder.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.DataServiceDelegate;
import com.telnerel.data.DataServiceResult;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SlideshowView extends RelativeLayout implements DataServiceDelegate {
	protected static final String TAG = "SlideshowView";
	public TelnerelApplication APP;
	public int selectedIndex = 0;
	public int NumPages;
	public int pageWidth = 0;
	public ArrayList<SlideshowSlide> pages;
	private MainScrollView scrollView;
	private ScrollContentView contentView;

	public SlideshowView(TelnerelApplication A) {
		super(A);
		APP = A;
		setBackgroundColor(Color.BLACK);
		pages = new ArrayList<SlideshowSlide>();
		scrollView = new MainScrollView(A); 
		scrollView.Slideshow = this;
		contentView = new ScrollContentView(A);
		scrollView.addView(contentView);
		addView(scrollView);
	}	

	public void loadArrayID(String arrayID, int slideIndex) {
		@SuppressWarnings("unchecked")
		ArrayList<Element> list = (ArrayList<Element>) APP.getTempVar(arrayID);
		// InitArrayList appends to pages without clearing it.
		InitArrayList(list);
		setSelectedIndex(slideIndex);
		// Called even if setSelectedIndex skipped its update because the index was already
		// selected, so the slides always get their first offsets.
		updatePageOffsets();
	}
	
	public void InitArrayList(ArrayList<Element> photoList) {
		NumPages = photoList.size();
		for (int i=0; i<NumPages; i++) {
			Element PX = photoList.get(i);
			SlideshowSlide SS = new SlideshowSlide(this);
			SS.slideIndex = i;
			SS.initPhotoItem(PX);
			contentView.addView(SS);
			pages.add(SS);
		}
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		scrollView.layout(0, 0, r-l, b-t);
		int FW = getWidth();
		int FH = getHeight();
		pageWidth = FW;
		for (int i=0; i<NumPages; i++) {
			SlideshowSlide PG = pages.get(i);
			int X = i * FW;
			PG.layout(X, 0, X+FW, FH);
		}
		contentView.layout(0, 0, NumPages*FW, FH);
		// Every layout pass jumps back to the selected page, so a resize keeps the same slide in
		// view.
		scrollView.scrollTo(selectedIndex * pageWidth, 0);
	}
	
	@Override
	public void onDataServiceResult(DataServiceResult DSR) {
	}
	
	public void setSelectedIndex(int index) {
		if (index != selectedIndex) {
			selectedIndex = index;
			updatePageOffsets();
		}
	}
	
	public void updatePageOffsets() {
		for (int i=0; i<pages.size(); i++) {
			SlideshowSlide PV = pages.get(i);
			PV.setSlideOffset(i - selectedIndex);
		}
	}

	public void scrollToIndex(int index) {
		float newScrollX = pageWidth * index;
		float curScrollX = scrollView.getScrollX();
		// Skips the animation when the view is already at that page, but the selection is still
		// updated.
		if (newScrollX != curScrollX) {
			scrollView.smoothScrollTo(pageWidth * index, 0);
		}
		setSelectedIndex(index);
	}
	
	private class MainScrollView extends HorizontalScrollView implements View.OnTouchListener {
		public SlideshowView Slideshow;
		private float lastX = -1;
		private int direction = 0;

		public MainScrollView(Context context) {
			super(context);
			setOnTouchListener(this);
		}

		@Override
		public boolean onTouch(View V, MotionEvent event) {
			boolean handled = false;
			int PW = Slideshow.pageWidth;
			if (PW != 0) {  // wait for layout to finish...
				int ACTION = event.getAction();
				if (ACTION == MotionEvent.ACTION_DOWN || ACTION == MotionEvent.ACTION_MOVE) {
					float curX = event.getRawX();
					// determine scroll direction after move...
					if (ACTION == MotionEvent.ACTION_MOVE) {
						if (lastX >= 0) {
							if (curX > lastX) { direction = -1; }
							if (curX < lastX) { direction = 1; }
							if (curX == lastX) { direction = 0; }
						}
						else {
							direction = 0;
						}
					}
					lastX = curX;
				}
				else if (ACTION == MotionEvent.ACTION_UP || ACTION == MotionEvent.ACTION_CANCEL) {
					// With PW 1000 and a scroll of 1300, moving right gives ceil 1.3, page 2;
					// moving left gives floor, page 1; no movement rounds to page 1.
					float SX = getScrollX();
					int nextPage = 0;
					if (direction > 0) nextPage = (int)Math.ceil(SX / PW);  // scroll right, snap to next page...
					if (direction < 0) nextPage = (int)Math.floor(SX / PW);  // scroll left, snap to previous page...
					if (direction == 0) {  // not moving, snap to closest page...
						nextPage = Math.round(SX / PW);
					}
					Slideshow.scrollToIndex(nextPage);
					// Reset so that a move arriving without a down event counts as having no
					// direction.
					lastX = -1;
					// Consuming up and cancel stops HorizontalScrollView from running its own
					// fling on top of the snap. Down and move return false, so normal dragging
					// still works.
					handled = true;
				}
			}
			return handled;
		}
	}
	
	private class ScrollContentView extends RelativeLayout {
		public ScrollContentView(Context context) {
			super(context);
		}

		/**
		 * Empty, so RelativeLayout does not overwrite the slide positions that
		 * SlideshowView.onLayout sets.
		 */
		@Override
		public void onLayout(boolean changed, int l, int t, int r, int b) {
		}

	}
	
}
