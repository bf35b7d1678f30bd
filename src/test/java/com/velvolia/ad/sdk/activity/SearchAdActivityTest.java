/*
 * Drives SearchAdActivity against an AdNetworkServer started before each test and stopped after
 * it. Each test opens the wall and waits for its grid to fill. It then checks the listing and a
 * refresh, a failed refresh, the column count on a large screen, or a tap that downloads an APK
 * and opens the installer.
 */
package com.velvolia.ad.sdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.velvolia.ad.sdk.AdNetworkServer;
import com.velvolia.ad.sdk.Await;
import com.velvolia.ad.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAdActivityTest {
    private AdNetworkServer mServer;
    private Application mApp = RuntimeEnvironment.getApplication();
    private SearchAdActivity mActivity;
    private GridView mGrid;

    @Before
    public void setUp() throws Exception {
        mServer = new AdNetworkServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void openWall() {
        mActivity = Robolectric.buildActivity(SearchAdActivity.class).setup().get();
        mGrid = mActivity.findViewById(R.id.ad_search_adverstise_game_ls);
        // The campaigns arrive in the background, so this waits until the adapter holds at least
        // one.
        Await.until(() -> mGrid.getAdapter().getCount() > 0);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mGrid.getAdapter().getCount(); i++) {
            // Builds each item view from the adapter with no view to reuse, so the names come from
            // the adapter's data, not from what is on screen.
            View item = mGrid.getAdapter().getView(i, null, mGrid);
            names.add(((TextView) item.findViewById(R.id.ad_game_name)).getText().toString());
        }
        return names;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Adds the package to Robolectric's package manager, so the wall treats that campaign as
        // installed.
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    @Test
    public void wallListsCampaignsNotInstalledInOneColumnAndRefreshAsksAgain() {
        // Installed before opening, so the wall is expected to leave that campaign out of the five
        // names.
        install("com.example.racer");
        openWall();
        assertEquals(Arrays.asList("Tile Puzzle", "Quick Notes", "Chess Club", "Sky Weather",
                "Bubble Pop"), names());
        assertEquals(1, mGrid.getNumColumns());

        // Counts requests so far, to prove the refresh asks the server again instead of only
        // filtering the old list.
        int asked = mServer.campaignRequests();
        install("com.example.chess");
        mActivity.findViewById(R.id.ad_search_refresh_hotapp).performClick();
        // One fewer than the five before, now that a second package is installed.
        Await.until(() -> mGrid.getAdapter().getCount() == 4);
        assertEquals(asked + 1, mServer.campaignRequests());
        // The loading panel is hidden again once the refresh ends.
        assertEquals(View.GONE, mActivity.findViewById(R.id.ad_search_hotapp_show).getVisibility());
    }

    @Test
    public void failedRefreshHidesTheLoadingPanelAndKeepsTheList() {
        openWall();
        // With the server down, the refresh request fails.
        mServer.stop();
        View loading = mActivity.findViewById(R.id.ad_search_hotapp_show);
        mActivity.findViewById(R.id.ad_search_refresh_hotapp).performClick();
        // The panel shows as soon as the button is clicked, before the failing request returns.
        assertEquals(View.VISIBLE, loading.getVisibility());
        Await.until(() -> loading.getVisibility() == View.GONE);
        // Nothing is installed here, so the six items from the first load stay.
        assertEquals(6, mGrid.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletShowsTwoColumns() {
        openWall();
        assertEquals(2, mGrid.getNumColumns());
    }

    @Test
    public void tapDownloadsApkAndHandsItToInstaller() throws Exception {
        openWall();
        // Taps the third item. The dialog that appears is checked to close once the download is
        // handed off.
        mGrid.performItemClick(null, 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The download runs off the main thread, and the installer intent starts only when it
        // completes.
        Await.until(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File apk = new File(intent.getData().getPath());
        assertEquals("com.example.notes.apk", apk.getName());
        // The saved file must match, byte for byte, the stub APK that the server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/ad/files/com.example.notes.apk")
                .toPath()), Files.readAllBytes(apk.toPath()));
        assertFalse(dialog.isShowing());
    }
}
