/*
 * Loads bitmaps for ImageViews through a two-level memory cache, a local file at cachePath and a
 * network fetch, and shares one download task among all views that ask for the same url.
 * loadBitmap first looks in memory under cachePath. On a miss, forceDownload registers or reuses a
 * BitmapDownloaderTask in mUrlTastMap, puts a marker drawable on the view that links it to that
 * task, and starts the task. The task decodes the file or fetches the url off the UI thread,
 * caches the result under cachePath and paints it into each view still attached. Bitmaps evicted
 * from the LRU cache drop into a soft-reference map and move back on a hit, and the flags set by
 * setLoadStoped, setIsAnim and setIsThumb apply to every load of the single instance.
 */
package com.android.theme.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 
 * Loads images and keeps them in a least recently used cache (LruCache),
 * combined with soft references and weak references,
 * to make use of the remaining memory for better cache performance.
 */
public class ImageDownloader {
    
    /**
     * Single shared instance, created lazily by getInstance and holding only the application
     * context.
     */
    private static ImageDownloader mInstance;
    
    /**
     * Listener shared by all loads: it gets onLoadSuccess on each memory-cache hit in loadBitmap
     * and after every finished task, even when the bitmap is null.
     */
    private ImageDownLoadListener mImageDownLoadListener;
    /**
     * Progress view made visible in each task's onPreExecute and hidden in its onPostExecute, so
     * overlapping tasks toggle the same view.
     */
    private View loadView;

    private static final int FADE_IN_TIME = 50;
    
    /**
     * First-level cache; its budget and entry sizes are both measured in kilobytes, see
     * createHardBitmapCache.
     */
    private LruCache<String, Bitmap> sHardBitmapCache;

    /**
     * Second-level cache fed by LRU evictions and by addBitmapToCache; entries whose bitmap has
     * been collected are dropped on lookup in getBitmapFromCache.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache;

    private Context mContext;

    /**
     * When true, cache misses show the default drawable instead of downloading, tasks that start
     * return null without work, and setImageBitmap paints nothing.
     */
    private boolean mIsStoped = false;

    private boolean mIsAnim = true;

    /**
     * When true, addBitmapToCache stores bitmaps only in the LRU cache and skips the
     * soft-reference map.
     */
    private boolean mIsThumb = false;

    /**
     * Synchronized so two threads calling at once still create only one instance; the context
     * passed on later calls is ignored.
     */
    public static synchronized ImageDownloader getInstance(Context context){
        if (mInstance == null) {
            mInstance = new ImageDownloader(context.getApplicationContext());
        }
        return mInstance;
    }

    private BitmapUtils mBitmapUtils;
    
    private ImageDownloader(Context context){
        mContext = context;
        createHardBitmapCache();
        sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(10);
        mBitmapUtils = new BitmapUtils();
    }
    
    /**
     * placeholder shown while an image is loading or when loading is stopped
     */
    private BitmapDrawable mDefaultDrawable = null;
    /**
     * The resource must resolve to a BitmapDrawable, since forceDownload builds its marker
     * drawable from this placeholder's bitmap.
     */
    public void setDefaultDrawable(int drawable){
        try {
            mDefaultDrawable = (BitmapDrawable) mContext.getResources().getDrawable(drawable);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }
    
    public void setDefaultDrawable(Drawable drawable){
        try {
            mDefaultDrawable = (BitmapDrawable) drawable;
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * Behaves the same as the single-argument overload; the int argument is not read.
     */
    public void setDefaultDrawable(Drawable drawable, int isFileExits){
        try {
            mDefaultDrawable = (BitmapDrawable) drawable;
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * Create a cache of LRU storage images, as a first level cache, responsible for storage of the most recently used images.
     */
    private void createHardBitmapCache() {
        // Example: a 64 MB heap gives maxMemory 65536 KB and cacheSize 8192 KB, so about 52
        // bitmaps of 200x200 ARGB_8888 (156 KB each) fit before eviction starts.
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = maxMemory / 8;
        
        // LruCache calls entryRemoved with evicted true when put or evictAll trims the cache, and
        // with false on an explicit remove or a replacing put.
        sHardBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key,
                    Bitmap oldValue, Bitmap newValue) {
                // evicted entries move to the soft reference cache
                if (evicted && oldValue != null && !oldValue.isRecycled()) {
                    android.util.Log.d("Tag", "-----cache entry removed----");
                    sSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Returns kilobytes to match the cacheSize unit; integer division rounds down, so
                // a 160000-byte bitmap counts as 156.
                return value.getByteCount() / 1024;
            }
        };
    }

    /** 
     * Download a bitmap associated with a URL
     */
    public void loadBitmap(String url, String cachePath, int width, int height, ImageView imageView, int round, CompressFormat iconSaveFormat, ImageDownLoadListener imageDownLoadListenner) {
        loadBitmap(url, cachePath, width, height, imageView, round, iconSaveFormat, false, imageDownLoadListenner);
    }

    /** 
     * Download a bitmap associated with a URL
     */
    public void loadBitmap(String url, String cachePath, int width, int height, ImageView imageView, int round, CompressFormat iconSaveFormat, boolean saveRealyResources, ImageDownLoadListener imageDownLoadListenner) {
        loadBitmap(url, cachePath, width, height, imageView, round, iconSaveFormat, saveRealyResources, true, imageDownLoadListenner);
    }

    /** 
     * Download a bitmap associated with a URL
     */
    public void loadBitmap(String url, String cachePath, int width, int height, ImageView imageView, int round, CompressFormat iconSaveFormat) {
        loadBitmap(url, cachePath, width, height, imageView, round, iconSaveFormat, false);
    }

    /** 
     * Download a bitmap associated with a URL
     */
    public void loadBitmap(String url, String cachePath, int width, int height, ImageView imageView, int round, CompressFormat iconSaveFormat, boolean saveRealyResources) {
        loadBitmap(url, cachePath, width, height, imageView, round, iconSaveFormat, saveRealyResources, true, null);
    }

    /** 
     * Download a bitmap associated with a URL
     */
    public void loadBitmap(String url, String cachePath, int width, int height, ImageView imageView, boolean singleThread) {
        loadBitmap(url, cachePath, width, height, imageView, -1, CompressFormat.JPEG, false, singleThread, null);
    }
    
    /** 
     * Download a bitmap associated with a URL
     */
    public void loadBitmap(String url, String cachePath, int width, int height, ImageView imageView, int round, CompressFormat iconSaveFormat, boolean saveRealyResources, boolean singleThread, ImageDownLoadListener imageDownLoadListenner) {
        // Deleting these two files before the lookup makes downloadBitmap find no cache file and
        // go to the network again.
        if (cachePath != null && (cachePath.contains("activity_box.png") || cachePath.contains("activity_flower.png"))) { // always load net again
            File activityFile = new File(cachePath);
            if (activityFile.exists()) {
                activityFile.delete();
            }
        }

        // With no cache path there is nothing to look up or save to, so the placeholder is shown
        // directly.
        if(TextUtils.isEmpty(cachePath) && mDefaultDrawable != null) { // default drawable is |null| sometimes
            imageView.setImageDrawable(mDefaultDrawable);
        } else {
            // The memory cache is keyed by cachePath, the same key onPostExecute uses when it
            // stores a downloaded bitmap.
            Bitmap bitmap = getBitmapFromCache(cachePath);
            if (bitmap == null) {
                if (!mIsStoped) {
                    // Registers or reuses a task and leaves a marker drawable on the view; the
                    // bitmap arrives later through the task.
                    forceDownload(url, cachePath, width, height, imageView, round, iconSaveFormat, saveRealyResources, singleThread, imageDownLoadListenner);
                    
                } else { // loading is stopped, show the default drawable
                    imageView.setImageDrawable(mDefaultDrawable);
                }
            } else {
                // A running task for the same key is no longer needed once the bitmap is in
                // memory, so it is removed from mUrlTastMap and cancelled; the key falls back to
                // cachePath when url is null, as in forceDownload.
                cancelPotentialDownload(url == null ? cachePath : url, imageView);
                // A task the view still waits on, for another url, must not paint over this bitmap.
                BitmapDownloaderTask pendingTask = getTask(imageView);
                if (pendingTask != null) {
                    pendingTask.removeImageView(imageView);
                }
                // Memory hits are set directly, without the fade-in that setImageBitmap applies to
                // downloaded bitmaps.
                imageView.setImageBitmap(bitmap);
                if (imageDownLoadListenner != null) {
                    imageDownLoadListenner.onLoadSuccess(bitmap);
                }
                if(mImageDownLoadListener != null){
                    mImageDownLoadListener.onLoadSuccess(bitmap);
                }
            }
        }
    }

    /** 
     * Download a bitmap associated with a URL
     */
    public void loadBitmap(String url, String cachePath, int width, int height, ImageView imageView) {
        // Shortest overload: no rounding, JPEG save format, no saving of the original, serial
        // executor and no listener.
        loadBitmap(url, cachePath, width, height, imageView, -1, CompressFormat.JPEG);
    }

    /**
     * Get default theme resource from resource id and cache holded
     */
    public Bitmap getDefaultTheme (Context context, int resource, int width, int height) {
        // The cache key is the resource id as text, for example resource 42 uses key "42", so
        // repeated calls with the same id skip decoding.
        Bitmap bitmap = getBitmapFromCache(String.valueOf(resource));

        if(bitmap == null) {
            Bitmap src = BitmapFactory.decodeResource(context.getResources(), resource);
            // The scaled bitmap is cached, so a later call with the same id but another width or
            // height returns the first size.
            bitmap = mBitmapUtils.scaleBitmap(src, width, height);
            addBitmapToCache(String.valueOf(resource), bitmap);
        }
        return bitmap;
    }

    /**
     * stops or resumes loading
     */
    public void setLoadStoped(boolean stoped) {
        mIsStoped = stoped;
    }

    /**
     * if need animation for loaded image
     */
    public void setIsAnim(boolean isAnim) {
        mIsAnim = isAnim;
    }

    /**
     * Maps each url (or cachePath when url is null) to its one running task; a task removes itself
     * when it finishes or is cancelled, and cancelPotentialDownload and cancelAllTask remove
     * entries too.
     */
    private final Map<String, BitmapDownloaderTask> mUrlTastMap = new ConcurrentHashMap<String, BitmapDownloaderTask>();

    /**
     * no contain this url downloader task for force download
     */
    private void forceDownload(String url, String cachePath, int width, int height, ImageView imageView, int round, CompressFormat iconSaveFormat, boolean saveRealyResources, boolean singleThread, ImageDownLoadListener listenner) {

        // With a null cachePath no task is started and the view's drawable is left as it was.
        if (cachePath != null) {//to ensure that can find the local disk resources
            if (url == null) {
                url = cachePath;
            }

            // If the view is still waiting on a task for a different url, it is detached so that
            // task cannot paint the old image over the new one.
            String bitmapUrl = getBitmapUrl(imageView);
            if (bitmapUrl != null && !bitmapUrl.equals(url)) {
               BitmapDownloaderTask oldTask = mUrlTastMap.get(bitmapUrl);
               if (oldTask != null) {
                   oldTask.removeImageView(imageView);
               }
           }

            // A second request for a url already loading only adds the view to that task; the task
            // is not started again and the view's drawable is not changed.
            BitmapDownloaderTask bitmapDownloaderTask = mUrlTastMap.get(url);
            boolean isNeedExcute = false;
            if (bitmapDownloaderTask == null) {
                // A task still attached to this view through its marker drawable, for another url,
                // is cancelled before the new one starts, unless other views still wait on it.
                bitmapDownloaderTask = getTask(imageView);
                // The old task is cancelled only when no view is left in its list, since
                // removeImageView above has already detached this one; example: view A alone on
                // url1 asks for url2, so url1's task now has an empty list and is cancelled.
                if(bitmapDownloaderTask != null && bitmapDownloaderTask.mImageViewList.isEmpty()){
                    bitmapDownloaderTask.cancel(true);
                }
                bitmapDownloaderTask = new BitmapDownloaderTask(width, height, round, iconSaveFormat, saveRealyResources, listenner);
                isNeedExcute = true;//change this status for single executed downloader Tast
                mUrlTastMap.put(url, bitmapDownloaderTask);
                // mUrl is set here, before the task runs, so onCancelled can remove the map entry
                // even if doInBackground never ran.
                bitmapDownloaderTask.mUrl = url;
            }
            bitmapDownloaderTask.addImageView(imageView);

            if (isNeedExcute) {
                // The marker keeps showing the view's current bitmap, or the placeholder, or plain
                // white, while carrying the url and task that getBitmapUrl and getTask read back.
                if(imageView.getDrawable() != null && imageView.getDrawable() instanceof BitmapDrawable) {
                    DownloadedBitmapDrawable downloadedDrawable = new DownloadedBitmapDrawable(mContext.getResources(), (BitmapDrawable)imageView.getDrawable(), url, bitmapDownloaderTask);
                    imageView.setImageDrawable(downloadedDrawable);
                } else if(mDefaultDrawable != null) { // default drawable is |null| sometimes
                    DownloadedBitmapDrawable downloadedDrawable = new DownloadedBitmapDrawable(mContext.getResources(), mDefaultDrawable, url, bitmapDownloaderTask);
                    imageView.setImageDrawable(downloadedDrawable);
                } else {
                    DownloadedColorDrawable downloadedDrawable = new DownloadedColorDrawable(url, bitmapDownloaderTask);
                    imageView.setImageDrawable(downloadedDrawable);
                }
                
                // execute runs tasks one at a time on AsyncTask's serial executor; the thread pool
                // lets several downloads run at once.
                if(singleThread){
                    bitmapDownloaderTask.execute(url, cachePath);//use the default serial executor
                }else{
                    bitmapDownloaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url, cachePath);
                }
            }
        }

    }

    /**
     * Removes and cancels the task registered for this url. Always returns true.
     * 
     */
    private boolean cancelPotentialDownload(String url, ImageView imageView) {
        // The imageView argument is not consulted; cancelLoadBitmap passes null.
        if (url != null) {
            BitmapDownloaderTask bitmapDownloaderTask = mUrlTastMap.remove(url);
            if (bitmapDownloaderTask != null) {
                bitmapDownloaderTask.cancel(true);
            }
        }

        return true;
    }
    
    /**
     * cancel a loading task 
     */
    public void cancelLoadBitmap(String url){
        cancelPotentialDownload(url, null);
    }

    /**
     * cancel all loading task
     */
    public void cancelAllTask(){
        // Values are iterated from a ConcurrentHashMap, so tasks removing themselves on the UI
        // thread during this loop do not throw ConcurrentModificationException.
        for(BitmapDownloaderTask task : mUrlTastMap.values()){
            if(task != null){
                task.cancel(true);
            }
        }
        mUrlTastMap.clear();
    }

    /**
     * @param imageView
     *            Any imageView
     * @return Retrieve the url of the currently active download (if any) associated
     *         with this imageView. null if there is no such download.
     */
    private String getBitmapUrl(ImageView imageView) {
        // Only the two marker drawables carry a url, so a view already showing a finished bitmap
        // yields null.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedColorDrawable) {
                DownloadedColorDrawable downloadedDrawable = (DownloadedColorDrawable) drawable;
                return downloadedDrawable.getBitmapUrl();
            } else if (drawable instanceof DownloadedBitmapDrawable) {
                DownloadedBitmapDrawable downloadedDrawable = (DownloadedBitmapDrawable) drawable;
                return downloadedDrawable.getBitmapUrl();
            }
        }

        return null;
    }

    /**
     * @param imageView
     *            Any imageView
     * @return Retrieve the currently active download task (if any) associated
     *         with this imageView. null if there is no such task.
     */
    private BitmapDownloaderTask getTask(ImageView imageView) {
        // The task is held through a weak reference in the marker drawable, so this can return
        // null once the task has been collected.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedColorDrawable) {
                DownloadedColorDrawable downloadedDrawable = (DownloadedColorDrawable) drawable;
                return downloadedDrawable.getTask();
            } else if (drawable instanceof DownloadedBitmapDrawable) {
                DownloadedBitmapDrawable downloadedDrawable = (DownloadedBitmapDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }

        return null;
    }

    /**
     * decode the local cache file first, otherwise decode from the net; a failed result removes the cache file
     */
    private Bitmap downloadBitmap(String url, String cachePath, int width, int height, int round, CompressFormat iconSaveFormat, boolean saveRealySources) {
        // Runs on a background thread from doInBackground.
        Bitmap bitmap = null;
        File cacheFile = new File(cachePath);
        // A file at cachePath is decoded in preference to the network, and a file that fails to
        // decode is deleted so the next request downloads it again.
        if (!TextUtils.isEmpty(cachePath) && cacheFile.exists()) {
            android.util.Log.d("Tag", "----downloadBitmap-------decodeFile------------");
            bitmap = mBitmapUtils.decodeFile(mContext, cachePath, width, height);
            if (bitmap == null) {
                cacheFile.delete();
            }
        } else {
            // Only urls starting with "http" are fetched; otherwise, with no cache file, the
            // result is null.
            if (url != null && url.startsWith("http")) {
                bitmap = mBitmapUtils.decodeNetStream(mContext, url, cachePath, width, height, round, iconSaveFormat,
                        saveRealySources);
                android.util.Log.d("Tag", "---downloadBitmap------decodeNetStream--------------" + round);
            }

            // On failure any file left at cachePath is deleted so a later request does not decode
            // it.
            if (bitmap == null) {
                File file = new File(cachePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return bitmap;
    }

    /**
     * Adds this bitmap to the cache.
     * 
     */
    private void addBitmapToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            // LruCache is itself synchronized; this lock also keeps the remove-then-put in
            // getBitmapFromCache from interleaving with this put.
            synchronized (sHardBitmapCache) {//Make sure no two threads write into the LruCache at the same time
                // Replacing an existing key reports evicted false, so the replaced bitmap does not
                // go to the soft map; a put that overflows the budget evicts the least recently
                // used entries into it.
                sHardBitmapCache.put(url, bitmap);
            }
            if (!mIsThumb) {//if Is thumbnail ,Then you don't need caching to Soft reference
                // The same bitmap is kept in both levels, so it survives in the soft map after the
                // LRU cache evicts or removes it.
                sSoftBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
    }
    
    /** 
     * from to bitmap cache
     */
    private Bitmap getBitmapFromCache(String url) {
        // A null key never matches, which makes loadBitmap fall through to forceDownload.
        if (url == null)
            return null;
        // First try the hard reference cache
        if(sHardBitmapCache == null){
            return null;
        }
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(url);
            if (bitmap != null) {
                // The remove reports evicted false to entryRemoved, so this refresh does not copy
                // the bitmap into the soft map.
                sHardBitmapCache.remove(url);
                sHardBitmapCache.put(url, bitmap);//Add to last
                return bitmap;
            }
        }


        // Then try the soft reference cache
        if(!TextUtils.isEmpty(url)){
            SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
            if (bitmapReference != null) {
                final Bitmap bitmap = bitmapReference.get();
                // A collected referent leaves a stale entry, which is removed in the else branch
                // so later lookups skip it.
                if (bitmap != null) {
                    // move it back into the hard reference cache
                    sSoftBitmapCache.remove(url);
                    // Promotes the bitmap back into the LRU cache; addBitmapToCache also puts a
                    // fresh soft reference back unless mIsThumb is set.
                    addBitmapToCache(url, bitmap);
                    return bitmap;
                } else {

                    sSoftBitmapCache.remove(url);
                }
            }
        }

        return null;
    }
    
    /**
     * all application cache to clear the hard reference and soft reference
     */
    private void clearCache() {
        // Iterates over a snapshot copy of the map; clearing that copy below leaves the cache
        // itself untouched.
        Map<String, Bitmap> snapshotMap = sHardBitmapCache.snapshot();
        for(String key : snapshotMap.keySet()) {
            Bitmap bitmap = sHardBitmapCache.get(key);
            bitmap.recycle();
        }

        snapshotMap.clear();
        // evictAll reports each entry as evicted, but entryRemoved skips them because every bitmap
        // was recycled just above.
        sHardBitmapCache.evictAll();
        
        for (String key : sSoftBitmapCache.keySet()) {
            SoftReference<Bitmap> sr = sSoftBitmapCache.get(key);
            // Only bitmaps still referenced and not yet recycled are recycled here; the whole map
            // is cleared afterwards either way.
            if (sr != null && sr.get() != null && !sr.get().isRecycled()) {
                sr.get().recycle();
                sr.clear();
            }
        }
        sSoftBitmapCache.clear();
    }

    /**
     * Clears caches first, then cancels and forgets every task, then drops the placeholder, so
     * later misses fall back to the marker color drawable until setDefaultDrawable is called
     * again.
     */
    public void clearCacheAll() {
        clearCache();
        cancelAllTask();
        mDefaultDrawable = null;
        System.runFinalization(); // run pending finalizers right now
    }

    public void setIsThumb(boolean isThumb) {
        mIsThumb = isThumb;
    }

    private void setImageBitmap(Context context, ImageView imageView, Bitmap bitmap) {
        // Recycled bitmaps and a stopped loader leave the view unchanged, so it keeps its marker
        // drawable.
        if (bitmap != null && !bitmap.isRecycled() && !mIsStoped) {
            if (mIsAnim) {
                // Fades from transparent to the bitmap over FADE_IN_TIME, 50 ms.
                final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                        new ColorDrawable(Color.TRANSPARENT),
                        new BitmapDrawable(context.getResources(), bitmap) });
                imageView.setImageDrawable(td);
                td.startTransition(FADE_IN_TIME);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }


    public void removeBitmapFromHardCache(String url, boolean add2SoftCache) {
        Bitmap bmp = null;
        
        // containsKey on the snapshot checks presence without a get, which would move the entry to
        // most recently used.
        Map<String, Bitmap> snapshotMap = sHardBitmapCache.snapshot();
        if (snapshotMap.containsKey(url)) {
            // remove reports evicted false to entryRemoved, so the bitmap reaches the soft map
            // only through the explicit put below.
            bmp = sHardBitmapCache.remove(url);
            
            if (add2SoftCache) {
                sSoftBitmapCache.put(url, new SoftReference<Bitmap>(bmp));
            }
        } else if(!add2SoftCache && sSoftBitmapCache != null && sSoftBitmapCache.containsKey(url)){
            SoftReference<Bitmap> sr = sSoftBitmapCache.get(url);
            if (sr != null && sr.get() != null && !sr.get().isRecycled()) {
                mBitmapUtils.recycleBitmap(sr.get());
            }
            sSoftBitmapCache.remove(url);
        }
    }
    
    /**
     * Callbacks for image loading.
     */
    public interface ImageDownLoadListener{
    	void onLoadSuccess(Bitmap bitmap);
    	void onFailure();
    	void onLoading();
    }
    
    /**
     * Both values are shared by every later task until replaced; passing null disables the
     * callback or the progress view.
     */
    public void setImageDownLoadListener(ImageDownLoadListener listenner, View loadView){
    	mImageDownLoadListener = listenner;
    	this.loadView = loadView;
    }

    /**
     * when the bitmap is load complete excute the callback method
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Key of this task in mUrlTastMap; set by forceDownload before execution and again from
         * params in doInBackground.
         */
        public String mUrl;
        /**
         * Views waiting on this task, held weakly so a task does not keep a discarded view alive;
         * cleared after the bitmap is delivered.
         */
        private final List<WeakReference<ImageView>> mImageViewList = new ArrayList<WeakReference<ImageView>>();
        private String mCachePath;
        private int roundAngle;
        private CompressFormat iconSaveFormat;
        private boolean saveRealyResources;
        private int mWidth;
        private int mHeight;
        
        /**
         * Per-task listener from the loadBitmap call that created the task; requests joining the
         * task later do not add theirs.
         */
        private ImageDownLoadListener mListenner;

        public BitmapDownloaderTask(int width, int height, int round, CompressFormat iconSaveFormat, boolean saveRealyResources,
                ImageDownLoadListener listenner) {
            mWidth = width;
            mHeight = height;
            roundAngle = round;
            this.iconSaveFormat = iconSaveFormat;
            this.saveRealyResources = saveRealyResources;
            mListenner = listenner;
        }
        
        public void addImageView(ImageView imageView) {
            // A view is added at most once, so repeated requests from one view do not paint or
            // notify twice.
            if (imageView != null && !contains(imageView, false)) {
                WeakReference<ImageView> weakReference = new WeakReference<ImageView>(imageView);
                mImageViewList.add(weakReference);
            }
        }
        
        private boolean contains(ImageView imageView, boolean isDelete) {
            int size = mImageViewList.size();
            for(int i = 0; i < size; i++) {
                WeakReference<ImageView> reference = mImageViewList.get(i);
                // Matches by identity; entries whose view has been collected never match and stay
                // in the list.
                if (reference.get() == imageView) {
                   if (isDelete) {
                        // Removing by index and returning at once keeps the loop from reading past
                        // the shortened list.
                        mImageViewList.remove(i);
                    }
                    return true;
                }
            }
            
            return false;
        }
        

        /**
         * Detaches this ImageView from the task
         * 
         */
        public void removeImageView(ImageView imageView) {
            contains(imageView, true);
        }

        @Override
        protected void onPreExecute() {
            if(loadView != null){
                loadView.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        /**
         * Actual download method.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs the download at display priority so it is favored over ordinary background
            // work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);//set bitmap thread priority
            mUrl = params[0];
            mCachePath = params[1];
            // A task cancelled or stopped before it begins returns null without touching disk or
            // network.
            boolean isFinished = mIsStoped || isCancelled();

            return isFinished ? null : downloadBitmap(mUrl, mCachePath, mWidth, mHeight, roundAngle, iconSaveFormat, saveRealyResources);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            // mUrl is set when the task is registered, so a task cancelled before it ran is
            // removed as well.
            if(mUrlTastMap != null && mUrl != null){
                // The two-argument remove drops the entry only if it still maps to this task, so a
                // newer task for the same url stays registered.
                mUrlTastMap.remove(mUrl, this);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Removes whatever task is mapped to mUrl, ending this task's registration.
            mUrlTastMap.remove(mUrl);
            if (isCancelled()) {
                bitmap.recycle();
                bitmap = null;
            }

            if (bitmap != null) {
                // Cached under the cache path, the key that loadBitmap looks up on the next
                // request.
                addBitmapToCache(mCachePath, bitmap);
                setAllImageBitmap(bitmap);
            }
            
            // Called even when the bitmap is null, so the shared listener learns that the load
            // ended.
            if(mImageDownLoadListener != null){
                mImageDownLoadListener.onLoadSuccess(bitmap);
            }
            if(loadView != null){
                loadView.setVisibility(View.GONE);
            }

        }

        private void setAllImageBitmap(Bitmap bitmap) {
            // Stops early if the task is cancelled while delivering; the per-task listener is
            // called once per registered view, so twice when two views share the task.
            for (int index = 0, size = mImageViewList.size(); index < size && !isCancelled(); ++index) {
                ImageView imageView = mImageViewList.get(index).get();
                if (imageView != null) {
                    setImageBitmap(mContext, imageView, bitmap);
                }
                if(mListenner != null){
                    mListenner.onLoadSuccess(bitmap);
                }
            }

            // Clearing the list drops the weak references once delivery is done.
            mImageViewList.clear();
        }
    }

    /**
     * Marker drawable that shows an existing bitmap while linking the view to its pending url and
     * task through weak references.
     */
    private static class DownloadedBitmapDrawable extends BitmapDrawable {
        private final WeakReference<BitmapDownloaderTask> taskReference;
        private final WeakReference<String> urlReference;

        public DownloadedBitmapDrawable(Resources resources, BitmapDrawable bitmapDrawable, String url,
                BitmapDownloaderTask bitmapDownloaderTask) {
            // Reuses the bitmap of the current drawable or placeholder, so the view keeps its look
            // while the download runs.
            super(resources, bitmapDrawable.getBitmap());
            urlReference = new WeakReference<String>(url);
            taskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public String getBitmapUrl() {
            return urlReference.get();
        }

        public BitmapDownloaderTask getTask() {
            return taskReference.get();
        }
    }

    /**
     * Marker drawable used when no bitmap placeholder exists; it paints the view white and links
     * it to its pending url and task.
     */
    private static class DownloadedColorDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloaderTask> taskReference;
        private final WeakReference<String> urlReference;

        public DownloadedColorDrawable(String url, BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.WHITE);
            urlReference = new WeakReference<String>(url);
            taskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public String getBitmapUrl() {
            return urlReference.get();
        }

        public BitmapDownloaderTask getTask() {
            return taskReference.get();
        }
    }
    
}
