/*
 * Adds blank vertical space of an XML-set height as a non-selectable row.
 */
package com.telnerel.table;

import android.view.View;
import android.view.ViewGroup;

import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class SpacerRow extends TableRow {
	private static final String TAG = "SpacerRow";
	private int height;
	
	public SpacerRow (TableInfo ti, Element data) {
		super(ti,data);
		// A missing or non-numeric height attribute gives no height.
		height = Functions.getInt(data.getAttribute("height"), 0);
		// The list does not let disabled rows be tapped, so the spacer never starts an action.
		isEnabled = false;
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			v = new View(tableInfo.APP);
		}

		// This is applied on every call because a recycled view may still hold another spacer's
		// height.
		v.setMinimumHeight(tableInfo.APP.getPixels(height));
		
		return v;
	}
}
