package com.velvolia.ad.sdk.util;

import android.util.Log;

/**
 * 日志工具, the tag is the simple name of the calling class.
 */
public class XLog {

	public static String getTag() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		String className = trace.length > 1 ? trace[1].getClassName() : XLog.class.getName();
		return className.substring(className.lastIndexOf('.') + 1);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
