/*
 * Keeps the type, name and source element that every style shares; styleID joins type and name,
 * e.g. "toolbar.main".
 */
package com.telnerel.theme;

import org.w3c.dom.Element;

public class StyleBase {
	
	public String styleType = "";
	public Element styleData = null;
	public String styleName = "";
	public String styleID = "";
	
	public void initData(Element data) {

		styleData = data;
		styleType = data.getAttribute("type");
		styleName = data.getAttribute("name");
		styleID = styleType + "." + styleName;

	}
	
}
