/*
 * Shared constants: broadcast action names, the wallpaper SQLite database name, version and table,
 * SQL column-type fragments, and column names.
 */
package com.velvolia.launcherpad.wallpaper.util;

public class Constants {

    public static final String ACTION_DOWNLOAD_WALLPAPER = "com.velvolia.launcherpad.wallpaper_download";

    public static final String ACTION_SET_WALLPAPER_SUCCESS = "com.velvolia.launcherpad.wallpaper_set_success";
    public static final String DB_NAME = "wallpaper_database.db";
    public final static int DB_VERSION = 1;
    public final static String TABLE_NAME = "wallpaper";
    /**
     * The PT_ and PTN_ values are SQL type clauses for building column definitions; the PTN_ forms
     * add NOT NULL.
     */
    public final static String PT_PRIMARY = "PRIMARY KEY AUTOINCREMENT";
    public final static String PT_INTEGER = "INTEGER";
    public final static String PT_TEXT = "TEXT";
    public final static String PTN_INTEGER = "INTEGER NOT NULL";
    public final static String PTN_TEXT = "TEXT NOT NULL";
    public final static String P_ID = "_id";
    public final static String P_CACHE_PATH = "cachepath";
    public final static String P_SMALL_URL = "small_url";
    public final static String P_BIG_URL = "big_url";
    /**
     * Column names only; of these, WallpaperDbManager queries by cachepath alone.
     */
    public final static String P_IS_LOCAL = "islocal";
    public final static String P_GROUP = "group";
    public final static String P_DOWNLOAD_NUM = "num";

}
