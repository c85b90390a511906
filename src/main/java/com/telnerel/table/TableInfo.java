/*
 * Builds list rows from XML and serves them to a ListView as its adapter. Each row's type
 * attribute picks a TableRow subclass. addRow assigns a reuse type so that recycled views go only
 * to rows that can take them. getView lets each row fill the recycled view itself, and enable
 * state is read from each row.
 */
package com.telnerel.table;

import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.data.ScreenInfo;
import com.telnerel.data.XLib;
import com.telnerel.theme.TableViewStyle;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class TableInfo implements ListAdapter {

	protected static final String TAG = "TableInfo";

	public TelnerelApplication APP;
	public ScreenInfo screen;
	public TableViewStyle STYLE;
	
	private int typeCount = 0;
	public int nonReusableRowCount = 0;
	private ArrayList<TableRow> rows = new ArrayList<TableRow>();
	private HashMap<String, Integer> viewTypes = new HashMap<String, Integer>();

	public TableInfo (TelnerelApplication app, ScreenInfo screen) {
		this.APP = app;
		this.screen = screen;
		STYLE = (TableViewStyle)app.themeConfig.getStyle("tableview", "default");
	}

	/**
	 * Only the rows are removed; viewTypes and typeCount are kept, so a type string added again
	 * reuses its old number.
	 */
	public void removeAll(){
		rows.clear();
	}
	public void addRow(TableRow row) {
		setReuseType(row);
		rows.add(row);
	}

	/**
	 * Reusable rows share one number per type string, and each non-reusable row gets a new one.
	 * Example: reusable "label", reusable "label", a non-reusable row, then reusable "info" give
	 * 1, 1, 2, 3. Numbers start at 1, and typeCount holds the highest one given.
	 */
	private void setReuseType(TableRow row) {
		int reuseType = 0;
		if (row.isReusable) {
			String type = row.type;
			if (viewTypes.containsKey(type)) {
				reuseType = viewTypes.get(type);
			} else {
				typeCount++;
				reuseType = typeCount;
				viewTypes.put(type, reuseType);
			}
		} else {
			typeCount++;
			reuseType = typeCount;
		}
		row.reuseType = reuseType;
	}

	public TableRow addRow(Element row){
		TableRow r = newRowFromXML(row);
		addRow(r);
		return r;
	}
	public TableRow newRowFromXML(Element row) {

		String type = row.getAttribute("type");
		TableRow tr;
		
		if (type.equals("label")){
			tr = new LabelRow(this,row);
		}else if (type.equals("info")){
			tr = new InfoRow(this,row);
		}else if (type.equals("value")){
			tr = new ValueRow(this,row);
		}else if (type.equals("text")){
			tr = new TextRow(this,row);
		}else if (type.equals("section.title")){
			tr = new SectionTitleRow(this,row);
		}else if (type.equals("spacer")){
			tr = new SpacerRow(this,row);
		}else if (type.equals("divider")){
			tr = new DividerRow(this,row);
		}else if (type.equals("buttonlist")){	
			tr = new ButtonListRow(this,row);
		}else if (type.equals("form.text")){	
			tr = new FormTextRow(this,row);
		}else if (type.equals("form.select")){	
			tr = new FormSelectRow(this,row);
		}else {
			Log.d(TAG,"Unsupported View Type");
			tr = new BlankRow(this,row);
		}

		return tr;
	}
	
	public void addDataXML (Element data) {
		// Row elements are expected inside a rows child; without that child nothing is added.
		Element root = XLib.getChildNode(data, "rows");
		if (root != null){
			for (Element node : XLib.getChildNodes(root, "row")){
				addRow(node);
			}
		}
	}
	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Every reuse type lies between 1 and typeCount, so this count keeps each one below it, as
	 * ListView requires.
	 */
	public int getViewTypeCount() {
		return typeCount+10;
	}

	public int getItemViewType(int position) {
		TableRow row = rows.get(position);
		return row.reuseType;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TableRow row = rows.get(position);
		return row.getView(convertView, parent);
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isEmpty() {
		return false;
	}

	/**
	 * Observers are not kept, so the list learns of new rows only when the adapter is set again,
	 * as TableView.setTableData does.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
		return;
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		return;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		TableRow row = rows.get(position);
		return row.isEnabled;
	}

}
