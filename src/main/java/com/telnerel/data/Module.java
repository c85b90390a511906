/*
 * A module read from XML, made of its id and type attributes plus one ModuleParam per <param>
 * element.
 */
package com.telnerel.data;

import com.telnerel.appbuilder.TelnerelApplication;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Module {
	public ArrayList<ModuleParam> params;
	public String ID= "";
	public String type = "";

	public TelnerelApplication APP;

	
	public Module (TelnerelApplication app, Element data) {
		params = new ArrayList<ModuleParam>();
		APP = app;
		ID = data.getAttribute("id");
		type = data.getAttribute("type");
		
		// getElementsByTagName matches <param> descendants at any depth, in document order.
		NodeList NL = data.getElementsByTagName("param");
		for (int i=0; i<NL.getLength(); i++) {
			Element PX = (Element)NL.item(i);
			ModuleParam P = new ModuleParam(this, PX);
			params.add(P);
		}
	}
}
