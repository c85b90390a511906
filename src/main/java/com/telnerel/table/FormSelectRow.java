/*
 * Renders a form row that pairs a right-aligned label with a spinner whose options come from the
 * row element's option children. The constructor builds a SelectInfo adapter from those options
 * and looks up the form field named by the name attribute. getView binds the adapter, selects the
 * option whose value matches the field's current value, and installs a listener. When the user
 * picks an option, itemSelected copies its value back into the field, so the form keeps the latest
 * choice. SelectItem holds one value and label pair, and RowLayout holds the label and spinner
 * views.
 */
package com.telnerel.table;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.FormField;
import com.telnerel.data.XLib;
import com.telnerel.theme.TableViewStyle;
import com.telnerel.util.Functions;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class FormSelectRow 
	extends TableRow
{
	private static final String TAG = "FormSelectRow";

	/**
	 * Built once per row in the constructor and set as the spinner adapter on each bind, so the
	 * option list is parsed only once.
	 */
	private final SelectInfo selectInfo;
	private String label;
	private FormField field;
	private String fieldName;

	/**
	 * Creates an instance of the select row.
	 * */
	public FormSelectRow(TableInfo tblInfo, Element data) {
		super(tblInfo, data);
		isReusable = false;
		
		label = data.getAttribute("label");
		selectInfo = new SelectInfo(tableInfo.screen.ACTIVITY);
		
		isClickable = false;
		fieldName = data.getAttribute("name");
		// The field belongs to the screen's form, so a value stored there before this row is built
		// decides which option starts selected.
		field = tblInfo.screen.form.getFieldOrCreate(fieldName);

		// Options keep document order, and that order fixes their spinner positions; an element
		// with no option children gives an empty adapter.
		List<Element> children = XLib.getChildNodes(data, "option");
		for(Element opt : children) {
			SelectItem item = new SelectItem(
				opt.getAttribute("value"),
				opt.getAttribute("label"));
			selectInfo.items.add(item);
		}
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		RowLayout rowView = (RowLayout)convertView;
		if (rowView == null) {
			rowView = new RowLayout(tableInfo.APP, tableInfo.screen.ACTIVITY, tableInfo.STYLE);
		}
		// The label width is read from labelwidth on every bind, with 100 as the fallback passed
		// to Functions.getInt.
		rowView.labelView.setWidth(dip(Functions.getInt(data.getAttribute("labelwidth"), 100)));
		rowView.labelView.setText(label);

		// set the adapter and set the item selected
		rowView.spinner.setAdapter(selectInfo);
		// The selection follows the field's stored value; a null or unmatched value lands on
		// position 0 through getIndexForValue.
		if (field != null) {
        	int index = selectInfo.getIndexForValue(field.getValue());
        	rowView.spinner.setSelection(index);
		}
		else if (selectInfo.getCount() > 0) {
        	rowView.spinner.setSelection(0);
		}
        // A new listener is attached on each bind; it maps the spinner position back to its
        // SelectItem and hands that to itemSelected.
        rowView.spinner.setOnItemSelectedListener(
        	new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					itemSelected((SelectItem)selectInfo.getItem(position));
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
        	});
        rowView.setFocusable(true);
		return rowView;
	}

	/**
	 * Writes the chosen option's value, not its label, into the form field; with no field the
	 * choice is only logged.
	 */
	private void itemSelected(SelectItem item) {
		Log.d(TAG, "itemSelected " + fieldName + "=" + item.value);
		if (field != null) {
			field.setValue(item.value);
		}
	}

	/**
	 * A single option of the select list.
	 * */
	public static class SelectItem {
		public String value = "";
		public String label = "";

		public SelectItem(String value, String label) {
			this.value = value;
			this.label = label;
		}
	}	
	
	/**
	 * Contains the spinner adapter and list info.
	 * */
	public static class SelectInfo implements SpinnerAdapter {
		public ArrayList<SelectItem> items;
		private Activity ACTIVITY;
		private float screenDensity = 1.0f;
		
		public SelectInfo(Activity activity) {
			items = new ArrayList<SelectItem>();
			ACTIVITY = activity;
			screenDensity = activity.getResources().getDisplayMetrics().density;
		}

		/**
		 * Linear search for the first item whose value equals the argument, with null treated as
		 * the empty string. For values a, b and c, a search for b returns 1, while z or null
		 * returns 0, the same result as a match on the first item.
		 */
		public int getIndexForValue(String value) {
			if (value == null) value = "";
			
			int index = 0;
			int n = items.size();
			for(int i = 0; i < n; i++) {
				SelectItem si = items.get(i);
				if (value.equals(si.value)) {
					index = i;
					break;
				}
			}
			return index;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Every position uses one view type, matching getViewTypeCount, so a recycled
			// convertView is one of this adapter's own TextViews and the casts below hold.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The closed spinner shows the selected label in the same bold dark style as the text
			// rows; styling is applied only when the view is created, and on reuse only the text
			// changes.
			SelectItem item = items.get(position);
			TextView rowView = (TextView)convertView;
			if (rowView == null) {
		        rowView = new TextView(ACTIVITY);
		        rowView.setTextColor(0x66000000);
		        rowView.setPadding(0, 0, 0, 0);

		        rowView.setTextColor(Color.parseColor("#FF333333"));
		        rowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		        rowView.setTypeface(Typeface.DEFAULT_BOLD);
			}
			rowView.setText(item.label);
			return rowView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Drop-down entries use lighter text and padding scaled by the display density; as
			// with getView, only the label is replaced on reuse.
			SelectItem item = items.get(position);
			TextView rowView = (TextView)convertView;
			if (rowView == null) {
				rowView = new TextView(ACTIVITY);
		        rowView.setTextColor(0xFF666666);
		        rowView.setPadding(dip(15), dip(8), dip(10), dip(8));
			}
			rowView.setText(item.label);
			return rowView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		/**
		 * Converts dips to pixels with the activity's display density, rounded to the nearest
		 * pixel; at density 1.5, dip(15) is 22.5 and rounds to 23.
		 */
		private int dip(int px) {
			return Math.round(screenDensity * px);
		}
	}

	public static class RowLayout extends LinearLayout {
		public TextView labelView;
		public Spinner spinner;
		public TelnerelApplication APP;
		public Activity ACTIVITY;
		
		/**
		 * The label starts with a fixed width of 100 dips, which getView then replaces from
		 * labelwidth; the spinner has weight 1, so it takes the rest of the row's width.
		 */
		public RowLayout(TelnerelApplication app, Activity activity, TableViewStyle style) {
			super(activity);
			this.ACTIVITY = activity;
			this.APP = app;
			
			// view for label
			labelView = new TextView(activity);
			labelView.setTextColor(style.labelColor);
			labelView.setTextSize(14);
			labelView.setPadding(dip(15), dip(8), dip(10), dip(8));
			labelView.setWidth(dip(100));
			labelView.setGravity(Gravity.RIGHT);
			this.addView(labelView);
			
			// spinner
	        spinner = new Spinner(activity);
	        spinner.setPadding(0, 0, 0, 0);
	        spinner.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			spinner.setLayoutParams(LP);
			this.addView(spinner);
		}
		
		private int dip(int px) {
			return APP.getPixels(px);
		}
		
	    @Override
	    protected void onLayout (boolean changed, int left, int top, int right, int bottom)
	    {
	        super.onLayout(changed, left, top, right, bottom);
	    }
	}
}
