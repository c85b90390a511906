/*
 * Single no-argument callback for being told that loading has finished.
 */
package com.telnerel.util;

public interface ViewDelegate
{
	public void onFinishLoading();
	
}
