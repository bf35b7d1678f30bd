/*
 * Callbacks a query engine uses to report each search result or an error code, plus three
 * error-code constants.
 */
package com.velvolia.launcherpad.webquery;

public interface OnQueryResultListener {

	public final static int CONNECT_ERROR = 0;
	public final static int RESPONSE_ERROR = 1;
	public final static int ENCODE_ERROR = 2;

	void onQueryResult(String query, QueryResult result);

	void onQueryError(String query, int error);

}
