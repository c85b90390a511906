/*
 * Outcome of one DataService request. The defaults describe a fault with no data, and firstError
 * stays null unless the reply holds at least one error.
 */
package com.telnerel.data;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class DataServiceResult {
	public String returnCode = "";
	public String status = "fault";
	public String responseString = "";
	public String callID = "";
    
	public Element root = null;
	public Element data = null;
	
	public boolean ok = false;
	
	public DataServiceError firstError;
	public ArrayList<DataServiceError> errors = new ArrayList<DataServiceError>();
}
