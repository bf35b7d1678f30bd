package com.velvolia.launcherpad.search.http;

import android.content.Context;

import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.search.bean.HotSizesZone;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Loads the hot zones of the current language from the search server.
 */
public class HotSizesZoneHelper {

	private static final String HOT_ZONES_URL = "http://search.example/hotzones?lang=";

	/**
	 * Set when the last request failed, so the page asks again on its next network check.
	 */
	public static boolean isUpdate;

	private static HotSizesZoneHelper sInstance;

	// Held weakly, so a page whose screen is gone is not kept by this singleton.
	private WeakReference<OnHotSizesZonesRequestSeccuss> mListener;

	public interface OnHotSizesZonesRequestSeccuss {
		void onRequestHotSizesZonesSeccuss(HotSizesZone hotSizesZone);

		void onRequestHotSizesZonesFailue(int errorCode);
	}

	public static synchronized HotSizesZoneHelper getInstances(Context context) {
		if (sInstance == null) {
			sInstance = new HotSizesZoneHelper();
		}
		return sInstance;
	}

	public void setOnHotSizesZoneRequestListener(OnHotSizesZonesRequestSeccuss listener) {
		mListener = new WeakReference<OnHotSizesZonesRequestSeccuss>(listener);
	}

	/**
	 * The listener set before hears on a worker thread; a failure passes -1.
	 */
	public void getHotSizesZone() {
		final OnHotSizesZonesRequestSeccuss listener = mListener.get();
		new Thread() {
			@Override
			public void run() {
				HotSizesZone hotSizesZone;
				try {
					hotSizesZone = new HotSizesZone(new JSONObject(HotSizesHelper.request(HOT_ZONES_URL
							+ Locale.getDefault().getLanguage())));
				} catch (Exception e) {
					XLog.e(XLog.getTag(), "hot zones request failed: " + e);
					isUpdate = true;
					listener.onRequestHotSizesZonesFailue(-1);
					return;
				}
				isUpdate = false;
				listener.onRequestHotSizesZonesSeccuss(hotSizesZone);
			}
		}.start();
	}
}
