/*
 * Holds the row highlight, label and divider colours and the table background, read from the style
 * element's row and background children over built-in defaults.
 */
package com.telnerel.theme;

import com.telnerel.data.XLib;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class TableViewStyle extends StyleBase {

	public int highlightColor = 0xFFE8E8E8;
	public int labelColor = 0xFF666666;
	public int lineColor = 0xFF999999;
	/**
	 * Alpha is zero, so the table background is fully transparent unless the style gives a colour.
	 */
	public int backgroundColor = 0x00FFFFFF;
	
	@Override
	public void initData(Element data) {
		
		super.initData(data);
		
		Element node = XLib.getChildNode(data, "row");
		if(node != null) {
			highlightColor = Functions.getColor(node.getAttribute("highlight"),highlightColor);
			labelColor = Functions.getColor(node.getAttribute("labelcolor"),labelColor);
			lineColor = Functions.getColor(node.getAttribute("linecolor"),lineColor);
		}
		node = XLib.getChildNode(data, "background");
		if(node != null) {
			backgroundColor = Functions.getColor(node.getAttribute("color"),backgroundColor);
		}
		
	}
	
}
