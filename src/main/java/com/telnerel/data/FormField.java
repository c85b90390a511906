/*
 * One named form value that keeps its start value apart from its current value.
 */
package com.telnerel.data;

public class FormField {

    public Form form;
    private String startValue = "";
    private String currentValue = "";
    public String name;
    

    public String getValue() {
    	// A current value of null is reported as an empty string.
    	return (this.currentValue==null) ? "" : currentValue;
    }
    
    public void setStartValue(String v) {
    	this.startValue = v;
    	// Setting the start value also resets the current value to it.
    	this.currentValue = v;
    }
    
    public void setValue(String v) {
    	this.currentValue = v;
    }
    
    public FormField(Form form, String name) {
    	this.form = form;
    	this.name = name;
    }
}
