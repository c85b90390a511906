package com.telnerel.table;

import android.view.View;
import android.view.ViewGroup;

import com.telnerel.util.Functions;

import org.w3c.dom.Element;

/**
 * A DividerRow is a TableRow that contains a colored divider view.
 * 
 * Properties:
 *  height - height in dips of the row 
 *  color - color of the view divider
 *  
 */
public class DividerRow extends TableRow {
    private static final String TAG = "LabelRow";
    
	private int height;

	public DividerRow(TableInfo tblInfo, Element data) {
		super(tblInfo, data);

		// read the row properties
		height = Integer.parseInt(data.getAttribute("height"));
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = new View(tableInfo.APP);
			// The color is set only when the view is created, so a recycled view keeps the color
			// of the row that made it.
			rowView.setBackgroundColor(Functions.getColor(data.getAttribute("color"), 0xFFE0E0E0));
			rowView.setFocusable(true);
		}
		
		// Height is in dips and converted to pixels on every bind.
		rowView.setMinimumHeight(tableInfo.APP.getPixels(height));
		return rowView;
	}
}
