/*
 * Coordinates wallpaper downloads and image loading for the app through one shared instance.
 * setParameters stores a single pending request, and startDownload hands this manager to
 * LtpWallpaperService. ltpWallpaperServiceIsStarted then starts a WallpaperDownloadManager for the
 * stored url and records it in mTaskMap, and delWallpaperDownloadManager stops the service once
 * the map is empty. Since only one request is held, setParameters must come before startDownload,
 * and a later call replaces it. It also builds the xUtils loader and a shared display config.
 */
package com.velvolia.launcherpad.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad3.R;

import java.util.HashMap;
import java.util.Map;

public class LtpWallpaperManager {

    /**
     * Created by the first getInstance call; the context given then is kept, and later contexts
     * are ignored.
     */
    private static LtpWallpaperManager sLtpWallpaperManager;
    private String mUrl;
    private String mCachePath;
    private String mWallpaperName;
    /**
     * One entry per url while its download runs.
     */
    private Map<String, WallpaperDownloadManager> mTaskMap = new HashMap<>();
    private Context mContext;
    private OnWallpaperDownloadListener mOnWallpaperDownloadListener;
    /**
     * Set by the local wallpaper screen and passed to every download, unlike the per-request
     * listener.
     */
    private OnWallpaperDownloadListener mOnWallpaperDownloadUpdateListener;
    private BitmapDisplayConfig mBitmapDisplayConfig;

    public LtpWallpaperManager(Context context) {
        this.mContext = context;
    }

    public static LtpWallpaperManager getInstance(Context context) {
        if (sLtpWallpaperManager == null) {
            synchronized (LtpWallpaperManager.class) {
                if (sLtpWallpaperManager == null) {
                    sLtpWallpaperManager = new LtpWallpaperManager(context);
                }
            }
        }
        return sLtpWallpaperManager;
    }

    public void setParameters(String url, String path, String name, OnWallpaperDownloadListener listener) {
        this.mUrl = url;
        this.mCachePath = path;
        this.mWallpaperName = name;
        mOnWallpaperDownloadListener = listener;
        XLog.e(XLog.getTag(), "wallpaper setParameters--mUrl= " + this.mUrl + "  path= " + this.mCachePath + "  name= " + this.mWallpaperName);
    }

    public void startDownload() {
        XLog.e(XLog.getTag(), "wallpaper startDownload---");
        LtpWallpaperService.startService(mContext, sLtpWallpaperManager);
    }

    public void ltpWallpaperServiceIsStarted() {
        // A url that already has a task does not start a second download.
        if (!this.mTaskMap.containsKey(mUrl)) {
            WallpaperDownloadManager downloadManager = new WallpaperDownloadManager();
            this.mTaskMap.put(mUrl, downloadManager);
            downloadManager.setOnWallpaperDownloadListener(mOnWallpaperDownloadListener);
            downloadManager.downloadWallpaper(mContext, mUrl, mCachePath, mWallpaperName, mOnWallpaperDownloadUpdateListener, sLtpWallpaperManager);
        } else {
            XLog.e(XLog.getTag(), "wallpaper mTaskMap not contains the manager---");
        }
    }

    public void delWallpaperDownloadManager(String url) {
        if (this.mTaskMap.containsKey(url)) {
            this.mTaskMap.remove(url);
            // The service is stopped only when the last task has been removed.
            if (this.mTaskMap.size() == 0) {
                LtpWallpaperService.stopService(this.mContext);
            }
        }
    }

    public Map<String, WallpaperDownloadManager> getTaskMap() {
        return mTaskMap;
    }

    /**
     * xUtils的设置
     */
    public BitmapUtils getBitmapUtils(String cachePath) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // An eighth of the heap, e.g. a 256 MB heap gives a 32 MB memory cache.
        int cacheSize = maxMemory / 8;
        // A new loader is built on each call, unlike the display config, which is cached.
        return new BitmapUtils(mContext, cachePath, cacheSize);
    }

    public BitmapDisplayConfig getBitmapDisplayConfig() {
        if (mBitmapDisplayConfig == null) {
            mBitmapDisplayConfig = new BitmapDisplayConfig();
            // Thumbnails are capped at a quarter of the screen, e.g. 1080×1920 gives 270×480.
            BitmapSize bitmapSize = new BitmapSize(BitmapCommonUtils.getScreenSize(mContext).getWidth() / 4, BitmapCommonUtils.getScreenSize(mContext).getHeight() / 4);
            mBitmapDisplayConfig.setBitmapMaxSize(bitmapSize);
            // The same drawable serves as both the loading and the failed image.
            Drawable animationDrawable = mContext.getResources().getDrawable(R.drawable.search_icon_bg);
            mBitmapDisplayConfig.setLoadFailedDrawable(animationDrawable);
            mBitmapDisplayConfig.setLoadingDrawable(animationDrawable);
            // RGB_565 takes 2 bytes per pixel and has no alpha channel.
            mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        }
        return mBitmapDisplayConfig;
    }

    public void setOnWallpaperDownloadUpdateListener(OnWallpaperDownloadListener listener) {
        mOnWallpaperDownloadUpdateListener = listener;
    }

    public interface OnWallpaperDownloadListener {
        void onWallpaperDownloadSuccess(String path);

        void onWallpaperDownloadFailed();

        void onNoNet();
    }
}
