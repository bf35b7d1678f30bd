/*
 * Maps wallpaper URLs to local file paths and checks for or deletes files at those paths. The
 * three path builders share one rule: the file name after the last '/' of the URL is appended to a
 * fixed directory from FileUtil, and a null or empty URL yields "".
 */
package com.velvolia.launcherpad.wallpaper.util;

import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.util.FileUtil;

import java.io.File;

public class WallpaperUtil {

    /**
     * Returns the part of the url after the last '/', or "" for a null or empty url.
     */
    public static String formatUrl(String url) {
        String urlPart = "";
        if (url != null && !url.isEmpty()) {
            int lastSlash = url.lastIndexOf("/");
            urlPart = url.substring(lastSlash + 1);
        }
        return urlPart;
    }

    public static String getSmallWallpaperCachePath(String url) {
        String cachePath = "";
        if (url != null && !url.isEmpty()) {
            cachePath = FileUtil.WALLPAPER_CACHE_DIR + formatUrl(url);
        }
        return cachePath;
    }

    public static String getBigWallpaperCachePath(String url) {
        String cachePath = "";
        if (url != null && !url.isEmpty()) {
            cachePath = FileUtil.BIG_WALLPAPER_CACHE_DIR + formatUrl(url);
        }
        return cachePath;
    }

    public static String getWallpaperPath(String url) {
        String cachePath = "";
        if (url != null && !url.isEmpty()) {
            cachePath = FileUtil.DOWNLOAD_WALLPAPER_DIR + formatUrl(url);
        }
        return cachePath;
    }

    /**
     * A null path makes new File throw, and the catch turns that into false; a missing file is
     * logged before false is returned.
     */
    public static boolean isFileExist(String cachePath) {
        boolean isExist = false;// true:exists;false:not exists
        try {
            File file = new File(cachePath);
            if (!file.exists()) {
                isExist = false;
                XLog.e(XLog.getTag(), "wallpaper cachePath= " + cachePath + "  isExist= " + isExist);
                return isExist;
            }
        } catch (Exception e) {
            return false;
        }
        // Reached only when the file exists; that case is logged too.
        isExist = true;
        XLog.e(XLog.getTag(), "wallpaper cachePath= " + cachePath + "  isExist= " + isExist);
        return isExist;
    }

    /**
     * Deletes the file; returns true only if it existed and was deleted.
     */
    public static boolean delFile(String cachePath) {
        boolean isExist = false;
        try {
            File file = new File(cachePath);
            if (!file.exists()) {
                isExist = false;
                XLog.e(XLog.getTag(), "wallpaper cachePath= " + cachePath + "  isExist= " + isExist);
                return isExist;
            } else {
                return file.delete();
            }
        } catch (Exception e) {
            return false;
        }
    }

}
