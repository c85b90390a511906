/*
 * Holds icon button colours and label size as ARGB defaults, which are overridden from the style
 * element's background, label and icon children after the base fields are read.
 */
package com.telnerel.theme;

import com.telnerel.data.XLib;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class IconButtonStyle extends StyleBase {

	private static final String TAG = "IconButtonStyle";

	public int iconColor = 0xCCFFFFFF;
	public int iconTapColor = 0xCCFFFFFF;
	
	public int backgroundTapColor = 0x66FFFFFF;
	
	public int labelColor = 0xFFFFFFFF;
	public int labelSize = 16;
	public int labelTapColor = 0xFFFFFFFF;
	
	@Override
	public void initData(Element data) {
		super.initData(data);
		
		Element node = XLib.getChildNode(data, "background");
		if(node != null) {
			backgroundTapColor = Functions.getColor(node.getAttribute("tapcolor"),backgroundTapColor);
		}
		node = XLib.getChildNode(data, "label");
		if(node != null) {
			labelColor = Functions.getColor(node.getAttribute("color"), labelColor);
			// The fallback here is the label colour just read, not the white default, so a label
			// without tapcolor keeps its colour when tapped; the icon tap colour below works the
			// same way.
			labelTapColor = Functions.getColor(node.getAttribute("tapcolor"), labelColor);
			labelSize = Functions.getInt(node.getAttribute("size"),labelSize);
		}

		node = XLib.getChildNode(data, "icon");
		if(node != null) {
			iconColor = Functions.getColor(node.getAttribute("color"), iconColor);
			iconTapColor = Functions.getColor(node.getAttribute("tapcolor"), iconColor);
		}

	}
	
	
}
