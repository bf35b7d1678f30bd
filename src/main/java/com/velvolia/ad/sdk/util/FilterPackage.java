/*
 * Tells whether a package is installed by asking the PackageManager for its application info.
 */
package com.velvolia.ad.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class FilterPackage {

	/**
	 * true when the app is installed.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed makes the lookup throw, which is the false case.
			return false;
		}
	}
}
