/*
 * Reports network availability by handing the check to the ad SDK's DeviceUtil.
 */
package com.android.theme.util;

import android.content.Context;

import com.velvolia.ad.sdk.util.DeviceUtil;

public class SystemUtility {

    public static boolean isNetWorking(Context context) {
        return DeviceUtil.isNetAvailable(context);
    }
}
