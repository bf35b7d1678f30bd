/*
 * Contract for a web query engine: start a query, optionally at an offset, register a listener,
 * stop, read the state and release resources.
 */
package com.velvolia.launcherpad.webquery;

public interface QueryProxy {

	final static int QUERY_IDLE = 0;
	final static int QUERY_RUNING = 1;

	void queryStart(String queryKey);

	void queryStart(String queryKey, int queryIndex);

	void setOnQueryResultListener(OnQueryResultListener l);

	void queryStop();

	int getQueryState();

	void close();
}
