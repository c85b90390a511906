/*
 * Describes an image overlaid on a thumbnail: its source, placement, offsets, opacity, visibility
 * before download and tap action. Each is read from the image, properties and tap children of the
 * style element.
 */
package com.telnerel.theme;

import com.telnerel.data.XLib;
import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class ThumbOverlayInfo extends StyleBase {

	public String src = "";
	public String position = "";
	public int offsetx = 0;
	public int offsety = 0;
	public float alpha = 1.0f;
	public boolean hidebeforedownload = false;
	public String tapAction = "";
	
	@Override
	public void initData(Element data) {
		
		super.initData(data);
		
		Element imageNode = XLib.getChildNode(data,"image");
		
		if(imageNode != null) {
		
			src = imageNode.getAttribute("src");
			
		}
		
		Element propNode = XLib.getChildNode(data, "properties");
		
		if(propNode != null) {
	
			position = propNode.getAttribute("position");
			// Offsets fall back to 0 rather than the current value; without a properties child,
			// position stays empty and alpha stays 1.0.
			offsetx = Functions.getInt(propNode.getAttribute("offsetx"),0);
			offsety = Functions.getInt(propNode.getAttribute("offsety"),0);
			alpha = Functions.getAlpha(propNode.getAttribute("alpha"));
			hidebeforedownload = Functions.getBool(propNode.getAttribute("hidebeforedownload"));
			
		}
		
		Element tapNode = XLib.getChildNode(data, "tap");
		
		if(tapNode != null) {
		
			tapAction = tapNode.getAttribute("action");
			
		}
		
	}
	
}
