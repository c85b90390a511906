package com.telnerel.table;

import org.w3c.dom.Element;

/**
 * A BlankRow is a TableRow that serves as a spacer.
 * 
 */
public class BlankRow extends TableRow {
	
	/**
	 * Only passes its arguments to TableRow and overrides nothing, so it renders as TableRow does.
	 */
	public BlankRow(TableInfo tblInfo, Element data) {
		super(tblInfo, data);
	}

}
