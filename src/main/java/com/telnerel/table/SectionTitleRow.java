/*
 * Shows the row's title attribute as a bold heading line on a grey background.
 */
package com.telnerel.table;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.w3c.dom.Element;

public class SectionTitleRow extends TableRow {

	private String title;

	public SectionTitleRow (TableInfo ti, Element data) {
		super(ti,data);
		
		title = data.getAttribute("title");
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {

		TextView v = (TextView) convertView;

		// Styling happens only for a new view, and a recycled view already carries it, so only the
		// text is reset below.
		if (v == null) {
			v = new TextView(tableInfo.APP);
			v.setTextColor(Color.parseColor("#FF333333"));
			v.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
			v.setTextSize(18);
			v.setTypeface(Typeface.DEFAULT_BOLD);
			// Padding is given in dp and converted to pixels by getPixels.
			v.setPadding(APP.getPixels(15),APP.getPixels(2),APP.getPixels(10),APP.getPixels(2));
			v.setFocusable(true);
			
		}

		v.setText(title);
		return v;
	}

}
