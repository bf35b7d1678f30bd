/*
 * Shows one wallpaper full screen and lets the user either download it or set it as the system
 * wallpaper. onCreate finds the views, then initData picks a source from the launching Intent: a
 * drawable resource id, a local file path, or an online URL. For a URL the wallpaper may already
 * be downloading, may already be on disk, or may need a preview first. A single state value drives
 * setState, which toggles the loading background, failure icon, no-network text and button label.
 * onClick then branches on that label, so the label also selects the action. Download callbacks
 * feed back into setState and fill mWallpaperPath, which setWallpaper later reads through a
 * freshly opened input stream.
 */
package com.velvolia.launcherpad.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.velvolia.ad.sdk.util.DeviceUtil;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.wallpaper.db.WallpaperDbManager;
import com.velvolia.launcherpad.wallpaper.util.Constants;
import com.velvolia.launcherpad.wallpaper.util.WallpaperUtil;
import com.velvolia.launcherpad3.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Acts as the click listener of the one button, registered in initView.
 */
public class WallpaperDetailActivity extends Activity implements View.OnClickListener {
    private ImageView mImageView;
    private Button mBtnSetWallpaper;
    private RelativeLayout mLoadBg;
    private ImageView mIvDisplayFail;
    private TextView mTvWallpaperDownloadNum;
    private TextView mTvNoNet;
    private Bitmap mWallpaperBitmap;
    /**
     * Reopened by regenerateInputStream before each attempt to set the wallpaper, and closed once
     * setStream has consumed it.
     */
    private InputStream mInStream;
    /**
     * File path of a local or downloaded wallpaper; when non-empty it takes priority over
     * mWallpaperId as the stream source.
     */
    private String mWallpaperPath;
    /**
     * Drawable resource id of a built-in wallpaper; 0, the field default, means none was given.
     */
    private int mWallpaperId;
    /**
     * Holds -1 from the constructor, which matches no STATE_ value, until initView sets
     * STATE_IDLE.
     */
    private int mState;
    private BitmapUtils mBitmapUtils;
    private String mWallpaperUrl;
    private String mWallpaperName;
    /**
     * Set when the preview never appeared, so that a later successful download decodes the file
     * into the image view instead.
     */
    private boolean mPreviewFailed;
    /**
     * Values 0 to 7 are mapped to view visibility and button label in setState; any other value
     * falls to the default case and changes nothing on screen.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DISPLAY_SUCCESS = 1;
    private static final int STATE_DISPLAY_FAILURE = 2;
    private static final int STATE_DISPLAYING = 3;
    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_DOWNLOAD_FAILURE = 5;
    private static final int STATE_DOWNLOAD_SUCCESS = 6;
    private static final int STATE_SET_WALLPAPER = 7;

    /**
     * 监听BitmapUtils加载预览图的完成情况和结果
     */
    private BitmapLoadCallBack<ImageView> mCallBack = new BitmapLoadCallBack<ImageView>() {
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                BitmapDisplayConfig config, BitmapLoadFrom from) {
            if (bitmap != null) {
                container.setImageBitmap(bitmap);
                setState(STATE_DISPLAY_SUCCESS);
            } else {
                mPreviewFailed = true;
                setState(STATE_DOWNLOAD_FAILURE);
            }
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            mPreviewFailed = true;
            setState(STATE_DOWNLOAD_FAILURE);
        }
    };
    /**
     * Attached both to a download task that was already running and to new downloads started from
     * the button; an empty path is treated the same as a failed download.
     */
    private LtpWallpaperManager.OnWallpaperDownloadListener mListener = new LtpWallpaperManager.OnWallpaperDownloadListener() {
        @Override
        public void onWallpaperDownloadSuccess(String imagePath) {
            if (TextUtils.isEmpty(imagePath)) {
                setState(STATE_DOWNLOAD_FAILURE);
            } else {
                setState(STATE_DOWNLOAD_SUCCESS);
                XLog.e(XLog.getTag(), "wallpaper onWallpaperDownloadSuccess--mUrl= " + imagePath);
                // Stored so that a later press of the button, now labelled set wallpaper, has a
                // file to open.
                mWallpaperPath = imagePath;
                // When the preview did load it stays on screen; only a failed preview is replaced
                // by decoding the downloaded file.
                if (mPreviewFailed) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mWallpaperPath);
                    mImageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public void onWallpaperDownloadFailed() {
            setState(STATE_DOWNLOAD_FAILURE);
        }

        @Override
        public void onNoNet() {
            // Reaching DISPLAY_FAILURE shows the failure icon and hides the button, leaving no
            // action on this screen.
            setState(STATE_DISPLAY_FAILURE);
        }
    };

    public WallpaperDetailActivity() {
        mState = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why this comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wallpaper_detail);
        // initView must run first because initData calls setState, which uses the views that
        // initView looks up.
        initView();
        initData();
    }

    private void initData() {
        mBitmapUtils = new BitmapUtils(this);
        Intent intent = getIntent();
        boolean isLocalWallpaper = intent.getBooleanExtra("isLocalWallpaper",
                false);
        XLog.e(XLog.getTag(), "wallpaper isLocalWallpaper = " + isLocalWallpaper);
        if (isLocalWallpaper) {
            // A local wallpaper needs no download count or download step, so the button goes
            // straight to the set wallpaper label.
            mTvWallpaperDownloadNum.setVisibility(View.INVISIBLE);
            setState(STATE_SET_WALLPAPER);
            boolean isDrawableRes = intent.getBooleanExtra("isDrawableRes", false);
            XLog.e(XLog.getTag(), "wallpaper isDrawableRes = " + isDrawableRes);
            if (isDrawableRes) {
                // If the id extra is missing, -1 comes back and nothing is shown; mWallpaperId
                // then stays 0 and regenerateInputStream finds no source.
                int wallpaperId = intent.getIntExtra("id", -1);
                if (wallpaperId != -1) {
                    mWallpaperId = wallpaperId;
                    mImageView.setImageResource(wallpaperId);
                    // This decoded copy is held in mWallpaperBitmap so onDestroy can recycle it;
                    // the image view shows the resource on its own.
                    mWallpaperBitmap = BitmapFactory.decodeResource(getResources(), wallpaperId);
                }
            } else {
                String wallpaperPath = intent.getStringExtra("wallpaper_path");
                XLog.e(XLog.getTag(), "wallpaper wallpaperPath = " + wallpaperPath);
                // A missing path or file leaves the image empty and mWallpaperPath null, though
                // the button still reads set wallpaper.
                if (wallpaperPath != null && !wallpaperPath.isEmpty()
                        && WallpaperUtil.isFileExist(wallpaperPath)) {
                    XLog.e(XLog.getTag(), "wallpaper is exist ");
                    mWallpaperPath = wallpaperPath;
                    mWallpaperBitmap = BitmapFactory.decodeFile(mWallpaperPath);
                    mImageView.setImageBitmap(mWallpaperBitmap);
                }
            }
        } else {
            String downNum = intent.getStringExtra("num");
            mWallpaperUrl = intent.getStringExtra("url");
            mWallpaperName = intent.getStringExtra("imageName");
            mTvWallpaperDownloadNum.setText(getResources()
                    .getString(R.string.wallpaper_download_num)
                    + downNum
                    + getResources().getString(R.string.wallpaper_download_num2));
            if (!TextUtils.isEmpty(mWallpaperUrl)) {
                // Local file location derived from the URL; this is where a finished download is
                // expected to be.
                String wallpaperPath = WallpaperUtil.getWallpaperPath(mWallpaperUrl);
                Map<String, WallpaperDownloadManager> taskMap = LtpWallpaperManager.getInstance(
                        this).getTaskMap();
                // A task still registered under this URL is a download already in progress. This
                // screen hooks mListener onto it and shows a preview without a callback, so the
                // state stays DOWNLOADING until mListener fires.
                if (taskMap != null && taskMap.containsKey(mWallpaperUrl)) {
                    WallpaperDownloadManager task = taskMap.get(mWallpaperUrl);
                    setState(STATE_DOWNLOADING);
                    task.setOnWallpaperDownloadListener(mListener);
                    displayWallpaper(mWallpaperUrl, WallpaperUtil.getBigWallpaperCachePath(mWallpaperUrl),
                            true);
                } else {
                    // A file on disk with no database record is deleted, so the check below treats
                    // it as absent and falls back to a preview.
                    if (!WallpaperDbManager.getInstance(this).isExists(wallpaperPath)
                            && WallpaperUtil.isFileExist(wallpaperPath)) {
                        WallpaperUtil.delFile(wallpaperPath);
                    }
                    if (WallpaperUtil.isFileExist(wallpaperPath)) {
                        XLog.e(XLog.getTag(), "wallpaper the online wallpaper is exist");
                        mWallpaperPath = wallpaperPath;
                        mWallpaperBitmap = BitmapFactory.decodeFile(mWallpaperPath);
                        mImageView.setImageBitmap(mWallpaperBitmap);
                        // The wallpaper is already downloaded, so the button offers setting it at
                        // once.
                        setState(STATE_SET_WALLPAPER);
                    } else {
                        setState(STATE_DISPLAYING);
                        displayWallpaper(mWallpaperUrl, WallpaperUtil.getBigWallpaperCachePath(mWallpaperUrl),
                                false);
                    }
                }
            } else {
                XLog.e(XLog.getTag(), "wallpaper wallpaper url is null");
                // Without a URL there is nothing to preview or download.
                setState(STATE_DISPLAY_FAILURE);
            }
        }
    }

    private void initView() {
        mTvWallpaperDownloadNum = (TextView) this.findViewById(R.id.wallpaper_download_num);
        mImageView = (ImageView) this.findViewById(R.id.iv_detail);
        mBtnSetWallpaper = (Button) this.findViewById(R.id.setwallpaper);
        mLoadBg = (RelativeLayout) findViewById(R.id.wallpaper_load_bg);
        mIvDisplayFail = (ImageView) findViewById(R.id.wallpaper_failure);
        mTvNoNet = (TextView) findViewById(R.id.wallpaper_text);
        mBtnSetWallpaper.setOnClickListener(this);
        setState(STATE_IDLE);
    }

    /**
     * With no network it hides the loader and button and shows the no-network text without calling
     * setState, so the state chosen by the caller stays in place. cachePath is only logged.
     * Passing true loads the preview without mCallBack, so the preview result never changes the
     * state.
     */
    private void displayWallpaper(String url, String cachePath, boolean downloadingWallpaper) {
        if (!DeviceUtil.isNetAvailable(this)) {
            mLoadBg.setVisibility(View.GONE);
            mTvNoNet.setVisibility(View.VISIBLE);
            mBtnSetWallpaper.setVisibility(View.GONE);
        } else {
            XLog.e(XLog.getTag(), "wallpaper cachePath= " + cachePath);
            if (downloadingWallpaper) {
                mBitmapUtils.display(mImageView, url);
            } else {
                mBitmapUtils.display(mImageView, url, mCallBack);
            }
        }
    }

    /**
     * Configures the shared LtpWallpaperManager with URL, target path, name and listener, then
     * starts it; the parameters must be set before startDownload. With no network or an empty URL
     * it shows the failure state instead.
     */
    private void downloadWallpaper(String url, String path) {
        if (!DeviceUtil.isNetAvailable(this) || TextUtils.isEmpty(url)) {
            setState(STATE_DISPLAY_FAILURE);
        } else {
            LtpWallpaperManager manager = LtpWallpaperManager.getInstance(this);
            XLog.e(XLog.getTag(), "wallpaper setParameters--mUrl= " + url + "  path= " + path
                    + "  name= " + mWallpaperName);
            manager.setParameters(url, path, mWallpaperName, mListener);
            manager.startDownload();
        }
    }

    /**
     * Each case sets the same four views. The label chosen here is the text that onClick compares,
     * so renaming the string resources or the label mapping changes what a press does.
     */
    private void setState(int state) {
        mState = state;
        XLog.e(XLog.getTag(), "wallpaper state=" + state);
        switch (state) {
            case STATE_IDLE:
                mTvNoNet.setVisibility(View.GONE);
                mLoadBg.setVisibility(View.VISIBLE);
                mIvDisplayFail.setVisibility(View.GONE);
                mBtnSetWallpaper.setVisibility(View.GONE);
                break;
            case STATE_DISPLAY_SUCCESS:
                mLoadBg.setVisibility(View.GONE);
                mTvNoNet.setVisibility(View.GONE);
                mIvDisplayFail.setVisibility(View.GONE);
                // After a preview the user is offered a download, not a set, because only the
                // preview exists so far.
                mBtnSetWallpaper.setText(R.string.download_wallpaper);
                mBtnSetWallpaper.setVisibility(View.VISIBLE);
                break;
            case STATE_DISPLAY_FAILURE:
                mLoadBg.setVisibility(View.GONE);
                mTvNoNet.setVisibility(View.GONE);
                mIvDisplayFail.setVisibility(View.VISIBLE);
                mBtnSetWallpaper.setVisibility(View.GONE);
                break;
            case STATE_DISPLAYING:
                mLoadBg.setVisibility(View.VISIBLE);
                mTvNoNet.setVisibility(View.GONE);
                mIvDisplayFail.setVisibility(View.GONE);
                mBtnSetWallpaper.setVisibility(View.GONE);
                break;
            case STATE_DOWNLOADING:
                mLoadBg.setVisibility(View.VISIBLE);
                mTvNoNet.setVisibility(View.GONE);
                mIvDisplayFail.setVisibility(View.GONE);
                mBtnSetWallpaper.setText(R.string.downloading_wallpaper);
                mBtnSetWallpaper.setVisibility(View.VISIBLE);
                break;
            case STATE_DOWNLOAD_FAILURE:
                mLoadBg.setVisibility(View.GONE);
                mTvNoNet.setVisibility(View.GONE);
                mIvDisplayFail.setVisibility(View.GONE);
                mBtnSetWallpaper.setText(R.string.download_wallpaper);
                mBtnSetWallpaper.setVisibility(View.VISIBLE);
                // Shown on each call, so both preview failures and download failures produce a
                // toast.
                Toast.makeText(this, getString(R.string.download_failure), Toast.LENGTH_SHORT)
                        .show();
                break;
            case STATE_DOWNLOAD_SUCCESS:
                mLoadBg.setVisibility(View.GONE);
                mTvNoNet.setVisibility(View.GONE);
                mIvDisplayFail.setVisibility(View.GONE);
                mBtnSetWallpaper.setText(R.string.set_wallpaper);
                mBtnSetWallpaper.setVisibility(View.VISIBLE);
                break;
            // Looks identical to DOWNLOAD_SUCCESS; both leave the button reading set wallpaper.
            case STATE_SET_WALLPAPER:
                mLoadBg.setVisibility(View.GONE);
                mTvNoNet.setVisibility(View.GONE);
                mIvDisplayFail.setVisibility(View.GONE);
                mBtnSetWallpaper.setText(R.string.set_wallpaper);
                mBtnSetWallpaper.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Reopens the source stream from the path or resource id and passes it to
     * WallpaperManager.setStream. On success it broadcasts ACTION_SET_WALLPAPER_SUCCESS and
     * finishes the activity.
     */
    private void setWallpaper() {
        regenerateInputStream();
        // No stream, or an IOException from setStream, skips both the broadcast and finish, so the
        // screen stays open and the button can be pressed again.
        try {
            WallpaperManager wpm = WallpaperManager.getInstance(this);
            if (mInStream != null) {
                wpm.setStream(mInStream);
                // If setStream throws, this close is skipped; the next regenerateInputStream
                // closes the stream before reopening.
                closeSilently(mInStream);
            } else {
                XLog.e(XLog.getTag(), "wallpaper mInStream is null");
                return;
            }
            // 广播通知壁纸已设置
            this.sendBroadcast(new Intent().setAction(Constants.ACTION_SET_WALLPAPER_SUCCESS));
            finish();
        } catch (IOException e) {
            XLog.e(XLog.getTag(), "wallpaper cannot read file: ");
            e.printStackTrace();
        }
    }

    /**
     * A non-empty path wins over the resource id. For example, path "" and id 0 only log, leaving
     * mInStream untouched, while path "" and a non-zero id open that raw resource.
     */
    private void regenerateInputStream() {
        if (TextUtils.isEmpty(mWallpaperPath) && mWallpaperId == 0) {
            XLog.e(XLog.getTag(),
                    "wallpaper cannot read original file, no input URI, resource ID, or image byte array given");
        } else {
            // A stream can be read only once, so the previous one is closed before a new one is
            // opened.
            closeSilently(mInStream);
            XLog.e(XLog.getTag(), "wallpaper path=: " + mWallpaperPath + " exist= "
                    + WallpaperUtil.isFileExist(mWallpaperPath));
            try {
                if (!TextUtils.isEmpty(mWallpaperPath)) {
                    mInStream = new FileInputStream(mWallpaperPath);
                } else {
                    mInStream = new BufferedInputStream(
                            getResources().openRawResource(mWallpaperId));
                }
            } catch (FileNotFoundException e) {
                XLog.e(XLog.getTag(), "wallpaper cannot read file: ");
            }
        }
    }

    /**
     * Ignores null and swallows any Throwable from close, logging it, so callers need no try
     * block.
     */
    public void closeSilently(InputStream c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Throwable t) {
            XLog.e(XLog.getTag(), "fail to close");
        }
    }

    @Override
    public void onClick(View v) {
        // Branches on the label set by setState. The downloading label matches neither string, so
        // presses during a download do nothing.
        if (v == mBtnSetWallpaper) {
            String setWallpaperStr = getResources().getString(R.string.set_wallpaper);
            String downloadWallpaperStr = getResources().getString(R.string.download_wallpaper);
            if (!TextUtils.isEmpty(setWallpaperStr)
                    && setWallpaperStr.equals(mBtnSetWallpaper.getText())) {
                setWallpaper();
            } else if (!TextUtils.isEmpty(downloadWallpaperStr)
                    && downloadWallpaperStr.equals(mBtnSetWallpaper.getText())) {
                // The downloading state is set before the download starts so the label changes at
                // once; downloadWallpaper replaces it with DISPLAY_FAILURE if there is no network
                // or no URL.
                setState(STATE_DOWNLOADING);
                downloadWallpaper(mWallpaperUrl, WallpaperUtil.getWallpaperPath(mWallpaperUrl));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the bitmap decoded by this activity is recycled; images loaded through BitmapUtils
        // or listener decodes are not held here.
        if (mWallpaperBitmap != null && !mWallpaperBitmap.isRecycled()) {
            mWallpaperBitmap.recycle();
            mWallpaperBitmap = null;
        }
        super.onDestroy();
    }
}
