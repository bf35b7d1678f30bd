/*
 * Wraps market requests over HttpUtil. getHotApp fetches a fixed page of hot apps. When the answer
 * parses, it stores the raw JSON with its time in shared preferences, and it passes the parsed
 * list or null to the hot-apps listener; the cache can be read back without a request. Searches
 * and folder-class queries share requestApps. dispatchApps parses their answers into
 * LtpFolderSearchBean lists and routes them by the market each answer names. mMarketCode links the
 * two paths: the last answer's market also chooses which listener hears a later failure.
 */
package com.velvolia.launcherpad.appdetail.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.velvolia.ad.sdk.httputil.HttpUtil;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.appdetail.LtpFolderSearch;
import com.velvolia.launcherpad.appdetail.bean.AppDetailInfo;
import com.velvolia.launcherpad.appdetail.bean.LtpFolderSearchBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the app market for hot apps (kept as a cache), for the apps matching a key and for the apps
 * of a folder class. HttpUtil answers on the main thread, so the listeners are called there.
 */
public class FolderAppHelper {
	private static final String MARKET_URL = "http://market.example/";
	/**
	 * Both the hot-app page and the default search ask for 20 apps from start 0.
	 */
	private static final int HOT_APP_SIZE = 20;
	private static final int SEARCH_SIZE = 20;
	/**
	 * Market codes handed to the GP listener: 2 when the answer names "cn", 1 for any other market
	 * that is not "uc".
	 */
	private static final int MARKET_GP = 1;
	private static final int MARKET_CN = 2;
	private static final String KEY_DATA = "data";
	private static final String KEY_TIME = "time";

	private Context mContext;
	private String mSearchKey;
	private String mMarketCode;
	private HotAppsCompleteListener mHotAppsCompleteListener;
	private OnUCAppDispatchCompleteListener mUCListener;
	private OnGpAppDispatchCompleteListener mGpListener;

	public FolderAppHelper(Context context) {
		mContext = context;
	}

	public FolderAppHelper(String searchKey, Context context) {
		mSearchKey = searchKey;
		mContext = context;
	}

	private SharedPreferences getCache() {
		return mContext.getSharedPreferences(LtpFolderSearch.CAHCE_NAME, Context.MODE_PRIVATE);
	}

	public void getHotApp() {
		Map<String, String> args = new HashMap<String, String>();
		args.put("start", "0");
		args.put("size", String.valueOf(HOT_APP_SIZE));
		HttpUtil.getInstance().request(mContext, MARKET_URL + "hotapps", null, args,
				HttpUtil.METHOD_GET, new HttpUtil.ResultCallback() {
			@Override
			public void onSuccess(String result, String url) {
				ArrayList<AppDetailInfo> list = parserFolderHotApp(result);
				// Only JSON that parses is cached, so a bad answer never replaces the last good
				// one; the listener still hears null for it.
				if (list != null) {
					getCache().edit().putString(KEY_DATA, result)
							.putLong(KEY_TIME, System.currentTimeMillis()).commit();
				}
				if (mHotAppsCompleteListener != null) {
					mHotAppsCompleteListener.onHotAppComplete(list);
				}
			}

			@Override
			public void onFailure(int code) {
				XLog.e(XLog.getTag(), "hot apps failed " + code);
				if (mHotAppsCompleteListener != null) {
					mHotAppsCompleteListener.onHotAppComplete(null);
				}
			}
		});
	}

	/**
	 * The raw JSON of the last good hot-app answer, or null when none has been stored.
	 */
	public String getHotAppFromCache() {
		return getCache().getString(KEY_DATA, null);
	}

	public long getSaveHotAppTime() {
		// Milliseconds of the last store, or 0 when nothing has been stored yet.
		return getCache().getLong(KEY_TIME, 0L);
	}

	public ArrayList<AppDetailInfo> parserFolderHotApp(String data) {
		if (data == null) {
			return null;
		}
		try {
			// Each app must have package, title, icon and description; one missing key makes the
			// whole list null.
			JSONArray apps = new JSONObject(data).getJSONArray("apps");
			ArrayList<AppDetailInfo> list = new ArrayList<AppDetailInfo>();
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				list.add(new AppDetailInfo(app.getString("package"), app.getString("title"),
						app.getString("icon"), app.getString("description")));
			}
			return list;
		} catch (JSONException e) {
			XLog.e(XLog.getTag(), "hot apps " + e);
			return null;
		}
	}

	public void getFolderSearchData() {
		search(mSearchKey, 0, SEARCH_SIZE);
	}

	public void search(String keyword, int start, int size) {
		Map<String, String> args = new HashMap<String, String>();
		try {
			// The key is sent URL-encoded as UTF-8, so a key like "hot apps" goes out as hot+apps.
			args.put("key", URLEncoder.encode(keyword, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			args.put("key", keyword);
		}
		requestApps("search", args, start, size);
	}

	/**
	 * Asks for the apps of the folder class; false when there is no network to ask.
	 */
	public boolean getOnlineFolderApp(int classId, int start, int size, int type, String classKey) {
		if (!HttpUtil.isNetAvailable(mContext)) {
			return false;
		}
		// classId and type are only logged; the request sends classKey as the class.
		XLog.e(XLog.getTag(), "folder apps " + classId + " type " + type);
		Map<String, String> args = new HashMap<String, String>();
		args.put("classId", classKey);
		requestApps("folderapps", args, start, size);
		return true;
	}

	private void requestApps(String path, Map<String, String> args, int start, int size) {
		// start and size are added to the caller's map, so one map carries both the query and the
		// paging.
		args.put("start", String.valueOf(start));
		args.put("size", String.valueOf(size));
		HttpUtil.getInstance().request(mContext, MARKET_URL + path, null, args,
				HttpUtil.METHOD_GET, new HttpUtil.ResultCallback() {
			@Override
			public void onSuccess(String result, String url) {
				dispatchApps(result);
			}

			@Override
			public void onFailure(int code) {
				XLog.e(XLog.getTag(), "market apps failed " + code);
				dispatchFailure();
			}
		});
	}

	/**
	 * The market the answer names picks the listener: "uc" the UC one, any other the GP one.
	 */
	private void dispatchApps(String result) {
		ArrayList<LtpFolderSearchBean> list = new ArrayList<LtpFolderSearchBean>();
		try {
			JSONObject json = new JSONObject(result);
			// Read before the apps, so the market of an answer that fails to parse later still
			// picks the failure listener. A missing key gives the empty string, which routes to
			// GP.
			mMarketCode = json.optString("market");
			// Every bean carries the same total from the answer: the count of all matches, not of
			// this page.
			int total = json.getInt("total");
			JSONArray apps = json.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				list.add(new LtpFolderSearchBean(app.getString("package"), app.getString("title"),
						app.getString("icon"), total));
			}
		} catch (Exception e) {
			XLog.e(XLog.getTag(), "market apps " + e);
			dispatchFailure();
			return;
		}
		if ("uc".equals(mMarketCode)) {
			if (mUCListener != null) {
				mUCListener.onUCAppDispatchSuccess(list);
			}
		} else if (mGpListener != null) {
			mGpListener.onGpAppDispatchSuccess(list, "cn".equals(mMarketCode) ? MARKET_CN : MARKET_GP);
		}
	}

	private void dispatchFailure() {
		// Before any answer mMarketCode is null, so an early failure goes to the GP listener.
		if ("uc".equals(mMarketCode)) {
			if (mUCListener != null) {
				mUCListener.onUCAppDispatchFailure();
			}
		} else if (mGpListener != null) {
			mGpListener.onGpAppDispatchFailure();
		}
	}

	/**
	 * The market of the last answer: "uc", "gp" or "cn".
	 */
	public String getMarketCode() {
		return mMarketCode;
	}

	public boolean isInstalled(String pkg) {
		try {
			mContext.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setHotAppCompleteListener(HotAppsCompleteListener listener) {
		mHotAppsCompleteListener = listener;
	}

	public void setOnGpAppDispatchCompleteListener(OnGpAppDispatchCompleteListener listener) {
		mGpListener = listener;
	}

	public void setOnUCAppDispatchComplete(OnUCAppDispatchCompleteListener listener) {
		mUCListener = listener;
	}

	/**
	 * Same as setOnUCAppDispatchComplete; both set the one UC listener.
	 */
	public void setOnUCAppDispatchCompleteListener(OnUCAppDispatchCompleteListener listener) {
		mUCListener = listener;
	}

	public interface HotAppsCompleteListener {
		void onHotAppComplete(ArrayList<AppDetailInfo> data);
	}

	public interface OnUCAppDispatchCompleteListener {
		void onUCAppDispatchSuccess(ArrayList<LtpFolderSearchBean> list);

		void onUCAppDispatchFailure();
	}

	public interface OnGpAppDispatchCompleteListener {
		void onGpAppDispatchSuccess(ArrayList<LtpFolderSearchBean> list, int marketCode);

		void onGpAppDispatchFailure();
	}
}
