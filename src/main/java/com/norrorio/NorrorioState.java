/*
 * Holds a named state's value, its property and a visibility flag.
 */
package com.norrorio;

public class NorrorioState
{
	public String stateName = "";
	public String stateValue = "";
	public String property = "";
	public boolean visible = false;
}
