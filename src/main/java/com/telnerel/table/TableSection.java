/*
 * Holds a title and a row list; the constructor ignores its argument.
 */
package com.telnerel.table;

import java.util.ArrayList;

public class TableSection {

	private ArrayList<TableRow> rows = new ArrayList<TableRow>();
	public String title = "";
	public TableSection(TableInfo tableinfo) {

	}

}
