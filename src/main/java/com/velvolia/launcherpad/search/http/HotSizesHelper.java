package com.velvolia.launcherpad.search.http;

import android.content.Context;

import com.velvolia.ad.sdk.httputil.HttpUtil;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.search.bean.HotSizes;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Loads the hot sites of the current language from the search server.
 */
public class HotSizesHelper {

	private static final String HOT_SITES_URL = "http://search.example/hotsites?lang=";
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Set when the last request failed, so the page asks again on its next network check.
	 */
	public static boolean isUpdate;

	private static HotSizesHelper sInstance;

	public interface OnHotSizesLoadSuccess {
		void onSuccess(HotSizes hotSizes);
	}

	public static synchronized HotSizesHelper getInstances(Context context) {
		if (sInstance == null) {
			sInstance = new HotSizesHelper();
		}
		return sInstance;
	}

	/**
	 * The listener hears on a worker thread, and only of a success.
	 */
	public void getHotSits(final OnHotSizesLoadSuccess listener) {
		new Thread() {
			@Override
			public void run() {
				HotSizes hotSizes;
				try {
					hotSizes = new HotSizes(new JSONObject(request(HOT_SITES_URL
							+ Locale.getDefault().getLanguage())));
				} catch (Exception e) {
					XLog.e(XLog.getTag(), "hot sites request failed: " + e);
					isUpdate = true;
					return;
				}
				isUpdate = false;
				listener.onSuccess(hotSizes);
			}
		}.start();
	}

	/**
	 * GETs url and returns the body of a 200 answer; any other answer throws.
	 */
	public static String request(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " answered " + conn.getResponseCode());
			}
			return HttpUtil.inputStreamToString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
