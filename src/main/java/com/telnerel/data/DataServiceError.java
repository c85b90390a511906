/*
 * One <error> entry parsed from a response whose status is "error".
 */
package com.telnerel.data;

public class DataServiceError {

	public String message = "";
	public String code = "";
	public boolean displayToUser = false;
}
