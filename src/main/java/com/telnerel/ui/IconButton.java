/*
 * Draws a button as an optional icon followed by an optional label, both set from element
 * attributes and coloured by an IconButtonStyle. Touch down swaps in the style's tap colours, and
 * up or cancel restores the normal ones. onTouch returns false, so the touch is not consumed.
 * updateStyle must run before any touch or setTextSize, since both read STYLE.
 */
package com.telnerel.ui;

import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.theme.IconButtonStyle;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class IconButton extends LinearLayout implements View.OnTouchListener {

	private static final String TAG = "IconButton";
	
	public IconButtonStyle STYLE;
	
	ImageView image;
	TextView labelView;
	TelnerelApplication app;
	/**
	 * These params objects are shared: setIconGap changes iconPadLeft in place, and checkPad
	 * decides which one the image uses.
	 */
	LayoutParams iconPadLeft;
	LayoutParams iconPadEven;
	int iconColor = 0x00000000;
	int textColor = 0xFFFFFFFF;
	boolean hasIcon = false;
	boolean hasLabel = false;
	
	public IconButton(TelnerelApplication app) {
		super(app);
		
		this.app = app;
		
		this.setBackgroundColor(0x00000000);
		
		// Setup layout params
		iconPadLeft = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		iconPadLeft.leftMargin = 10;
		iconPadEven = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		iconPadEven.leftMargin = 10;
		iconPadEven.rightMargin = 10;

		// Setup image view
		image = new ImageView(app);
		image.setScaleType(ImageView.ScaleType.CENTER);
		this.addView(image);

		// Setup label
		labelView = new TextView(app);
		labelView.setTextColor(textColor);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		labelView.setPadding(this.dip(12), 0, this.dip(12), this.dip(2));
		this.setGravity(Gravity.CENTER);
		this.addView(labelView);
		
		this.setOnTouchListener(this);
		
	}
	
	private int dip(int dips) {
		return app.getPixels(dips);
	}
	
	public void updateStyle(IconButtonStyle style,Element element) {
		

		this.STYLE = style;
		
		// The gap is stored before the icon and label are set, so the checkPad calls they make
		// apply params that already hold it.
		this.setIconGap(element.getAttribute("icongap"));
		this.setIconResourceName(element.getAttribute("icon"));
		this.setLabel(element.getAttribute("label"));
		this.setTextSize(element.getAttribute("textsize"));
		
		this.setBackgroundColor(0x00000000);
		this.setImageColorFilter(STYLE.iconColor);
		labelView.setTextColor(STYLE.labelColor);
		
	}
	
	public void setIconGap(String data) {
		iconPadLeft.rightMargin = Functions.getInt(data,0);
	}
	
	public void setImageColorFilter(int color) {
		// A colour of 0 removes tinting; otherwise MULTIPLY scales each icon pixel. For example,
		// 0xCCFFFFFF keeps the icon's colours and cuts its alpha to about 80%.
		if(color == 0) {
			image.setColorFilter(null);
		}
		else {
			image.setColorFilter(color,PorterDuff.Mode.MULTIPLY);
		}
	}

	public void setTextSize(String size) {
		// The style's label size is the fallback, and the plain-float setTextSize reads it in
		// scaled pixels, so 16 means 16sp.
		labelView.setTextSize(Functions.getInt(size,STYLE.labelSize));
		requestLayout();
	}
	
	public void setIconResourceName(String src) {
		
		if(src.equals("")) {
			
			hasIcon = false;
			image.setVisibility(View.GONE);
			this.checkPad();
			this.requestLayout();
			
		}
		else {

			int resID = app.getResourceID(src);

			// A resource ID of 0 is treated as no icon, the same as an empty name.
			if(resID == 0) {
			
				hasIcon = false;
				image.setVisibility(View.GONE);
				this.checkPad();
				this.requestLayout();
				
			}
			else {
			
				hasIcon = true;
				image.setImageResource(resID);
				image.setVisibility(View.VISIBLE);
				this.checkPad();
				this.requestLayout();
				
			}
			
		}
		
	}
	
	private void checkPad() {
		// Check padding
		if(hasIcon && hasLabel) {
			labelView.setPadding(0, 0, this.dip(12), this.dip(2));
			image.setLayoutParams(iconPadLeft);
		}
		else {
			image.setLayoutParams(iconPadEven);
			labelView.setPadding(this.dip(12), 0, this.dip(12), this.dip(2));
		}
	}
	
	public void setLabel(String label) {
		if(Functions.isBlank(label)) {
			hasLabel = false;
			labelView.setVisibility(View.GONE);
			labelView.setText("");
			this.checkPad();
			this.requestLayout();
		}
		else {
			hasLabel = true;
			this.checkPad();
			labelView.setText(label);
			labelView.setVisibility(View.VISIBLE);
			this.checkPad();
			this.requestLayout();
		}
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch(event.getAction()) {
		
			case MotionEvent.ACTION_MOVE:
				break;
				
			case MotionEvent.ACTION_DOWN:
				this.setBackgroundColor(STYLE.backgroundTapColor);
				this.setImageColorFilter(STYLE.iconTapColor);
				labelView.setTextColor(STYLE.labelTapColor);
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.setBackgroundColor(0x00000000);
				this.setImageColorFilter(STYLE.iconColor);
				labelView.setTextColor(STYLE.labelColor);
				break;
				
		}

		return false;
		
	}
	
}
