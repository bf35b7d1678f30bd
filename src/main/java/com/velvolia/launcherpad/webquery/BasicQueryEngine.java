package com.velvolia.launcherpad.webquery;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.velvolia.ad.sdk.httputil.HttpUtil;

import java.io.InputStream;

/**
 * Base of the query engines: queries run on the worker thread, results are posted to the main
 * thread.
 */
abstract class BasicQueryEngine {

    protected static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    protected static final Handler sWorker;

    static {
        HandlerThread thread = new HandlerThread("query-worker");
        thread.start();
        sWorker = new Handler(thread.getLooper());
    }

    protected abstract InputStream getConnInputStream(String spec);

    protected String inputStreamToString(InputStream in) {
        return HttpUtil.inputStreamToString(in);
    }
}
