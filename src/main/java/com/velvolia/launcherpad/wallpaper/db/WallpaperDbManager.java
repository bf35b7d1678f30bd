/*
 * Stores and reads wallpaper file paths in a SQLite table through one shared SQLiteHelper, keyed
 * by the cachepath column. getInstance hands out a process-wide instance, and every public method
 * is synchronized on it. Each method opens a database from the helper, keeps it in mDb and closes
 * it after use. saveData calls isExists first to choose between insert and update, and
 * getWallpaperBeans turns each row into a WallpaperBean of type 2.
 */
package com.velvolia.launcherpad.wallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.wallpaper.bean.WallpaperBean;
import com.velvolia.launcherpad.wallpaper.util.Constants;

import java.util.ArrayList;

public class WallpaperDbManager {

    /**
     * Static, and replaced by every constructor call; each method returns early when it is null.
     */
    private static SQLiteHelper sSQLiteHelper;
    private static WallpaperDbManager sDbManager;
    private SQLiteDatabase mDb;

    public WallpaperDbManager(Context context) throws SQLiteException {
        sSQLiteHelper = SQLiteHelper.getInstance(context);
    }

    /**
     * Double-checked creation: only the first caller's Context builds the instance, and later
     * Contexts are ignored.
     */
    public static WallpaperDbManager getInstance(Context context) {
        if (sDbManager == null) {
            synchronized (WallpaperDbManager.class) {
                if (sDbManager == null) {
                    sDbManager = new WallpaperDbManager(context);
                }
            }
        }
        return sDbManager;
    }

    /**
     * save wallpaper,if is not exists,it 'll insert;
     * otherwise if is already exists, it will replace.
     *
     * @param cachePath cache path.
     */
    public synchronized void saveData(String cachePath) {
        if (sSQLiteHelper == null) {
            XLog.e(XLog.getTag(), "mSQLiteHelper is null");
            return;
        }

        ContentValues contentvalues = new ContentValues();
        contentvalues.put(Constants.P_CACHE_PATH, cachePath);
        // isExists runs its query here and again on the next line, and each run reassigns mDb to a
        // readable database.
        XLog.e(XLog.getTag(), "is exist :" + isExists(cachePath));
        if (!isExists(cachePath)) {
            XLog.e(XLog.getTag(), "insert ------");
            mDb = sSQLiteHelper.getWritableDatabase();
            // The second argument is passed as insert's nullColumnHack; because the values always
            // hold cachepath, it is not used to build the row.
            mDb.insert(Constants.TABLE_NAME, "(" + Constants.P_CACHE_PATH + ")values(?)",
                    contentvalues);
        } else {
            XLog.e(XLog.getTag(), "replace ------");
            // Sets cachepath to the value the row already matches, so the content stays the same;
            // this reuses the mDb set by isExists.
            mDb.update(Constants.TABLE_NAME, contentvalues, "cachepath=?",
                    new String[]{cachePath});
        }

        mDb.close();
    }

    public synchronized ArrayList<WallpaperBean> getWallpaperBeans() {
        ArrayList<WallpaperBean> wallpaperBeanList = null;
        if (sSQLiteHelper == null) {
            XLog.e(XLog.getTag(), "wallpaper mSQLiteHelper is null");
            return null;
        }
        mDb = sSQLiteHelper.getReadableDatabase();
        // Selects all columns and rows with no ordering, so the list follows whatever order SQLite
        // returns.
        Cursor cursor = mDb.query(Constants.TABLE_NAME, null, null, null, null, null, null);
        // Returns null here rather than an empty list; a table with no rows gives an empty list
        // instead.
        if (cursor == null || cursor.getColumnCount() == 0) {
            XLog.e(XLog.getTag(), "wallpaper cursor is :" + cursor);
        } else {
            XLog.e(XLog.getTag(), "wallpaper cursor size: " + cursor.getCount());
            wallpaperBeanList = new ArrayList<WallpaperBean>();
            while (cursor.moveToNext()) {
                WallpaperBean wallpaperBean = new WallpaperBean();
                // Column index 1 is read as the path, so the table's second column must hold
                // cachepath.
                wallpaperBean.setWallpaperPath(cursor.getString(1));
                wallpaperBean.setIsDrawableRes(false);
                wallpaperBean.setType(2);
                wallpaperBeanList.add(wallpaperBean);
            }
            cursor.close();

            mDb.close();
        }
        return wallpaperBeanList;
    }

    public synchronized boolean deleteData(ArrayList<WallpaperBean> beanList) {
        boolean isDelete = true;
        if (sSQLiteHelper == null) {
            XLog.e(XLog.getTag(), "mSQLiteHelper is null");
            return false;
        }

        mDb = sSQLiteHelper.getWritableDatabase();
        int deleteCount = 0;
        // An empty list leaves deleteCount at 0, and the method returns false.
        for (WallpaperBean wallpaperBean : beanList) {
            String cachePath = wallpaperBean.getWallpaperPath();
            deleteCount = mDb.delete(Constants.TABLE_NAME, "cachepath=?", new String[]{
                    cachePath
            });
        }

        mDb.close();

        // deleteCount is overwritten on each pass, so the result reflects only the last bean's
        // delete; deleting three paths where only the last is absent returns false.
        if (deleteCount <= 0) {
            isDelete = false;
        }

        return isDelete;
    }

    public synchronized void updateData(String cachePath) {
        if (sSQLiteHelper == null || cachePath == null) {
            XLog.e(XLog.getTag(), "mSQLiteHelper is null");
            return;
        }
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(Constants.P_CACHE_PATH, cachePath);

        mDb = sSQLiteHelper.getWritableDatabase();
        // Writes into matching rows the value they already hold, so the stored path is unchanged.
        mDb.update(Constants.TABLE_NAME, contentvalues, "cachepath=?", new String[]{cachePath});
        mDb.close();
    }

    /**
     * Returns false without querying when the helper is null.
     */
    public synchronized boolean isExists(String cachePath) {
        if (sSQLiteHelper != null) {
            mDb = sSQLiteHelper.getReadableDatabase();
        } else {
            return false;
        }

        Cursor cursor = mDb.query(Constants.TABLE_NAME, new String[]{
                Constants.P_CACHE_PATH
        }, Constants.P_CACHE_PATH + "=?", new String[]{
                cachePath
        }, null, null, null);
        XLog.e(XLog.getTag(), "cursor: " + cursor + " size: " + cursor.getCount());
        // Any matching row counts as present, duplicates included.
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}
