/*
 * A single Robolectric test of WallpaperDbManager's save, update, list and delete calls, comparing
 * the listed beans through a one-line text form.
 */
package com.velvolia.launcherpad.wallpaper.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvolia.launcherpad.wallpaper.bean.WallpaperBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDbManagerTest {

    @Test
    public void wallpapersAreSavedListedUpdatedAndDeleted() {
        WallpaperDbManager db = WallpaperDbManager.getInstance(RuntimeEnvironment.getApplication());
        db.saveData("/sdcard/a.jpg");
        db.saveData("/sdcard/b.jpg");
        // Saved a second time, a.jpg still appears once in the listing below.
        db.saveData("/sdcard/a.jpg");
        db.updateData("/sdcard/b.jpg");
        ArrayList<WallpaperBean> beans = db.getWallpaperBeans();
        // Each bean is written as path, type and isDrawableRes, in the order saved; the update
        // leaves b.jpg's shown fields as they were.
        assertEquals("/sdcard/a.jpg 2 false, /sdcard/b.jpg 2 false", describe(beans));

        // Copied into a new ArrayList because deleteData takes one.
        ArrayList<WallpaperBean> first = new ArrayList<WallpaperBean>(beans.subList(0, 1));
        assertTrue(db.deleteData(first));
        // The row is already gone, so the second delete reports false.
        assertFalse(db.deleteData(first));
        assertEquals("/sdcard/b.jpg 2 false", describe(db.getWallpaperBeans()));
    }

    private static String describe(List<WallpaperBean> beans) {
        StringBuilder sb = new StringBuilder();
        for (WallpaperBean b : beans) {
            // The separator goes before every entry but the first, since the builder is empty only
            // then.
            sb.append(sb.length() > 0 ? ", " : "").append(b.getWallpaperPath()).append(' ')
                    .append(b.getType()).append(' ').append(b.isDrawableRes());
        }
        return sb.toString();
    }
}
