package com.velvolia.launcherpad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velvolia.ad.sdk.util.XLog;

/**
 * Reads the application's meta-data from the manifest.
 */
public class Tools {

    /**
     * The value as text, also when the manifest value looks like a number; null when missing.
     */
    public static String getMetaDataString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * 0 when missing.
     */
    public static int getMetaDataInt(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? 0 : metaData.getInt(key);
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            XLog.e(XLog.getTag(), "no application info: " + e);
            return null;
        }
    }
}
