/*
 * Writes one debug line that joins the caller's message with the device's available memory, its
 * low-memory flag, and the process's Java heap use and limit, all in kilobytes.
 */
package com.velvolia.launcherpad.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

/**
 * Logs with the memory state of the device and of the process.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void testMemoryInfo(Context context, String msg) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        Runtime runtime = Runtime.getRuntime();
        // Heap used is total minus free of the current heap. maxMemory is the ceiling the heap may
        // grow to.
        Log.d(TAG, msg + " | available " + info.availMem / 1024 + " KB, low " + info.lowMemory
                + ", heap used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB of "
                + runtime.maxMemory() / 1024 + " KB");
    }
}
