/*
 * Device checks: network availability is passed on to HttpUtil, and the tablet test reads the
 * screen configuration.
 */
package com.velvolia.ad.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

import com.velvolia.ad.sdk.httputil.HttpUtil;

public class DeviceUtil {

	public static boolean isNetAvailable(Context context) {
		return HttpUtil.isNetAvailable(context);
	}

	/**
	 * 平板: a large or xlarge screen.
	 */
	public static boolean isTablet(Context context) {
		// Size values are ordered, so large and xlarge pass while undefined, small and normal do
		// not.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
