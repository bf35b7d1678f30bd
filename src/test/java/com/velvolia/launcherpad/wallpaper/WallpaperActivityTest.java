/*
 * Robolectric tests of the wallpaper picker, WallpaperActivity, against a WallpaperServer that
 * setUp starts after clearing the managers' cached singletons and that tearDown stops. Each test
 * opens the picker with an ACTION_SET_WALLPAPER intent and acts on its views by clicks, synthetic
 * upward drags or fragment detach and attach. It then waits with WallpaperTests.await, which runs
 * the main looper until loading done on other threads has reached the views. The online tab should
 * show 8 wallpapers on the first page and 12 after one more page. The local tab should list the
 * built-in wallpaper before recorded files that still exist.
 */
package com.velvolia.launcherpad.wallpaper;

import static com.velvolia.launcherpad.wallpaper.WallpaperTests.await;
import static com.velvolia.launcherpad.wallpaper.WallpaperTests.onlineGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvolia.launcherpad.util.FileUtil;
import com.velvolia.launcherpad.wallpaper.bean.WallpaperBean;
import com.velvolia.launcherpad.wallpaper.db.WallpaperDbManager;
import com.velvolia.launcherpad3.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    /**
     * Reassigned in failureShowsRetryPanelWhoseButtonLoadsThePage after its first server is
     * stopped and a second one started, so tearDown stops whichever server is running at the end
     * of each test.
     */
    private WallpaperServer mServer;

    @Before
    public void setUp() throws Exception {
        // Cleared before any activity is built, so the managers are first reached with this test's
        // application rather than with one from an earlier test.
        WallpaperTests.resetSingletons();
        mServer = WallpaperTests.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views can be
     * looked up and clicked at once; what they show arrives later, hence the awaits.
     */
    private static WallpaperActivity openPicker() {
        return Robolectric.buildActivity(WallpaperActivity.class, new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
    }

    @Test
    public void opensOnOnlineTabWithFirstPageAndSwitchesTabs() {
        WallpaperActivity activity = openPicker();
        GridView grid = onlineGrid(activity);
        // The first child holds a BitmapDrawable only once its picture has been fetched and
        // decoded, so this waits for images and not just for the 8 list entries.
        await(() -> grid.getCount() == 8 && grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        TextView online = activity.findViewById(R.id.tv_online);
        TextView local = activity.findViewById(R.id.tv_local);
        // The selected tab's text is orange and the other gray; getColor resolves the resource to
        // the ARGB int that getCurrentTextColor returns.
        int orange = activity.getResources().getColor(R.color.orange);
        assertEquals(orange, online.getCurrentTextColor());

        // No await is needed here: the click moves the ViewPager to page 1 and swaps the tab
        // colours and the two marker views before performClick returns.
        local.performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.wallpaper_ViewPager)).getCurrentItem());
        assertEquals(orange, local.getCurrentTextColor());
        assertEquals(Color.GRAY, online.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wallpaper_vr).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wallpaper_vl).getVisibility());
    }

    @Test
    public void pullFromEndLoadsNextPageUntilAllAreIn() {
        WallpaperActivity activity = openPicker();
        // The touch events go to the pull-to-refresh wrapper, while items are counted on the
        // GridView inside it.
        WallpaperPullToRefreshGridView view = activity.findViewById(R.id.wallpaper_gridview);
        GridView grid = view.getRefreshableView();
        await(() -> grid.getCount() == 8);
        // Selecting the last item of the first page scrolls the grid to its end, where the upward
        // drag counts as a pull for the next page.
        grid.setSelection(7);
        drag(view);
        // 8 + 4: the second page adds four wallpapers, and refreshing must have ended before the
        // next drag.
        await(() -> grid.getCount() == 12 && !view.isRefreshing());

        // With all 12 in, no further page is asked for, so the view is not refreshing even when
        // checked straight after the drag.
        grid.setSelection(11);
        drag(view);
        assertFalse(view.isRefreshing());
    }

    /** Swipes up from the middle of the view. */
    private static void drag(View view) {
        // Until layout the height is 0, and the events would land at the top left corner.
        await(() -> view.getHeight() > 0);
        // All events share the down time t; event times step by 10 ms, and the up comes 10 ms
        // after the last move.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 px take the finger 300 px up; in a view 1000 px tall the gesture
            // runs from y 500 to y 200.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    @Test
    public void pageViewsMadeAgainShowTheirWallpapersOnce() {
        WallpaperActivity activity = openPicker();
        WallpaperPullToRefreshGridView view = activity.findViewById(R.id.wallpaper_gridview);
        await(() -> view.getRefreshableView().getCount() == 8);
        view.getRefreshableView().setSelection(7);
        drag(view);
        await(() -> view.getRefreshableView().getCount() == 12 && !view.isRefreshing());
        activity.findViewById(R.id.tv_local).performClick();
        // With no recorded downloads the local tab lists just the built-in wallpaper.
        await(() -> localGrid(activity).getCount() == 1);

        // Both pages' views are rebuilt after the online grid held 12 entries and the local grid
        // 1. The await then expects 8 and 1, so the rebuilt views start from the first page again
        // and show no entry twice.
        makeViewAgain(activity, 0);
        makeViewAgain(activity, 1);
        await(() -> onlineGrid(activity).getCount() == 8 && localGrid(activity).getCount() == 1);
        assertTrue(((WallpaperBean) onlineGrid(activity).getItemAtPosition(0)).getBigWallpaperUrl().endsWith("/w01.png"));
    }

    private static GridView localGrid(WallpaperActivity activity) {
        return ((WallpaperPullToRefreshGridView) activity.findViewById(R.id.gv_wallpaper)).getRefreshableView();
    }

    /** Detaches and attaches the page's fragment, which keeps the fragment and makes its view again. */
    private static void makeViewAgain(WallpaperActivity activity, int page) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // This is the tag FragmentPagerAdapter gives the fragment at each pager position.
        Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.wallpaper_ViewPager + ":" + page);
        fm.beginTransaction().detach(fragment).commit();
        // Running the pending transaction after each commit makes the detach destroy the view
        // before the attach creates a new one.
        fm.executePendingTransactions();
        fm.beginTransaction().attach(fragment).commit();
        fm.executePendingTransactions();
    }

    @Test
    public void failureShowsRetryPanelWhoseButtonLoadsThePage() throws Exception {
        // Stopping the server before the picker opens makes the first page load fail.
        mServer.stop();
        WallpaperActivity activity = openPicker();
        View retry = activity.findViewById(R.id.wallpaper_retry);
        await(() -> retry.getVisibility() == View.VISIBLE);

        // Kept in mServer so tearDown stops this second server.
        mServer = WallpaperTests.startServer();
        activity.findViewById(R.id.wallpaper_btn_retry).performClick();
        // The panel hides at the click, before the reload has finished.
        assertEquals(View.GONE, retry.getVisibility());
        await(() -> onlineGrid(activity).getCount() == 8);
    }

    @Test
    public void noNetworkPanelGoesWhenTheNetworkComesBack() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so that the same network info can be put back later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the picker shows its no-network panel instead of the first page.
        shadowOf(cm).setActiveNetworkInfo(null);
        WallpaperActivity activity = openPicker();
        View noNet = activity.findViewById(R.id.wallpaper_no_net);
        await(() -> noNet.getVisibility() == View.VISIBLE);

        shadowOf(cm).setActiveNetworkInfo(network);
        // The broadcast is sent by hand; after it the picker loads the first page and hides the
        // panel.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> onlineGrid(activity).getCount() == 8);
        assertEquals(View.GONE, noNet.getVisibility());
    }

    @Test
    public void localTabListsBuiltInWallpaperThenRecordedFilesThatExist() throws Exception {
        // kept exists on disk and is recorded; gone is recorded but never created.
        File kept = new File(FileUtil.DOWNLOAD_WALLPAPER_DIR, "kept.png");
        kept.getParentFile().mkdirs();
        Files.copy(new File(WallpaperTests.DATA, "w01.png").toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String gone = FileUtil.DOWNLOAD_WALLPAPER_DIR + "gone.png";
        WallpaperDbManager db = WallpaperDbManager.getInstance(RuntimeEnvironment.getApplication());
        db.saveData(gone);
        db.saveData(kept.getPath());

        WallpaperActivity activity = openPicker();
        activity.findViewById(R.id.tv_local).performClick();
        GridView grid = ((WallpaperPullToRefreshGridView) activity.findViewById(R.id.gv_wallpaper)).getRefreshableView();
        // Two entries: the built-in wallpaper plus kept, while the record for gone gives no entry.
        await(() -> grid.getCount() == 2);
        assertEquals(R.drawable.wallpaper_01, ((WallpaperBean) grid.getItemAtPosition(0)).getIdentify());
        assertEquals(kept.getPath(), ((WallpaperBean) grid.getItemAtPosition(1)).getWallpaperPath());
        assertTrue(db.isExists(kept.getPath()));
        // Listing the local tab also removes the record of the missing file from the database.
        assertFalse(db.isExists(gone));
    }
}
