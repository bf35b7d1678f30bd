/*
 * Downloads one campaign's apk off the main thread. doInBackground streams apkUrl into a file in
 * the external cache folder named after the package with .apk, and returns the file or null.
 * onPostExecute then runs on the main thread, signals completion and, when it has a file, opens
 * the package installer.
 */
package com.velvolia.ad.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.velvolia.ad.sdk.entity.CampaignEntity;
import com.velvolia.ad.sdk.util.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a campaign's apk into the cache folder and hands it to the system installer.
 */
public class AdApkLoader extends AsyncTask<Void, Void, File> {

	private static final int TIMEOUT = 10 * 1000;

	private Context mContext;
	private CampaignEntity mEntity;
	private AdLoadingComplete mLoadingComplete;

	public AdApkLoader(Context context, CampaignEntity entity, AdLoadingComplete loadingComplete) {
		mContext = context;
		mEntity = entity;
		mLoadingComplete = loadingComplete;
	}

	@Override
	protected File doInBackground(Void... params) {
		// A package always maps to the same file name, so a new download overwrites the previous
		// one.
		File file = new File(mContext.getExternalCacheDir(), mEntity.getPackageName() + ".apk");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mEntity.getApkUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-200 answer returns before the file is opened, so nothing is left to delete.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				XLog.e(XLog.getTag(), "apk download failed: " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return file;
		} catch (IOException e) {
			XLog.e(XLog.getTag(), "apk download failed: " + e);
			// A failed read or write removes the partly written file, so no broken apk stays
			// behind.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(File file) {
		// Completion is reported first and also for null, so the caller's progress dialog closes
		// on failure as well.
		mLoadingComplete.onAdLoadingComplete();
		if (file != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// NEW_TASK lets the start work from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	public interface AdLoadingComplete {
		void onAdLoadingComplete();
	}
}
