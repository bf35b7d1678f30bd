package com.velvolia.launcherpad.upgrade;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.velvolia.launcherpad.Utilities;

import java.io.File;

/**
 * Started by the action com.velvolia.launcher.install.service once the new version is
 * downloaded: hands the apk to the system installer.
 */
public class InstallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File apk = new File(Utilities.getCashDirPath() + "le_" + UpgradeManager.LAUNCHER_APK);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
