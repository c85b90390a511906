/*
 * Reads an <image> element's name and cacheversion attributes, and uses its text value as the
 * source.
 */
package com.telnerel.data;

import org.w3c.dom.Element;

public class ImageReference {

	/**
	 * represents an <image> element
	 */
	public String src = "";
	public String name = "";
	public String cacheVersion = "";
	
	public ImageReference (Element data) {
		name = data.getAttribute("name");
		src = XLib.getValue(data);
		cacheVersion = data.getAttribute("cacheversion");
	}
}
