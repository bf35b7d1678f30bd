package com.velvolia.launcherpad;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import com.velvolia.launcherpad.util.FileUtil;

import java.io.File;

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

	/**
	 * The icon size in pixels for the size asked, at most the system's launcher icon size.
	 */
	public static int getIconSize(Context context, int size) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return Math.min(size, am.getLauncherLargeIconSize());
	}

	public static boolean sdcardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The launcher's download folder on external storage, made when missing; ends with a separator.
	 */
	public static String getCashDirPath() {
		File dir = new File(FileUtil.CACHE_DIR, "download");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
