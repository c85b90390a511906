/*
 * One page of the slideshow: a web image filling the page, with a translucent caption strip across
 * its bottom. initPhotoItem must run before layout, because onLayout places the caption that it
 * creates. SlideshowView calls setSlideOffset with the slide's distance from the selected page, so
 * the image is loaded only when near and freed when far away.
 */
package com.telnerel.appbuilder.ui;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerel.data.XLib;
import com.telnerel.ui.WebImage;

import org.w3c.dom.Element;

public class SlideshowSlide extends RelativeLayout {
	protected static final String TAG = "SlideshowSlide";
	public int slideIndex = -1;
	private SlideshowView Slideshow;
	private int slideOffset = 0;
	private WebImage IMAGE = null;
	private TextView caption;	
	private boolean slideLoaded = false;

	public SlideshowSlide(SlideshowView SS) {
		super(SS.APP);
		Slideshow = SS;

		IMAGE = new WebImage(SS.APP);
		IMAGE.scaleCenter();
		addView(IMAGE);
		
	}
	
	public void initPhotoItem(Element data) {
		Element IX = XLib.getChildNode(data, "image");
		if (IX != null) {
			IMAGE.src = IX.getAttribute("src");
		}
		String label = data.getAttribute("label");
		
		caption = new TextView(Slideshow.APP);
		caption.setBackgroundColor(Color.argb(100, 255, 255, 255));
		caption.layout(0, 0, 500, 100);
		LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17.0f);
		caption.setLayoutParams(paras);
		caption.setTextColor(Color.BLACK);
		caption.setText(label);
		caption.setPadding(50, 15, 0, 0);
		addView(caption);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// The caption takes the bottom 50 pixels and draws over the image, because it was added
		// after the image.
		caption.layout(0, b - t - 50, r - l, b - t);
		IMAGE.layout(0, 0, r - l, b - t);
	}

	
	public void setSlideOffset(int offset) {
		slideOffset = offset;
		// if we are next to the currently loaded slide, then go ahead and load...
		if (offset >= -1 && offset <= 1) {
			if (!slideLoaded) this.loadPage();
		}
		// if we have swiped so far ahead that the slide can be unloaded, do it now...
		if (offset > 3 || offset < -3) {
			if (slideLoaded) this.unloadPage();
		}
	}

	private void loadPage() {
		if (!slideLoaded) {
			if (IMAGE != null) { slideLoaded = true; IMAGE.load(); }
		}
	}

	private void unloadPage() {
		IMAGE.unload();
		slideLoaded = false;
	}

}
