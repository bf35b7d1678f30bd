package com.velvolia.launcherpad.webquery;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

    protected String inputStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
