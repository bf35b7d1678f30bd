package com.velvolia.ad.sdk.util;

import android.text.format.DateUtils;

public class CacheUtils {

	/**
	 * Whole hours from time (milliseconds) to now.
	 */
	public static long getTimeInterval(long time) {
		return (System.currentTimeMillis() - time) / DateUtils.HOUR_IN_MILLIS;
	}
}
