/*
 * Renders a single styled line of text whose content, size, color and font come from the row
 * element's attributes. getView reuses or creates a LocalTextView and passes the attributes to its
 * update methods. Each update method remembers the last value it applied and skips the setter when
 * nothing changed.
 */
package com.telnerel.table;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

/**
 * A LabelRow is a TableRow that shows a single label. 
 * 
 * Properties:
 *  label - text label
 *  textsize - size in dips for the label (default is 18)
 *  
 */
public class LabelRow extends TableRow {
    private static final String TAG = "LabelRow";
	
	private String label;

	public LabelRow(TableInfo tblInfo, Element data) {
		super(tblInfo, data);

		// read the row properties
		label = data.getAttribute("label");
		
		// check whether the row is clickable
		checkClickable();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		LocalTextView rowView = (LocalTextView)convertView;

		if (rowView == null) {
	        rowView = new LocalTextView(tableInfo.APP);
	        // Padding is set only when the view is created; a recycled view keeps the padding it
	        // already has.
	        rowView.setPadding(APP.getPixels(15), APP.getPixels(8), APP.getPixels(15), APP.getPixels(8));
		}
		
		rowView.setText(label);
		rowView.updateTextSize(data.getAttribute("textsize"));
		rowView.updateTextColor(data.getAttribute("textcolor"));
		rowView.updateFont(data.getAttribute("font"));
		rowView.setFocusable(!isClickable);
		return rowView;
	}

	private static class LocalTextView extends TextView {
		private String fontName = "";
		private int textSize = 0;
		private int textColor = 0;
		
		public LocalTextView(Context context) {
			super(context);
		}

		/**
		 * A color equal to the cached one is skipped; because the cache starts at 0, a parsed
		 * color of 0 on a new view leaves the view's current color in place.
		 */
		public void updateTextColor(String value) {
			int color = Functions.getColor(value, 0xFF333333); 
			if (color != textColor) {
				textColor = color;
				setTextColor(color);
			}
		}

		public void updateTextSize(String value) {
			// The size is applied in dip units, so the default of 18 keeps the same physical size
			// across screen densities.
			int size = Functions.getInt(value, 18); 
			if (size != textSize) {
				textSize = size;
				setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			}
		}

		public void updateFont(String fontName) {
			// The cache starts as the empty string, and a missing font attribute is also empty, so
			// a new view keeps its default typeface and getFont is not called.
			if (!fontName.equals(this.fontName)) {
				this.fontName = fontName;
				Typeface font = TelnerelApplication.getFont(fontName); 
				setTypeface(font);
			}
		}		
	}
}
