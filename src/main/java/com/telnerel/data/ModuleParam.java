/*
 * A module parameter with a fixed value attribute. When a source attribute is given, its value is
 * instead looked up by that name in the application's Vars each time getValue is called.
 */
package com.telnerel.data;

import com.telnerel.util.Functions;

import org.w3c.dom.Element;

public class ModuleParam {

	public String name = "";
	public String value = "";
	public String sourceName = "";
	public Boolean hasSource = false;
	
	private Module module;
	
	public ModuleParam (Module module, Element data) {
		this.module = module;
		this.name = data.getAttribute("name");
		this.value = data.getAttribute("value");
		this.sourceName = data.getAttribute("source");
		this.hasSource = Functions.isNotBlank(this.sourceName);
	}
	
	public String getValue() {
		String v;
		
		if (this.hasSource) {
			v = module.APP.Vars.getValue(this.sourceName);
			// A missing source variable becomes "", so the param is still sent rather than dropped
			// by QueryParams.add, which skips null values.
			if (v==null) v = "";
		} else {
			v = this.value;
		}

		return v;
	}
}
