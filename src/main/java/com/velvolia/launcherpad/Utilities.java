package com.velvolia.launcherpad;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Helpers of the launcher.
 */
public class Utilities {

	/**
	 * The icon an item shows until its own icon has loaded: the system's default app icon.
	 */
	public static Drawable getDispatchDefualtIcon(Context context) {
		return context.getPackageManager().getDefaultActivityIcon();
	}
}
