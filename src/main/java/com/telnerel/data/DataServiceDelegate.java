/*
 * Receives a DataService request's parsed result from the task's onPostExecute.
 */
package com.telnerel.data;

public interface DataServiceDelegate {

	public abstract void onDataServiceResult(DataServiceResult result);

}
