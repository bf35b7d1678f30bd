package com.velvolia.launcherpad.util;

import android.os.Environment;

import java.io.File;

/**
 * The launcher's folders on external storage. CACHE_DIR has no trailing separator, the others end
 * with one.
 */
public class FileUtil {

    public static final String CACHE_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "launcherpad";

    public static final String WALLPAPER_CACHE_DIR = CACHE_DIR + "/wallpaper/cache/";

    public static final String BIG_WALLPAPER_CACHE_DIR = CACHE_DIR + "/wallpaper/big/";

    public static final String DOWNLOAD_WALLPAPER_DIR = CACHE_DIR + "/wallpaper/download/";

    public static final String CACHE_FOLDER_DISPACTH_DIR = CACHE_DIR + "/folder/dispatch/";
}
