package com.velvolia.launcherpad.wallpaper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while wallpapers download. Once started it tells the manager it was started for, which
 * then starts its pending download; the manager stops it when no download is left.
 */
public class LtpWallpaperService extends Service {

    private static LtpWallpaperManager sLtpWallpaperManager;

    public static void startService(Context context, LtpWallpaperManager manager) {
        sLtpWallpaperManager = manager;
        context.startService(new Intent(context, LtpWallpaperService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, LtpWallpaperService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sLtpWallpaperManager.ltpWallpaperServiceIsStarted();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
