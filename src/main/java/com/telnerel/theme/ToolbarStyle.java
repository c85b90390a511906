/*
 * Holds toolbar bar and title settings and a nested icon button style, each overridden from the
 * bar, title and button children of the style element.
 */
package com.telnerel.theme;

import com.telnerel.data.XLib;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class ToolbarStyle extends StyleBase {

	public int barColor = 0xFF999999;
	public int titleColor = 0xFFFFFFFF;
	public int titleSize = 20;
	/**
	 * Created with the toolbar, so a button style with defaults exists even without a button
	 * child, which then fills it in.
	 */
	public IconButtonStyle button = new IconButtonStyle();
	
	@Override
	public void initData(Element data) {
		
		super.initData(data);
		
		Element node = XLib.getChildNode(data, "bar");
		
		if(node != null) {
			barColor = Functions.getColor(node.getAttribute("color"),barColor);
		}
		node = XLib.getChildNode(data, "title");
		if(node != null) {
			titleColor = Functions.getColor(node.getAttribute("color"), titleColor);
			titleSize = Functions.getInt(node.getAttribute("size"), titleSize);
		}
		node = XLib.getChildNode(data, "button");
		if(node != null) {
			button.initData(node);
		}		
		
	}
	
}
