/*
 * Holds two feature switches; both stay off until a loaded config sets them.
 */
package com.telnerel.appbuilder;

public class AppFeatures {
	
	public boolean favorites;
	public boolean favoriteOverlay;

	public AppFeatures() {
		super();
		favorites = false;
		favoriteOverlay = false;
	}
	
}
