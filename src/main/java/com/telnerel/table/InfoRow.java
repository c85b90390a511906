/*
 * Renders a read-only row with a label column and a bold value column, both taken from the row
 * element's attributes. The constructor stores label and text and runs checkClickable. getView
 * applies width, alignment and text to a new or recycled RowLayout on each bind, so a recycled
 * view carries nothing over from a previous row.
 */
package com.telnerel.table;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.theme.TableViewStyle;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

/**
 * An InfoRow is a TableRow that contains two 
 * columns - a label and the row data.   
 * 
 * Properties:
 *  label - description label
 *  text - data text
 *  
 */
public class InfoRow extends TableRow {
    private static final String TAG = "InfoRow";
	
	private String label;
	private String text;
	
	public InfoRow(TableInfo tblInfo, Element data) {
		super(tblInfo, data);

		// read the row properties
		label = data.getAttribute("label");
		text = data.getAttribute("text");
		
		checkClickable();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		RowLayout rowView = (RowLayout)convertView;
		if (rowView == null) {
			rowView = new RowLayout(tableInfo.APP, tableInfo.STYLE);
		}
		
		rowView.labelView.setText(label);
		rowView.labelView.setWidth(dip(Functions.getInt(data.getAttribute("labelwidth"), 100)));
		// Only the exact value right gives right alignment; any other value, or a missing
		// labelalign, resets to left, which also undoes a right alignment left on a recycled view.
		if ("right".equals(data.getAttribute("labelalign"))) {
			rowView.labelView.setGravity(Gravity.RIGHT);
		}
		else {
			rowView.labelView.setGravity(Gravity.LEFT);
		}
		
		// Backslash-n sequences in the text attribute become real line breaks, so the value can
		// span several lines.
		rowView.textView.setText(text.replace("\\n", "\n"));
		
		rowView.setFocusable(!isClickable);
		return rowView;
	}

	public static class RowLayout extends LinearLayout {
		public TextView textView;
		public TextView labelView;
		private TelnerelApplication APP;
		
		/**
		 * The label defaults to 100 dips wide and is replaced on each bind from labelwidth; the
		 * value view is added without layout params, so it wraps its text.
		 */
		public RowLayout(TelnerelApplication app, TableViewStyle style) {
			super(app);
			APP = app;
			
			// view for label
			labelView = new TextView(app);
			labelView.setTextColor(style.labelColor);
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			labelView.setPadding(dip(15), dip(8), dip(10), dip(8));
			labelView.setWidth(dip(100));
			addView(labelView);
			
			// value
	        textView = new TextView(app);
	        textView.setTextColor(Color.parseColor("#FF333333"));
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	        textView.setTypeface(Typeface.DEFAULT_BOLD);
	        textView.setPadding(0, dip(8), dip(15), dip(8));
			addView(textView);
		}
		
		private int dip(int px) {
			return APP.getPixels(px);
		}
		
	    @Override
	    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	        super.onLayout(changed, left, top, right, bottom);
	    }
	}
}
