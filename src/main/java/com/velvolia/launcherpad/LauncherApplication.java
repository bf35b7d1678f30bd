package com.velvolia.launcherpad;

import android.app.Application;

public class LauncherApplication extends Application {

    /**
     * The name of the launcher's SharedPreferences file.
     */
    public static String getSharedPreferencesKey() {
        return "com.velvolia.launcherpad.prefs";
    }
}
