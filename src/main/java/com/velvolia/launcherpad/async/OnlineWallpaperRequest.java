/*
 * Fetches one page of online wallpapers away from the main thread and hands the outcome back on
 * it. The constructor builds the query url once; startRequest first checks connectivity, then
 * downloads and parses on a new thread and posts one listener call back through mHandler. The
 * local total doubles as the success flag: it stays -1 unless every item parsed and "total" was
 * read, so any exception ends in onFailure. get does a plain GET with 10-second timeouts and turns
 * a non-200 answer into an IOException.
 */
package com.velvolia.launcherpad.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.theme.util.SystemUtility;
import com.velvolia.ad.sdk.httputil.HttpUtil;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.wallpaper.bean.WallpaperBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Asks the wallpaper server for one page of its list: GET baseUrl + "country=..&page=..&size=..".
 * The answer is {"total": n, "list": [{"name", "small", "big", "downloads"}, ...]}, where small and
 * big are the thumbnail and image urls. The listener is called on the main thread.
 */
public class OnlineWallpaperRequest {

    public interface OnWallpaperRequestListener {
        void onSuccess(ArrayList<WallpaperBean> list, int total);

        void onFailure();

        void onNoNetWork();
    }

    private final Context mContext;
    private final String mUrl;
    private final OnWallpaperRequestListener mListener;
    /**
     * Bound to the main looper, so every callback reaches the listener on the UI thread, whichever
     * thread called startRequest.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public OnlineWallpaperRequest(Context context, String baseUrl, String country, int pageNum, int pageSize,
            OnWallpaperRequestListener listener) {
        mContext = context;
        mUrl = baseUrl + "country=" + country + "&page=" + pageNum + "&size=" + pageSize;
        mListener = listener;
    }

    public void startRequest() {
        // Without a network no thread is started; onNoNetWork is posted rather than called
        // directly, so it arrives later on the main thread like the other two callbacks.
        if (!SystemUtility.isNetWorking(mContext)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onNoNetWork();
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<WallpaperBean> list = new ArrayList<WallpaperBean>();
                // Set only after the whole list parsed and "total" was read, so a half-parsed page
                // is reported as onFailure, never as a partial success; a server answer of total 0
                // with an empty list still gives onSuccess(empty, 0).
                int total = -1;
                try {
                    JSONObject answer = new JSONObject(get(mUrl));
                    JSONArray items = answer.getJSONArray("list");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        WallpaperBean bean = new WallpaperBean();
                        // Each bean from this request gets type 1; getString also accepts a
                        // numeric "downloads" value and turns it into text.
                        bean.setType(1);
                        bean.setImageName(item.getString("name"));
                        bean.setSmallWallpaperUrl(item.getString("small"));
                        bean.setBigWallpaperUrl(item.getString("big"));
                        bean.setDownloadNum(item.getString("downloads"));
                        list.add(bean);
                    }
                    total = answer.getInt("total");
                } catch (Exception e) {
                    XLog.e(XLog.getTag(), "wallpaper list request failed: " + e);
                }
                // total is reassigned in the try block, so it is copied into a final local that
                // the posted Runnable can capture.
                final int count = total;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count < 0) {
                            mListener.onFailure();
                        } else {
                            mListener.onSuccess(list, count);
                        }
                    }
                });
            }
        }).start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // getResponseCode sends the request and waits for the status within the timeouts; the
            // thrown IOException is caught in the worker and leads to onFailure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            return HttpUtil.inputStreamToString(conn.getInputStream());
        } finally {
            // Runs after the body has been read into a string, and also when the status check or
            // the read threw.
            conn.disconnect();
        }
    }
}
