/*
 * Describes how a tab bar is drawn: colours, margins and text settings for icons and labels in
 * their normal and active states, plus optional lines above and below. initData reads the base
 * fields, then overrides each group from a matching child element, passing the current value as
 * the fallback.
 */
package com.telnerel.theme;

import com.telnerel.data.XLib;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class TabViewStyle extends StyleBase {
	
	/**
	 * The style type that ThemeConfig.newStyleForType maps to this class.
	 */
	public static final String TYPENAME = "tabview";
	
	public boolean useBuiltInStyle = false;
	/**
	 * Set only when a topline child exists, so the top line is off unless the element asks for it,
	 * and its zero colour and height then apply unless given.
	 */
	public boolean hasTopLine = false;
	public int topLineColor = 0;
	public int topLineHeight = 0;
	/**
	 * Like hasTopLine, but once a bottomline child exists, its colour and height default to
	 * 0xFF666666 and 4 rather than zero.
	 */
	public boolean hasBottomLine = false;
	public int bottomLineColor = 0xFF666666;
	public int bottomLineHeight = 4;
	
	public int backgroundColor = 0xFF000000;
	/**
	 * The default is white at alpha 0x33, about 20% opacity, so the active tab is lightly tinted
	 * over the black background.
	 */
	public int tabHighlightColor = 0x33FFFFFF;
	public int iconColor = 0x99FFFFFF;
	public int iconActiveColor = 0xFFFFFFFF;
	public int iconTopMargin = 6;
	public int iconBottomMargin = 0;
	
	public int textColor = 0x99FFFFFF;
	public int textActiveColor = 0xFFFFFFFF;
	public int textTopMargin = 0;
	public int textBottomMargin = 6;
	public int textSize = 16;
	public boolean textBold = false;
	
	@Override
	public void initData(Element data) {
		super.initData(data);
		
		Element node = XLib.getChildNode(data, "background");
		if(node != null) {
			backgroundColor = Functions.getColor(node.getAttribute("color"), backgroundColor);
			tabHighlightColor = Functions.getColor(node.getAttribute("activecolor"), tabHighlightColor);
		}
		node = XLib.getChildNode(data, "icon");
		if(node != null) {
			iconColor = Functions.getColor(node.getAttribute("color"), iconColor);
			iconActiveColor = Functions.getColor(node.getAttribute("activecolor"), iconActiveColor);
			iconTopMargin = Functions.getInt(node.getAttribute("top"), iconTopMargin);
			iconBottomMargin = Functions.getInt(node.getAttribute("bottom"), iconBottomMargin);
		}
		node = XLib.getChildNode(data, "label");
		if(node != null) {
			textColor = Functions.getColor(node.getAttribute("color"), textColor);
			textActiveColor = Functions.getColor(node.getAttribute("activecolor"), textActiveColor);
			textSize = Functions.getInt(node.getAttribute("size"), textSize);
			textTopMargin = Functions.getInt(node.getAttribute("top"), textTopMargin);
			textBottomMargin = Functions.getInt(node.getAttribute("bottom"), textBottomMargin);
		}
		node = XLib.getChildNode(data, "topline");
		if(node != null) {
			hasTopLine = true;
			topLineColor = Functions.getColor(node.getAttribute("color"), topLineColor);
			topLineHeight = Functions.getInt(node.getAttribute("height"), topLineHeight);
		}
		node = XLib.getChildNode(data, "bottomline");
		if(node != null) {
			hasBottomLine = true;
			bottomLineColor = Functions.getColor(node.getAttribute("color"), bottomLineColor);
			bottomLineHeight = Functions.getInt(node.getAttribute("height"), bottomLineHeight);
		}
	}
	
}
