/*
 * Sends click statistics without blocking the caller. One process-wide instance owns a
 * single-thread executor, so reports go out one at a time in the order onClickEvent was called.
 * Each task URL-encodes event and value into a form body, POSTs it to UrlUtil.STATISTICS_ACTION
 * with 10-second timeouts, and only logs a non-200 answer or an exception; nothing is retried or
 * reported back to the caller.
 */
package com.velvolia.launcherpad.classification;

import android.content.Context;

import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.util.UrlUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports the user's clicks to the statistics address, one after another on a worker thread.
 */
public class LtpOperationAsyn {

	private static final int TIMEOUT = 10 * 1000;

	private static LtpOperationAsyn sInstance;

	private ExecutorService mWorker = Executors.newSingleThreadExecutor();

	public static synchronized LtpOperationAsyn getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LtpOperationAsyn();
		}
		return sInstance;
	}

	/**
	 * Posts the event and its value as a form; a failed report is only logged.
	 */
	public void onClickEvent(final String event, final String value) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// URLEncoder turns a space into "+" and "&" into "%26", so event "open app"
					// with value "a&b" becomes "event=open+app&value=a%26b".
					byte[] body = ("event=" + URLEncoder.encode(event, "UTF-8") + "&value="
							+ URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8");
					conn = (HttpURLConnection) new URL(UrlUtil.STATISTICS_ACTION).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// Asking for output makes HttpURLConnection send a POST instead of a GET.
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						XLog.e(XLog.getTag(), "event " + event + " answered " + conn.getResponseCode());
					}
				} catch (Exception e) {
					XLog.e(XLog.getTag(), "event " + event + " not reported: " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}
