/*
 * Runs web searches against a JSON search endpoint on a worker thread and delivers each hit to a
 * listener through the main handler. queryStart stores the key, offset and running state in static
 * fields, then posts mQueryRunnable to sWorker. The runnable builds the URL and calls queryImpl,
 * which fetches through getConnInputStream and parses responseData.results. It posts one
 * OnResultRunnable per entry through sMainHandler, or an OnErrorRunnable on failure. State, client
 * and last request are static, so all instances share one query at a time.
 */
package com.velvolia.launcherpad.webquery;

import android.util.Log;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

class GoogleQuery extends BasicQueryEngine implements QueryProxy {

    private final static String TAG = GoogleQuery.class.getSimpleName();

    /**
     * Shared by every instance; close shuts it down and sets it to null, and the next fetch gets a
     * client from HttpClientHelper again.
     */
    private static HttpClient sHttpClient;
    /**
     * Holds the most recent request so that queryStop can abort it from another thread.
     */
    private static HttpUriRequest sHttpUriRequest;

    private final static String searchUrl = "http://ajax.googleapis.com/ajax/services/search/web?";
    private final static String searchNum = "start=";
    private final static String searchParam = "&rsz=large&v=1.0&q=";

    private static String sQueryKey;
    private static int sQueryOffset;
    private static int sQueryState;

    private Runnable mQueryRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // For example, key "a b" at offset 8 appends "start=8&rsz=large&v=1.0&q=a+b" to
                // searchUrl.
                queryImpl(searchUrl + searchNum + sQueryOffset + searchParam
                            + URLEncoder.encode(sQueryKey, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the offset goes back to 0 and the state to idle, so the next
                // queryStart is accepted.
                sQueryOffset = 0;
                sQueryState = QUERY_IDLE;
                if (mOnQueryResultListener != null) {
                    sMainHandler.post(new OnErrorRunnable(sQueryState));
                }
            }
        }
    };

    private OnQueryResultListener mOnQueryResultListener;

    @Override
    protected InputStream getConnInputStream(String spec) {

        InputStream inStream = null;

        try {
            sHttpClient = HttpClientHelper.getHttpClient();

            HttpUriRequest getMethod = new HttpGet(spec);
            sHttpUriRequest = getMethod;
            HttpResponse response = sHttpClient.execute(getMethod);

            // A non-200 status is only printed; the body is still returned and parsed as if it
            // held results.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                System.err.println("Method failed: " + response.getStatusLine());
            }
            // Deal with the response.
            // Use caution: ensure correct character encoding and is not binary
            // data
            HttpEntity entity = response.getEntity();
            inStream = entity.getContent();
        } catch (Exception e) {
            // Any failure returns null, which queryImpl handles by posting an error.
            Log.e(TAG, "getMethod error");
        }

        return inStream;
    }

    private void queryImpl(String url) {

        InputStream inStream = getConnInputStream(url);
        String response = null;
        if (inStream == null) {
            Log.e(TAG, "queryImpl getConnInputStream return null.");
            sQueryState = QUERY_IDLE;
            if (mOnQueryResultListener != null) {
                // The value passed as the error code is sQueryState, which is QUERY_IDLE at this
                // point.
                sMainHandler.post(new OnErrorRunnable(sQueryState));
            }
        } else {
            try {
                response = inputStreamToString(inStream);
                inStream.close();
                JSONObject jsonObject = new JSONObject(response);
                // Expects responseData.results to be an array; if either key is missing, a
                // JSONException is thrown and the catch below handles it.
                JSONArray queryResults = jsonObject.getJSONObject("responseData")
                            .getJSONArray("results");
                int size = queryResults.length();
                JSONObject queryResult;
                for (int i = 0; i < size; i++) {
                    queryResult = queryResults.getJSONObject(i);
                    // Each result gets its own Runnable, so the listener receives them one at a
                    // time in array order; nothing is posted when no listener is set.
                    if (mOnQueryResultListener != null) {
                        sMainHandler
                                    .post(new OnResultRunnable(
                                                new GoogleQueryResult(queryResult
                                                            .getString("titleNoFormatting"),
                                                            queryResult.getString("url"))));
                    }
                }
                // Set only after all results are posted, so a new queryStart can be accepted
                // before the listener has seen them.
                sQueryState = QUERY_IDLE;
            } catch (Exception e) {
                Log.e(TAG, "getConnInputStream something went wrong...");
                sQueryState = QUERY_IDLE;
                e.printStackTrace();
                if (mOnQueryResultListener != null) {
                    sMainHandler.post(new OnErrorRunnable(sQueryState));
                }
            }
        }
    }

    public void queryStart(String queryKey) {
        queryStart(queryKey, 0);
    }

    public void queryStart(String queryKey, int queryIndex) {
        // Only one query runs across all instances; a call made while one is running is logged and
        // dropped, not queued.
        if (sQueryState != QUERY_RUNING) {
            sQueryKey = queryKey;
            sQueryOffset = queryIndex;
            sQueryState = QUERY_RUNING;
            sWorker.post(mQueryRunnable);
        } else {
            Log.w(TAG, "Query is running.");
        }
    }

    public void setOnQueryResultListener(OnQueryResultListener l) {
        this.mOnQueryResultListener = l;
    }

    public void queryStop() {
        sQueryOffset = 0;
        // Resets the offset and aborts the in-flight request; the aborted fetch or read then
        // fails, which takes the error path and sets the state to idle.
        sHttpUriRequest.abort();
    }

    @Override
    public int getQueryState() {
        return sQueryState;
    }

    @Override
    public void close() {
        // After this the static client is null for every instance until the next fetch reassigns
        // it.
        sHttpClient.getConnectionManager().shutdown();
        sHttpClient = null;
    }

    private class OnResultRunnable implements Runnable {

        private QueryResult mResult;

        public OnResultRunnable(QueryResult result) {
            mResult = result;
        }

        @Override
        public void run() {
            // Reads sQueryKey when it runs, not when it is posted, so it reports whichever key is
            // current at delivery time.
            if (mOnQueryResultListener != null) {
                mOnQueryResultListener.onQueryResult(sQueryKey, mResult);
            }
        }
    }

    private class OnErrorRunnable implements Runnable {

        private int mError;

        public OnErrorRunnable(int error) {
            this.mError = error;
        }

        @Override
        public void run() {
            // Also reads sQueryKey at delivery time, like the result callback.
            if (mOnQueryResultListener != null) {
                mOnQueryResultListener.onQueryError(sQueryKey, mError);
            }
        }
    }

    private class GoogleQueryResult implements QueryResult {

        private String mTitle;
        private String mUrl;

        /**
         * Holds the titleNoFormatting and url strings of one result entry.
         */
        public GoogleQueryResult(String title, String url) {
            mTitle = title;
            mUrl = url;
        }

        @Override
        public String getResultTitle() {
            return mTitle;
        }

        @Override
        public String getResultUrl() {
            return mUrl;
        }

    }
}
