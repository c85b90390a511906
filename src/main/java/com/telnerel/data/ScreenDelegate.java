/*
 * Callbacks for a screen request, with one entry for a successful result and one for an error
 * result.
 */
package com.telnerel.data;

public interface ScreenDelegate {

	public abstract void onScreenResult(DataServiceResult result);

	public abstract void onScreenError(DataServiceResult result);

}
