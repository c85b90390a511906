/*
 * Shows a label on the left and a bold, right-aligned value on the right of one line, both read
 * from the row's label and text attributes.
 */
package com.telnerel.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.theme.TableViewStyle;

import org.w3c.dom.Element;

public class ValueRow extends TableRow {
	private static final String TAG = "ValueRow";
	private String label;
	private String text;
	
	public ValueRow(TableInfo ti, Element data) {
		super(ti,data);
		label = data.getAttribute("label");
		text = data.getAttribute("text");
	}

	/**
	 * Uses LinearLayout's default horizontal orientation, and the equal 0.5 weights split the
	 * width between label and value.
	 */
	public static class RowLayout extends LinearLayout {

		public TextView labelView, textView;

		public RowLayout(Context context,TableViewStyle STYLE) {
			super(context);
			
			this.labelView = new TextView(context);
			this.labelView.setTextColor(STYLE.labelColor);
			this.labelView.setTextSize(14);
			this.labelView.setPadding(30, 15, 30, 15);
			this.labelView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .5f)); 
			addView(this.labelView);

			this.textView = new TextView(context);
			this.textView.setTextColor(Color.parseColor("#FF333333"));
			this.textView.setTextSize(16);
			this.textView.setTypeface(Typeface.DEFAULT_BOLD);
			// There is no left padding, since the label's right padding already separates the two.
			this.textView.setPadding(0, 15, 30, 15);
			this.textView.setGravity(Gravity.RIGHT);
			this.textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, .5f)); 
			addView(this.textView);
		}
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
		}
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// The cast holds because reuse types are keyed by the type string, so a recycled view
		// comes from another value row.
		RowLayout layout = (RowLayout) convertView;
		if (layout == null) {
			layout = new RowLayout(tableInfo.APP,tableInfo.STYLE);
		}

		// Only the value turns literal backslash-n pairs into line breaks; the label is shown as
		// written.
		layout.labelView.setText(label);
	
		layout.textView.setText(text.replace("\\n", "\n"));

		return layout;
	}

}
