/*
 * Shows one web image inside a relative layout at a fixed pixel size from the element's imagewidth
 * and imageheight attributes. The constructor reads the attributes, adds the image and starts
 * loading it, and onLayout places it at the top of the view, aligned by the align attribute.
 */
package com.telnerel.appbuilder.ui;

import android.widget.RelativeLayout;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.ui.WebImage;

import org.w3c.dom.Element;

public class BannerImageView extends RelativeLayout {
	protected static final String TAG = "BannerImageView";
	private WebImage image;
	public String src = "";
	public String align = "";
	private int _imageWidth = 0;
	private int _imageHeight = 0;
	
	public BannerImageView(TelnerelApplication app, Element data) {
		super(app);
		
		// Both attributes must hold integers: getAttribute returns an empty string for a missing
		// attribute, and Integer.valueOf then throws NumberFormatException.
		_imageWidth = Integer.valueOf(data.getAttribute("imagewidth"));
		_imageHeight = Integer.valueOf(data.getAttribute("imageheight"));
		
		image = new WebImage(app);
		addView(image);

		src = data.getAttribute("src");
		align = data.getAttribute("align");
		
		load();
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		 if ( image != null ) {
			int w = this.getWidth();
			int h = this.getHeight();
	
			int pw = _imageWidth;
			int ph = _imageHeight;
			
			if ( pw > 0 && ph > 0 ) {
				int imgLeft = 0;
				
				// Any other align value keeps imgLeft at 0, which is left alignment; with w=320
				// and pw=200, center gives 60 and right gives 120.
				if ( align.equals("right") ) imgLeft = w - pw;
				if ( align.equals("center") ) imgLeft = (w - pw) / 2;
				image.layout(imgLeft,0,imgLeft + pw, ph);
			}
		 }
	}

	public void load() {
		if ( ! src.equals("") ) {
			image.src = src;

			image.load();
		}
	}
}
