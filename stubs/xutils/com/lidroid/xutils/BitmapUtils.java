// Stand-in for xUtils 2.x com.lidroid.xutils.BitmapUtils: loads images from http urls or file paths into views, with memory and disk caches.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapUtils {

    private final String mDiskCachePath;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final BitmapDisplayConfig mDefaultConfig = new BitmapDisplayConfig();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    // The uri each view last asked for; a late result for an older uri is dropped.
    private final Map<View, String> mViewUris = new WeakHashMap<View, String>();
    private final Object mPauseLock = new Object();
    private boolean mPaused;

    public BitmapUtils(Context context) {
        this(context, new File(context.getCacheDir(), "xBitmapCache").getPath(),
                (int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
        mDiskCachePath = diskCachePath;
        mMemoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        mDefaultConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void display(ImageView container, String uri) {
        load(container, uri, null, null);
    }

    public void display(ImageView container, String uri, BitmapDisplayConfig displayConfig) {
        load(container, uri, displayConfig, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        load(container, uri, null, callBack);
    }

    public void pauseTasks() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }

    public void resumeTasks() {
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    private <T extends View> void load(final T container, final String uri, BitmapDisplayConfig displayConfig,
            final BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig config = displayConfig != null ? displayConfig : mDefaultConfig;
        BitmapSize max = config.getBitmapMaxSize();
        final String key = max == null ? uri : uri + "#" + max.getWidth() + "x" + max.getHeight();
        synchronized (mViewUris) {
            mViewUris.put(container, uri);
        }
        if (TextUtils.isEmpty(uri)) {
            deliver(container, uri, null, config, null, callBack);
            return;
        }
        Bitmap cached = mMemoryCache.get(key);
        if (cached != null) {
            show(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        if (container instanceof ImageView && config.getLoadingDrawable() != null) {
            ((ImageView) container).setImageDrawable(config.getLoadingDrawable());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPauseLock) {
                    while (mPaused) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                String path = uri;
                Bitmap bitmap = null;
                try {
                    if (uri.startsWith("http")) {
                        // Downloaded files stay in this folder with no limit on their number or
                        // total size, unlike xUtils, whose disk cache is an LRU cache bounded by
                        // size.
                        File file = new File(mDiskCachePath, String.valueOf(uri.hashCode()));
                        if (file.exists()) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            download(uri, file);
                        }
                        path = file.getPath();
                    }
                    bitmap = decode(path, config);
                } catch (IOException e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    mMemoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(container, uri, result, config, loadFrom, callBack);
                    }
                });
            }
        });
    }

    private <T extends View> void show(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        synchronized (mViewUris) {
            if (!uri.equals(mViewUris.get(container))) {
                return;
            }
        }
        deliver(container, uri, bitmap, config, from, callBack);
    }

    private static <T extends View> void deliver(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        Drawable failed = config.getLoadFailedDrawable();
        if (callBack != null) {
            if (bitmap != null) {
                callBack.onLoadCompleted(container, uri, bitmap, config, from);
            } else {
                callBack.onLoadFailed(container, uri, failed);
            }
        } else if (bitmap != null) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else if (failed != null) {
            ((ImageView) container).setImageDrawable(failed);
        }
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            file.getParentFile().mkdirs();
            File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static Bitmap decode(String path, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapSize max = config.getBitmapMaxSize();
        if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= max.getWidth()
                    && options.outHeight / (sampleSize * 2) >= max.getHeight()) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
        }
        options.inPreferredConfig = config.getBitmapConfig();
        return BitmapFactory.decodeFile(path, options);
    }
}
