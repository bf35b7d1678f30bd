/*
 * Makes Apache HTTP clients with a 10 second limit on connecting and on each wait for data.
 */
package com.velvolia.launcherpad.webquery;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class HttpClientHelper {

    /**
     * In milliseconds, as HttpConnectionParams expects.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * A new client each call: GoogleQuery shuts its connection manager down in close().
     */
    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        // SoTimeout bounds each wait for data, not the whole response.
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return new DefaultHttpClient(params);
    }
}
