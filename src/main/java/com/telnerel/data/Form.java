/*
 * Holds a form's fields by name. initData fills them from <field> elements, each with a name and
 * an optional <value> child giving its start value. getFieldOrCreate makes fields on demand, so
 * each name maps to one FormField.
 */
package com.telnerel.data;

import com.telnerel.util.Functions;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Object to hold form data/values.
 */
public class Form {

	private static final String TAG = "Form";
	
    public HashMap<String,FormField> fields = new HashMap<String, FormField>();
    
    
    public void initData(Element FDX) {
    	if (FDX==null) return;
    	// A null element is ignored. Repeated field names share one entry, and the later start
    	// value wins.
    	for (Element FX : XLib.getChildNodes(FDX, "field")) addFieldXML(FX);
    }

    
    /** 
     * adds a field from a <field> element, using its <value> child as start value
     */
    public FormField addFieldXML(Element FX) {
    	FormField FF;
    	
    	String FN = FX.getAttribute("name");
    	// Fields without a name are skipped and return null.
    	if (Functions.isBlank(FN)) return null;
    	FF = this.getFieldOrCreate(FN);
    	
    	Element VX = XLib.getChildNode(FX,"value");
    	if (VX != null) FF.setStartValue( XLib.getValue(VX) );

    	fields.put(FF.name,FF);
    	return FF;
    }

    
    public FormField getField(String name) {
    	return fields.get(name);
    }
    
    public FormField getFieldOrCreate(String name) {
    	FormField FF;
    	// A blank name returns null rather than creating a field, so callers must check for it.
    	if (Functions.isBlank(name)) return null;
    	
    	FF = fields.get(name);
    	if (FF==null) {
    		FF = new FormField(this, name);
    		fields.put(FF.name,FF);
    	}
    	return FF;
    }
    
    public Form() {
    	
    }
}
