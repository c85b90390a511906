/*
 * Parses a theme element into a page background and a map of styles keyed by type-dot-name.
 * InitXML builds each style child through newStyleForType, and the getters look styles up by that
 * same key.
 */
package com.telnerel.theme;

import com.telnerel.data.XLib;
import com.telnerel.util.Functions;

import java.util.HashMap;

import org.w3c.dom.Element;

public class ThemeConfig {


	public int backgroundColor = 0xFF888888;
	public String backgroundSRC = "";
	
	public HashMap<String,StyleBase> dataItems = new HashMap<String,StyleBase>();
	
	public ThemeConfig() {
		
	}
	
	public void InitXML(Element data) {
		
		// Background settings
		Element backgroundNode = XLib.getChildNode(data, "background");
		if(backgroundNode != null) {
			backgroundColor = Functions.getColor(backgroundNode.getAttribute("bgcolor"),backgroundColor);
			Element imageNode = XLib.getChildNode(backgroundNode, "image");
			if(imageNode != null) {
				backgroundSRC = imageNode.getAttribute("src");
			}
		}
		
		// A later style with the same type and name replaces an earlier one in the map; styles of
		// unknown types are skipped.
		for(Element node : XLib.getChildNodes(data, "style")) {
			
			StyleBase item = this.newStyleForType(node.getAttribute("type"));
			if(item != null) {
				// initialize new style
				item.initData(node);
				
				if(Functions.isNotBlank(item.styleID)) {
					dataItems.put(item.styleID,item);
				}
			}
			
		}
		
	}
	
	public StyleBase newStyleForType(String type) {
	
		return type.equals("grid.thumboverlay") ? new ThumbOverlayInfo()
			: type.equals("favorite.thumboverlay") ? new ThumbOverlayInfo()
			: type.equals(TabViewStyle.TYPENAME) ? new TabViewStyle()
			: type.equals("toolbar") ? new ToolbarStyle()
			: type.equals("tableview") ? new TableViewStyle()
			: null;
	
	}

	public StyleBase getStyleOrNull(String type,String styleName) {

		// Unlike getStyle, there is no default name and nothing is created, so a blank name or a
		// missing key yields null.
		if(Functions.isBlank(styleName)) {
			return null;
		}
		else {
			return dataItems.get(type + "." + styleName);
		}
		
	}
	
	public StyleBase getStyle(String type, String styleName) {

		String sn = styleName;

		if(Functions.isBlank(sn)) {
			sn = "default";
		}
		
		String skey = type + "." + sn;
		StyleBase sinfo = dataItems.get(skey);
		
		if(sinfo == null) {
		
			// A missing style is built with only its field defaults, since initData is not called.
			// It is cached so later calls return the same object.
			sinfo = this.newStyleForType(type);
			if(sinfo == null) {
				return null;
			}
			else {
				// Store the data
				dataItems.put(skey,sinfo);
			}
			
		}
		
		return sinfo;
		
	}
	
}
