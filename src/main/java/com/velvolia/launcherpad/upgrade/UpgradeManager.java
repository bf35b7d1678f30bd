/*
 * Checks a remote server for a newer build of this app, tells the user about it, and downloads the
 * new APK. UpgradeLoader and CheckUpgradeLoader build a query URL from the package name and
 * manifest metadata, then fetch and parse UpdataInfo on a background thread. They compare its
 * version with the installed versionCode and post the result to mHandler on the main thread. The
 * handler shows a dialog, a notification or a toast, or stores the info in shared preferences.
 * Downloads run on a plain Thread through getFile, which posts message 4 per chunk so the handler
 * can redraw the progress notification. Cancellation is shared through the mDownLoad flag, and the
 * static flags are shared by every instance.
 */
package com.velvolia.launcherpad.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.velvolia.launcherpad.Launcher;
import com.velvolia.launcherpad.LauncherApplication;
import com.velvolia.launcherpad.Utilities;
import com.velvolia.launcherpad.util.LogUtil;
import com.velvolia.launcherpad.util.StringUtils;
import com.velvolia.launcherpad.util.Tools;
import com.velvolia.launcherpad3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class UpgradeManager {

    /**
     * Base file name of the downloaded APK; the target file adds a "le_" prefix in the app's cache
     * directory.
     */
    public static final String LAUNCHER_APK = "Launcher2_partner.apk";

    /**
     * Intent extra key under which both notification intents carry a Bundle back to Launcher.
     */
    public static final String UPGRADE_MANAGER = "upgrade_manager";
    public static final String DOWN_LOAD_FLAG = "down_load_flag";
    private static final String TAG = "UpgradeManager";
    /**
     * Message codes for mHandler; progress updates use the literal 4, which sits between these
     * values.
     */
    private static final int NORMAL = 0;
    private static final int NET_WORK_ERROR = 1;
    private static final int IS_NEW_VERSION = 2;
    private static final int CHECK = 5;

    /**
     * Cancel flag shared with the download thread: getFile's read loop stops at the next chunk
     * once this is false, and run installs only while it is still true.
     */
    private boolean mDownLoad = true;
    /**
     * When true, a newer version is announced by notification rather than a dialog, and the "up to
     * date" and network-error toasts are suppressed.
     */
    private boolean mAutoDownLoad = false;

    public static boolean sDownLoading = false;
    /**
     * Set by the manual-check constructors and never cleared in this class, so once a user-started
     * check exists the Launcher auto-check constructor does nothing for the rest of the process.
     */
    private static boolean sHashClick = false;
    public static boolean sAutoDown = false;

    private NotificationManager mNotificationManager;
    private Notification mNotification;

    /**
     * Used both as the progress notification id and as the request code of its PendingIntent.
     */
    private int mNotificationId = 19382439;
    /**
     * Written by the download thread in getFile and read by mHandler on the main thread.
     */
    private int mPercent = 0;

    private AlertDialog mDownLoadDialog;

    private UpgradeProgress mUpgradeProgress;

    private Context mContext;
    private Activity mActivity;

    /**
     * Kept so that downLoadVersion can stop the install service that an earlier install call on
     * this instance started.
     */
    Intent mServiceIntent;

    private SharedPreferences mSharedPrefs;
    /**
     * Preference keys under which the CHECK handler case stores the last newer version found.
     */
    public static final String UPGRADE_DESCRIPTION ="upgrade_description";
    public static final String UPGRADE_VERSIONCODE = "upgrade_versioncode";
    public static final String UPGRADE_APKURL = "upgrade_apkurl";


    private Notification mSoftNotification;
    private NotificationManager mSoftNotificationManager;

    /**
     * Listener that mHandler feeds with the current percentage and a finish call when the download
     * reaches 100; beginUpdateProgress is not called anywhere in this class.
     */
    public interface UpgradeProgress {
        public void beginUpdateProgress(int sum);

        public void runningProgress(int process);

        public void finishUpdateProgress();
    }

    /**
     * Manual check that runs at once. mSharedPrefs stays unset, which is enough because
     * UpgradeLoader never sends CHECK. mActivity is finished as soon as the update dialog appears.
     */
    public UpgradeManager(Context context, Activity activity) {
        this.mContext = context;
        this.mAutoDownLoad = false;
        sHashClick = true;
        this.mActivity = activity;
        // mHandler is a field initializer, so it already exists when this task starts posting
        // results.
        new UpgradeLoader().execute();
    }

    /**
     * The int argument is not read; this overload only prepares preferences and starts no network
     * request.
     */
    public UpgradeManager(Context context, int i) {
        this.mContext = context;
        this.mSharedPrefs = mContext.getSharedPreferences(LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
    }

    /**
     * Automatic check from Launcher; it is skipped entirely once a manual check has set
     * sHashClick.
     */
    public UpgradeManager(Launcher context, boolean autodown) {
        this.mContext = context;
        this.mSharedPrefs = mContext.getSharedPreferences(LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        if (!sHashClick) {
            this.mAutoDownLoad = autodown;
            new UpgradeLoader().execute();
        }
    }

    /**
     * Re-runs the check in dialog mode on an existing instance, turning off auto mode first.
     */
    public void downLoad() {
        this.mAutoDownLoad = false;
        new UpgradeLoader().execute();
    }

    /**
     * Leaves mContext null, so checkUpgradeLoader must supply a context before any other method is
     * used.
     */
    public UpgradeManager() {
    }

    public UpgradeManager(Context context) {
        this.mContext = context;
        this.mAutoDownLoad = false;
        sHashClick = true;
        new UpgradeLoader().execute();
    }


    class UpgradeLoader extends AsyncTask<Void, Void, Void> {
        /**
         * A version string that is not an integer throws from parseInt. The catch block then logs
         * it and posts no message, so the user sees no toast.
         */
        protected Void doInBackground(Void... params) {
            // Zero if the package lookup failed, in which case any positive server version counts
            // as newer.
            int versionCode = getVersion();
            try {
                UpdataInfo info;
                StringBuffer urlBuilder = new StringBuffer("https://www.upgrade-server.example:8080/ltp/upload/upgraderequest/" + mContext.getString(R.string.upgrade_xml));
                String packageName = mContext.getPackageName();
                String channelId = Tools.getMetaDataString(mContext, "UPGRAE_CHANNELID");
                // Query parameters are added only when both the package name and the channel
                // metadata are non-empty; otherwise the bare path is requested.
                if (!StringUtils.isEmpty(packageName) && !StringUtils.isEmpty(channelId)) {
                    urlBuilder.append("?packageName=" + packageName);
                    urlBuilder.append("&channelId=" + channelId);
                    urlBuilder.append("&languageCode=" + Locale.getDefault().getLanguage());
                    urlBuilder.append("&umeng_channel=" + Tools.getMetaDataString(mContext, "UMENG_CHANNEL"));
                    urlBuilder.append("&launcher_type=" + Tools.getMetaDataInt(mContext, "LAUNCHER_TYPE"));
                    info = getUpdataInfo(urlBuilder.toString());
                } else {
                    info = getUpdataInfo(urlBuilder.toString());
                }
                Log.d(TAG, "UpgradeLoader upgrade info=" + info);
                // getUpdataInfo returns null on any connection or parse failure, so all such
                // failures surface as the network-error toast.
                if (info == null) {
                    mHandler.sendEmptyMessage(NET_WORK_ERROR);
                    return null;
                }
                String version = info.getVersionCode();
                // Example: server "57" against installed 56 posts NORMAL with the info attached,
                // while "56" or lower posts IS_NEW_VERSION.
                if (Integer.parseInt(version) > versionCode) {
                    Log.i(TAG, "版本大于当前版本,需要升级");
                    Message message = mHandler.obtainMessage();
                    message.obj = info;
                    message.what = NORMAL;
                    mHandler.sendMessage(message);
                } else {
                    Log.i(TAG, "版本低于当前版本,无需升级");
                    mHandler.sendEmptyMessage(IS_NEW_VERSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "获取更新信息异常, 进入主界面");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Silent variant of UpgradeLoader: a null result or a version that is not newer posts nothing,
     * and a newer version posts CHECK so it is only saved to preferences. It needs mSharedPrefs
     * set, which constructors 102 and 107 and checkUpgradeLoader do.
     */
    class CheckUpgradeLoader extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            int versionCode = getVersion();
            try {
                UpdataInfo info;
                StringBuffer urlBuilder = new StringBuffer("https://www.upgrade-server.example:8080/ltp/upload/upgraderequest/" + mContext.getString(R.string.upgrade_xml));
                String packageName = mContext.getPackageName();
                String channelId = Tools.getMetaDataString(mContext, "UPGRAE_CHANNELID");
                if (!StringUtils.isEmpty(packageName) && !StringUtils.isEmpty(channelId)) {
                    urlBuilder.append("?packageName=" + packageName);
                    urlBuilder.append("&channelId=" + channelId);
                    urlBuilder.append("&languageCode=" + Locale.getDefault().getLanguage());
                    urlBuilder.append("&umeng_channel=" + Tools.getMetaDataString(mContext, "UMENG_CHANNEL"));
                    urlBuilder.append("&launcher_type=" + Tools.getMetaDataInt(mContext, "LAUNCHER_TYPE"));
                    info = getUpdataInfo(urlBuilder.toString());
                } else {
                    info = getUpdataInfo(urlBuilder.toString());
                }
                Log.d(TAG, "CheckUpgradeLoader update info =" + info);
                if (info == null) {
                    Log.d(TAG, "update info is null");
                    return null;
                }
                String version = info.getVersionCode();
                if (Integer.parseInt(version) > versionCode) {
                    Log.i(TAG, "版本大于当前版本,需要升级");
                    Message message = mHandler.obtainMessage();
                    message.obj = info;
                    message.what = CHECK;
                    mHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "获取更新信息异常, 进入主界面");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Performs a GET with a ten-second connect timeout and hands the response stream to
     * UpdataInfoParser. Every exception is swallowed and null is returned; disconnect runs in
     * finally whether or not parsing succeeded.
     */
    public UpdataInfo getUpdataInfo(String urlPath) {
        Log.d(TAG, "urlPath:" + urlPath);
        UpdataInfo info = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            InputStream is = conn.getInputStream();
            info = UpdataInfoParser.getUpdataInfo(is);
            is.close();
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return info;
    }

    /**
     * Reads the installed versionCode from PackageManager and falls back to 0 if the lookup
     * throws.
     */
    public int getVersion() {
        int versionCode = 0;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Streams the APK at path into filepath in 1024-byte chunks, reporting progress in kilobytes
     * to the optional bar and as a percentage in mPercent. A non-200 response returns null. A
     * cancelled loop still returns the partial file, so callers must check mDownLoad before using
     * it.
     */
    public File getFile(String path, String filepath,
                        UpgradeProgressBar upgradeProgressBar) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            int max = conn.getContentLength();
            // getContentLength gives -1 when the server sends no length, and -1 / 1024 truncates
            // to 0 in Java, which is the case the percentage guard below handles.
            max = max / 1024;
            if (upgradeProgressBar != null) {
                upgradeProgressBar.setMax(max);
            }
            InputStream is = conn.getInputStream();
            File file = new File(filepath);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int len;
                int process = 0;
                while ((len = is.read(buffer)) != -1) {
                    // Checked after each read, so cancelling from the dialog or destroy takes
                    // effect within one chunk.
                    if (!mDownLoad) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                    // Example: after 512000 bytes with max 1000 KB, the bar gets 500 and the
                    // percentage is 500 * 100 / 1000 = 50.
                    process += len;
                    if (upgradeProgressBar != null) {
                        upgradeProgressBar.setProgress(process / 1024);
                    }
                    // Unknown or sub-kilobyte length gives no percentage
                    mPercent = max > 0 ? ((process / 1024 * 100) / max) : 0;
                    sDownLoading = true;
                    // The 5 ms pause between chunks bounds how fast messages reach the handler, at
                    // the cost of slowing the download.
                    Thread.sleep(5);
                    // Every chunk posts a message, but the handler redraws only when the whole
                    // percentage has changed.
                    mHandler.sendEmptyMessage(4);
                }
                Launcher.sInstall = true;
                sDownLoading = false;

                fos.flush();
            } finally {
                // Both streams are closed even if a write throws, and the exception then
                // propagates to DownLoadFileThreadTask.run.
                fos.close();
                is.close();
            }
            return file;
        } else {
            Launcher.sInstall = true;
            return null;
        }
    }

    /**
     * A null info shows the "already newest" text with a button that only closes the dialog.
     * Otherwise the button opens a progress dialog and starts the download thread. The check
     * dialog is dismissed in both cases.
     */
    private void showUpdataDialog(final UpdataInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogContent = View.inflate(mContext, R.layout.down_load_check_layout, null);
        TextView downLoadContent = (TextView) dialogContent.findViewById(R.id.down_load_content);
        if (info != null) {
            downLoadContent.setText(info.getDescription());
        }else{
            downLoadContent.setText(mContext.getString(R.string.upgrade_is_new_version));
        }

        final Button downLoadButton = (Button) dialogContent.findViewById(R.id.down_load_button);
        if (info != null) {
            downLoadButton.setText(mContext.getString(R.string.upgrade_down_load));
        }else{
            downLoadButton.setText(mContext.getString(R.string.upgrade_submit));
        }

        builder.setView(dialogContent);
        mCheckDialog = builder.create();
        mCheckDialog.show();

        downLoadButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if (info != null) {
                    // External storage must be mounted before anything is shown; otherwise only an
                    // error toast appears and the check dialog closes.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        AlertDialog.Builder bar = new AlertDialog.Builder(mContext);
                        View barContent = View.inflate(mContext, R.layout.down_load_bar_layout, null);
                        UpgradeProgressBar upgradeProgressBar = (UpgradeProgressBar) barContent.findViewById(R.id.upgrade_progress_bar);
                        bar.setView(barContent);
                        mDownLoadDialog = bar.create();
                        mDownLoadDialog.show();
                        mDownLoadDialog.setCanceledOnTouchOutside(false);
                        Button cancelButton = (Button) barContent.findViewById(R.id.cancel_button);
                        cancelButton.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View arg0) {
                                // Clearing the flag makes getFile stop at its next chunk and makes
                                // run skip the install of the partial file.
                                mDownLoad = false;
                                if (mDownLoadDialog != null) {
                                    mDownLoadDialog.dismiss();
                                }
                                cancelNOtification();
                                mDownLoadDialog = null;
                            }
                        });

                        if (Utilities.sdcardEnable()) {
                            File file = new File(Utilities.getCashDirPath(), "le_" + LAUNCHER_APK);
                            DownLoadFileThreadTask task = new DownLoadFileThreadTask(info.getApkurl(), file.getAbsolutePath(), upgradeProgressBar, mDownLoadDialog);
                            // initNotification must run before showNotification and before the
                            // first message 4, because both use mNotification and
                            // mNotificationManager.
                            initNotification();
                            showNotification();
                            // Reset to true here because an earlier cancel or completed download
                            // leaves it false, which would end the new loop at its first chunk.
                            mDownLoad = true;
                            new Thread(task).start();
                        }
                    } else {
                        Utilities.showToast(mContext, R.string.upgrade_error_environment_message);
                    }
                    mCheckDialog.dismiss();
                }else{
                    mCheckDialog.dismiss();
                }
            }

        });
    }

    /**
     * Runs getFile off the main thread, then clears the notification and progress dialog and
     * installs the file if the download was not cancelled. Launcher.sInstall is set in finally
     * whatever the outcome.
     */
    private class DownLoadFileThreadTask implements Runnable {

        private String urlPath;
        private String localFilePath;
        private UpgradeProgressBar upgradeProgressBar;

        /**
         * The dialog argument is not stored; run works with the mDownLoadDialog field instead.
         */
        public DownLoadFileThreadTask(String path, String filepath,
                                      UpgradeProgressBar upgradeProgressBar, AlertDialog dialog) {
            this.urlPath = path;
            this.localFilePath = filepath;
            this.upgradeProgressBar = upgradeProgressBar;
        }

        public void run() {
            try {
                File file = getFile(urlPath, localFilePath, upgradeProgressBar);
                cancelNOtification();
                if (mDownLoadDialog != null && mDownLoadDialog.isShowing()) {
                    mDownLoadDialog.dismiss();
                }
                // Install happens only when the user did not cancel and the server answered 200.
                if (mDownLoad && file != null) {
                    collapseStatusBar(mContext);
                    install(file);
                }
                // Cleared after every completed run, so isDownLoad reports false once the download
                // thread has finished.
                mDownLoad = false;
            } catch (Exception e) {
                e.printStackTrace();
                if (mDownLoadDialog != null) {
                    mDownLoadDialog.dismiss();
                }
                // On failure the shared downloading flag and the progress notification are
                // cleared, so the UI does not show a stuck download.
                sDownLoading = false;
                cancelNOtification();
                Log.e(TAG, "run Exception " + e);
            } finally {
                Launcher.sInstall = true;
            }
        }

    }

    /**
     * The file argument is not passed on; the service is started by its action string alone.
     */
    private void install(File file) {
        mServiceIntent = new Intent("com.velvolia.launcher.install.service");
        mContext.startService(mServiceIntent);
        Launcher.sInstall = true;
        LogUtil.testMemoryInfo(mContext, "安装 Launcher.sInstall: " + Launcher.sInstall);
    }

    /**
     * Builds the progress notification from a custom layout that starts at 0% with a 0–100 bar.
     * Tapping it reopens Launcher with a Bundle flagged DOWN_LOAD_FLAG under the UPGRADE_MANAGER
     * extra.
     */
    private void initNotification() {
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification(R.drawable.launcher_icon,
                mContext.getString(R.string.soft_update_title),
                System.currentTimeMillis());

        mNotification.contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.upgrade_notification);

        mNotification.contentView.setTextViewText(R.id.notification_title,
                mContext.getString(R.string.soft_update_title));
        mNotification.contentView.setTextViewText(R.id.notification_percent, "0%");
        mNotification.contentView.setProgressBar(R.id.notification_progress, 100,
                0, false);
        Intent notificationIntent = new Intent(mContext, Launcher.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(DOWN_LOAD_FLAG, true);
        notificationIntent.putExtra(UPGRADE_MANAGER, bundle);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, mNotificationId,
                notificationIntent, 0);

        mNotification.contentIntent = contentIntent;

    }

    /**
     * Does nothing, including the dialog dismissal, until initNotification has created the
     * manager.
     */
    public void cancelNOtification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(mNotificationId);
            if (mDownLoadDialog != null) {
                mDownLoadDialog.dismiss();
            }
            mDownLoadDialog = null;
        }
    }

    /**
     * Posting again under the same id replaces the visible notification, which is how progress
     * redraws reach the status bar.
     */
    public void showNotification() {
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created this UpgradeManager. The dialog and toast cases need that thread to be the main
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NORMAL:
                    // In auto mode a newer version only posts the soft update notification;
                    // tapping it reopens Launcher with the auto_down_load flag.
                    if (mAutoDownLoad) {
                        softUpdateNotification();
                    } else {
                        UpdataInfo info = (UpdataInfo) msg.obj;
                        showUpdataDialog(info);
                        if (mActivity != null) {
                            // The calling activity is closed right after the dialog is shown; the
                            // dialog is built from mContext rather than this activity.
                            mActivity.finish();
                        }
                    }
                    break;
                case IS_NEW_VERSION:
                    if (!mAutoDownLoad) {
                        Utilities.showToast(mContext, R.string.upgrade_error_isnew_message);
                    }
                    break;
                case NET_WORK_ERROR:
                    if (!mAutoDownLoad) {
                        Utilities.showToast(mContext, R.string.upgrade_error_net_message);
                    }
                    break;
                case 4:
                    // Redraws only when the percentage changed since the last redraw, so chunk
                    // messages cause at most about a hundred notification updates.
                    if (mShownPercent != mPercent) {
                        mNotification.contentView.setTextViewText(R.id.notification_percent,
                                mPercent + "%");
                        mNotification.contentView.setProgressBar(R.id.notification_progress, 100,
                                mPercent, false);
                        if (mUpgradeProgress != null) {
                            mUpgradeProgress.runningProgress(mPercent);
                        }
                        showNotification();
                    }
                    // At 100 percent the progress notification is removed and the listener is told
                    // the download is finished.
                    if (mPercent >= 100) {
                        cancelNOtification();
                        if (mUpgradeProgress != null) {
                            mUpgradeProgress.finishUpdateProgress();
                        }
                    }
                    mShownPercent = mPercent;
                    break;
                case CHECK:

                    UpdataInfo info = (UpdataInfo) msg.obj;
                    // commit writes synchronously on the main thread; the three stored strings are
                    // overwritten by each newer version found.
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    editor.putString(UPGRADE_DESCRIPTION,info.getDescription());
                    editor.putString(UPGRADE_VERSIONCODE,info.getVersionCode());
                    editor.putString(UPGRADE_APKURL,info.getApkurl());
                    editor.commit();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * May return null before a download starts or after it ends or is cancelled.
     */
    public Dialog getDownLoadDialog() {
        return mDownLoadDialog;
    }

    /**
     * Closes both dialogs, clears the shared downloading flag and stops any running download at
     * its next chunk by clearing mDownLoad.
     */
    public void destroy() {
        if (mCheckDialog != null) {
            mCheckDialog.dismiss();
        }
        if (mDownLoadDialog != null) {
            mDownLoadDialog.dismiss();
        }
        mDownLoadDialog = null;
        sDownLoading = false;
        mDownLoad = false;
        cancelNOtification();
    }

    /**
     * Confirmation dialog from showUpdataDialog, kept so that destroy can dismiss it.
     */
    AlertDialog mCheckDialog = null;
    /**
     * Last percentage drawn into the notification. It starts at 0, so the first redraw happens at
     * 1 percent.
     */
    int mShownPercent = 0;


    /**
     * Posts a tap-to-dismiss notification under its own id, so it never replaces the download
     * progress notification. Its intent uses request code 0 and a different Bundle flag from the
     * progress intent.
     */
    public void softUpdateNotification() {


        mSoftNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mSoftNotification = new Notification(R.drawable.launcher_icon
                , mContext.getString(R.string.upgrade_title), System.currentTimeMillis());
        Intent intent = new Intent(mContext, Launcher.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("auto_down_load", true);
        intent.putExtra(UPGRADE_MANAGER, bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        mSoftNotification.setLatestEventInfo(mContext, mContext.getString(R.string.upgrade_title)
                , mContext.getString(R.string.upgrade_title_content),
                pendingIntent);
        mSoftNotification.flags = Notification.FLAG_AUTO_CANCEL;

        mSoftNotificationManager.notify(mSoftAutoNotificationId, mSoftNotification);


    }

    /**
     * Fetches the manager on demand, so this works on an instance that never posted the soft
     * notification.
     */
    public void cleanSoftAutoNotification() {
        if (mSoftNotificationManager != null) {
            mSoftNotificationManager.cancel(mSoftAutoNotificationId);
        } else {
            mSoftNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mSoftNotificationManager.cancel(mSoftAutoNotificationId);
        }
    }

    private int mSoftAutoNotificationId = 16382439;

    public void setUpgradeProgress(UpgradeProgress upgradeProgress) {
        this.mUpgradeProgress = upgradeProgress;
    }


    /**
     * Replaces the context and preferences before the silent check, which makes it usable on an
     * instance built with the empty constructor.
     */
    public void checkUpgradeLoader(Context context) {
        this.mContext = context;
        this.mSharedPrefs = context.getSharedPreferences(LauncherApplication.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        new CheckUpgradeLoader().execute();

    }

    /**
     * Downloads without any dialog: passing a null bar is handled inside getFile, and the task
     * reads mDownLoadDialog, which may be null. Progress is shown only through the notification
     * and the UpgradeProgress listener.
     */
    public void downLoadVersion(String url) {
        if (Utilities.sdcardEnable()) {
            File file = new File(Utilities.getCashDirPath(), "le_" + LAUNCHER_APK);
            DownLoadFileThreadTask task = new DownLoadFileThreadTask(url, file.getAbsolutePath(), null, null);
            initNotification();
            showNotification();
            mDownLoad = true;
            new Thread(task).start();
            // mServiceIntent is non-null only after install ran on this instance, so a first
            // download stops nothing.
            if (mServiceIntent != null) {
                mContext.stopService(mServiceIntent);
            }
        }
    }

    /**
     * True from the start of a download until the download thread finishes or a cancel or destroy
     * clears it.
     */
    public boolean isDownLoad() {
        return mDownLoad;
    }

    /**
     * Looks up the status bar service by its name string and calls its collapse method by
     * reflection. Any failure, such as a missing method or a denied call, is caught and only
     * printed.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method method;
            // The method is named collapse up to Jelly Bean (API 16) and collapsePanels on later
            // releases.
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN) {
                method = statusBarManager.getClass().getMethod("collapse");
            }else{
                method = statusBarManager.getClass().getMethod("collapsePanels");
            }
            method.invoke(statusBarManager);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
