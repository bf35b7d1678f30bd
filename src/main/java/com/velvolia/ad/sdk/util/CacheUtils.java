package com.velvolia.ad.sdk.util;

public class CacheUtils {

	/**
	 * Whole hours from time (milliseconds) to now.
	 */
	public static long getTimeInterval(long time) {
		return (System.currentTimeMillis() - time) / (60 * 60 * 1000L);
	}
}
