package com.velvolia.launcherpad.advertisement.http;

import com.velvolia.launcherpad.util.FileUtil;

public class HttpUtils {

    /**
     * The folder of the ad images, ending with a separator.
     */
    public static String getDir() {
        return FileUtil.CACHE_DIR + "/advertisement/";
    }
}
