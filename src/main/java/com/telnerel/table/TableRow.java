/*
 * Base class for every table row. It keeps the row's XML element, its type string, and the flags
 * that TableInfo and TableView read, and it gives a plain view when a subclass draws nothing.
 */
package com.telnerel.table;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telnerel.appbuilder.TelnerelApplication;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class TableRow {
	private static final String TAG = "TableRow";
	public TelnerelApplication APP;
	protected TableInfo tableInfo;
	public String type = "";
	
	public Boolean isEnabled = true;
	public Boolean isReusable = true;
	
	public int reuseType = 0;
	
	public boolean isClickable = false;
	
	public Element data;
	
	public TableRow(TableInfo tableInfo,Element data) {
		this.tableInfo = tableInfo;
		this.data = data;
		this.APP = tableInfo.APP;
		type = data.getAttribute("type");
	}
	
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null){
			Log.d(TAG,"Must Override getView in subclass");
			
			return new View(tableInfo.APP);
		}
		
		return convertView;
	}
	
	/**
	 * A non-empty action attribute makes the row clickable by default. That result is then the
	 * fallback passed to Functions.getBool for the clickable attribute.
	 */
	public void checkClickable(){

		if (!data.getAttribute("action").equals("")){
			this.isClickable = true;
		}
		
		this.isClickable = Functions.getBool(data.getAttribute("clickable"),this.isClickable);
	}
	

	protected int dip(int dips){
		return APP.getPixels(dips);
	}
	
}
