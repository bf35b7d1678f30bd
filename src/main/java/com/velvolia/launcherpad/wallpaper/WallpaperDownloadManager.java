/*
 * Downloads one wallpaper over HTTP into a file on a new thread, then records its path in the
 * wallpaper database. Whatever the outcome, report posts to the main thread. There, the listener
 * set on this object and the update listener passed in hear of success, failure or no network, and
 * the manager is then told to drop this download by its url. Without a network, no thread starts
 * and the no-net result is reported at once, still through the main thread.
 */
package com.velvolia.launcherpad.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvolia.ad.sdk.util.DeviceUtil;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.wallpaper.db.WallpaperDbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one wallpaper to its path on a worker thread and records it in the database. The
 * result goes to the listener and to the update listener on the main thread; then the task
 * removes itself from the manager.
 */
public class WallpaperDownloadManager {

    /**
     * Codes handed from the worker to report. Any code other than success or failed is reported as
     * no network.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_NO_NET = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LtpWallpaperManager.OnWallpaperDownloadListener mListener;

    /** May be called while the download runs; the listener set last gets the result. */
    public void setOnWallpaperDownloadListener(LtpWallpaperManager.OnWallpaperDownloadListener listener) {
        mListener = listener;
    }

    /**
     * name is used only in the log line.
     */
    public void downloadWallpaper(final Context context, final String url, final String path, String name,
            final LtpWallpaperManager.OnWallpaperDownloadListener updateListener, final LtpWallpaperManager manager) {
        XLog.e(XLog.getTag(), "wallpaper download " + name + " from " + url + " to " + path);
        if (!DeviceUtil.isNetAvailable(context)) {
            // This goes through the handler too, so listeners always run on the main thread and
            // the manager still removes this download.
            report(RESULT_NO_NET, url, path, updateListener, manager);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as failed, so an IOException leaves it failed. The database row is
                // written only after the whole file has been copied.
                int result = RESULT_FAILED;
                try {
                    download(url, new File(path));
                    WallpaperDbManager.getInstance(context).saveData(path);
                    result = RESULT_SUCCESS;
                } catch (IOException e) {
                    XLog.e(XLog.getTag(), "wallpaper download failed: " + e);
                }
                report(result, url, path, updateListener, manager);
            }
        }).start();
    }

    private void report(final int result, final String url, final String path,
            final LtpWallpaperManager.OnWallpaperDownloadListener updateListener, final LtpWallpaperManager manager) {
        // mListener is read when this runnable runs, not when the download ends. That is why a
        // listener set during the download gets the result.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mListener is called before updateListener, and either may be null. If both are
                // the same object, it is called twice.
                for (LtpWallpaperManager.OnWallpaperDownloadListener listener
                        : new LtpWallpaperManager.OnWallpaperDownloadListener[]{mListener, updateListener}) {
                    if (listener == null) {
                        continue;
                    }
                    if (result == RESULT_SUCCESS) {
                        listener.onWallpaperDownloadSuccess(path);
                    } else if (result == RESULT_FAILED) {
                        listener.onWallpaperDownloadFailed();
                    } else {
                        listener.onNoNet();
                    }
                }
                // Runs after the listeners, whatever the result.
                manager.delWallpaperDownloadManager(url);
            }
        });
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 10 seconds for connecting and 10 for each read, so a stalled server fails the
        // download instead of holding the thread.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200 becomes an IOException, so report sends failed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // Creates the path's missing folders. The result is not checked, so a failure shows up
            // when the FileOutputStream opens.
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The output closes before the input. If out.close throws, in.close is skipped,
                // but disconnect in the outer finally still runs.
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
