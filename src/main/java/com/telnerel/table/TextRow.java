/*
 * Shows an optional small label above a block of text, both taken from the row's XML attributes,
 * with an optional named font for the text. Views are recycled per reuse type, so getView sets
 * every text, visibility and font on each call.
 */
package com.telnerel.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.theme.TableViewStyle;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class TextRow extends TableRow {
	private static final String TAG = "TextRow";

	private String label;
	private String text;
	private String fontName = "";
	
	public TextRow(TableInfo ti, Element data) {
		super(ti,data);
		label = data.getAttribute("label");
		text = data.getAttribute("text");
		fontName = data.getAttribute("font");
		
		// Clickability comes from the action and clickable attributes.
		checkClickable();
	}

	public static class RowLayout extends LinearLayout {
		
		public TextView labelView, textView;
		public String fontName = "";
		
		public RowLayout(Context context,TableViewStyle STYLE) {
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
	
			this.labelView = new TextView(context);
			this.labelView.setTextColor(STYLE.labelColor);
			this.labelView.setTextSize(14);
			this.labelView.setPadding(30, 15, 30, 0);
			addView(this.labelView);

			this.textView = new TextView(context);
			this.textView.setTextColor(Color.parseColor("#FF333333"));
			this.textView.setTextSize(16);
			this.textView.setTypeface(Typeface.DEFAULT);
			this.textView.setPadding(30, 15, 30, 15);
			addView(this.textView);
		}
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
		}
		
		/**
		 * The last font name is remembered so that getFont runs only when the name changes.
		 * Because the starting name is empty, an empty font attribute leaves the default typeface.
		 */
		public void setFont(String fontName){
			if (!fontName.equals(this.fontName)){
				this.fontName = fontName;
				Typeface tf = TelnerelApplication.getFont(fontName);
				this.textView.setTypeface(tf);
			}
		}
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		RowLayout layout = (RowLayout) convertView;
		if (layout == null) {
			layout = new RowLayout(tableInfo.APP,tableInfo.STYLE);
		}

		// Literal backslash-n pairs in the XML become real line breaks.
		layout.labelView.setText(label.replace("\\n", "\n"));
		layout.textView.setText(text.replace("\\n", "\n"));
		
		// Visibility is set both ways because a recycled layout may have been hidden by an earlier
		// row that had no label.
		if (Functions.isBlank(label)){
			layout.labelView.setVisibility(View.GONE);
		}else{
			layout.labelView.setVisibility(View.VISIBLE);
		}
		layout.setFont(fontName);
		
		// Rows without an action or clickable flag are made focusable, and clickable ones are not.
		layout.setFocusable(!isClickable);
		
		return layout;
	}

}
