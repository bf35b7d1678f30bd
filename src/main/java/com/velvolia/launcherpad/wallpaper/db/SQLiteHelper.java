/*
 * Opens the wallpaper database through one shared helper per process and builds its single table.
 * The name, version, column names and types all come from Constants.
 */
package com.velvolia.launcherpad.wallpaper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvolia.launcherpad.wallpaper.util.Constants;

/**
 * Creates the wallpaper table, _id first and cachepath second.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Built from the application context, so the first caller's activity is not kept alive.
     */
    private static SQLiteHelper sInstance;

    private SQLiteHelper(Context context) {
        super(context, Constants.DB_NAME, null, Constants.DB_VERSION);
    }

    /**
     * synchronized, so two threads calling for the first time cannot make two helpers for the same
     * database.
     */
    public static synchronized SQLiteHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SQLiteHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the group column's name is double-quoted, which lets that name be an SQL keyword.
        db.execSQL("CREATE TABLE " + Constants.TABLE_NAME + " ("
                + Constants.P_ID + " " + Constants.PT_INTEGER + " " + Constants.PT_PRIMARY + ", "
                + Constants.P_CACHE_PATH + " " + Constants.PT_TEXT + ", "
                + Constants.P_SMALL_URL + " " + Constants.PT_TEXT + ", "
                + Constants.P_BIG_URL + " " + Constants.PT_TEXT + ", "
                + Constants.P_IS_LOCAL + " " + Constants.PT_INTEGER + ", "
                + "\"" + Constants.P_GROUP + "\" " + Constants.PT_TEXT + ", "
                + Constants.P_DOWNLOAD_NUM + " " + Constants.PT_TEXT + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version rise drops the table with all its rows and builds it afresh; no data is
        // carried over.
        db.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_NAME);
        onCreate(db);
    }
}
