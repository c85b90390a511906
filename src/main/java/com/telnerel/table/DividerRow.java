package com.telnerel.table;

import android.view.View;
import android.view.ViewGroup;

import com.telnerel.util.Functions;

import org.w3c.dom.Element;

/**
 * A DividerRow is a TableRow that contains a colored divider view.
 * 
 * Properties:
 *  height - height in dips of the row, 1 when missing or not a number
 *  color - color of the view divider
 *  
 */
public class DividerRow extends TableRow {
    private static final String TAG = "DividerRow";
    
	private int height;

	public DividerRow(TableInfo tblInfo, Element data) {
		super(tblInfo, data);

		// read the row properties
		height = Functions.getInt(data.getAttribute("height"), 1);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = new View(tableInfo.APP);
			rowView.setFocusable(true);
		}
		// The color is set on every bind, so a recycled view takes this row's color.
		rowView.setBackgroundColor(Functions.getColor(data.getAttribute("color"), 0xFFE0E0E0));
		
		// Height is in dips and converted to pixels on every bind.
		rowView.setMinimumHeight(tableInfo.APP.getPixels(height));
		return rowView;
	}
}
