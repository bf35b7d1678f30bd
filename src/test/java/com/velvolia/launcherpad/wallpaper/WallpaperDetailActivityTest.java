/*
 * Robolectric tests of WallpaperDetailActivity, the screen that downloads and sets one wallpaper,
 * with the same singleton reset and server lifecycle as the picker tests. The detail screen is
 * built from an intent that the picker starts on an item click, read from Robolectric's record of
 * started activities, or from an intent made here with extras such as url, num, isLocalWallpaper
 * and wallpaper_path. Robolectric only records a started service, so each download is run by
 * building LtpWallpaperService from the recorded intent and calling startCommand by hand.
 */
package com.velvolia.launcherpad.wallpaper;

import static com.velvolia.launcherpad.wallpaper.WallpaperTests.await;
import static com.velvolia.launcherpad.wallpaper.WallpaperTests.onlineGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvolia.launcherpad.wallpaper.db.WallpaperDbManager;
import com.velvolia.launcherpad.wallpaper.util.Constants;
import com.velvolia.launcherpad.wallpaper.util.WallpaperUtil;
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
public class WallpaperDetailActivityTest {

    private WallpaperServer mServer;

    @Before
    public void setUp() throws Exception {
        WallpaperTests.resetSingletons();
        mServer = WallpaperTests.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void downloadsOnlineWallpaperThenSetsIt() {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperActivity picker = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
        GridView grid = onlineGrid(picker);
        await(() -> grid.getChildCount() > 0);
        // Clicking the first online item makes the picker start the detail activity; position and
        // id are both 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        Button button = detail.findViewById(R.id.setwallpaper);
        // The button is shown once the preview load has ended, whether or not it succeeded.
        await(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("Downloads: 0 times", ((TextView) detail.findViewById(R.id.wallpaper_download_num)).getText().toString());
        // While the file is not on disk, the button offers a download.
        assertEquals(detail.getString(R.string.download_wallpaper), button.getText().toString());

        button.performClick();
        // Flags 0 and start id 1 are passed, and the service runs the download that the button
        // asked for.
        Robolectric.buildService(LtpWallpaperService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The label switching to set_wallpaper marks the end of the download.
        await(() -> detail.getString(R.string.set_wallpaper).equals(button.getText().toString()));
        // WallpaperUtil maps the url to the download path checked next.
        String path = WallpaperUtil.getWallpaperPath(intent.getStringExtra("url"));
        assertTrue(new File(path).exists());
        assertTrue(WallpaperDbManager.getInstance(app).isExists(path));
        GridView local = ((WallpaperPullToRefreshGridView) picker.findViewById(R.id.gv_wallpaper)).getRefreshableView();
        // The picker, still open, already lists the download beside the built-in wallpaper without
        // a further await.
        assertEquals(2, local.getCount());

        // With the file in place, the second click sets the wallpaper.
        button.performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The first broadcast the application sent in this test is the success action.
        assertEquals(Constants.ACTION_SET_WALLPAPER_SUCCESS, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The picker finishes some time after the click, hence the await; the detail screen is
        // already finishing.
        await(picker::isFinishing);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void downloadedWallpaperReplacesAFailedPreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is down while the detail screen opens, so the preview fails and the image
        // view stays empty.
        mServer.stop();
        Intent intent = new Intent(app, WallpaperDetailActivity.class)
                .putExtra("url", "http://wallpaper.example:29090/xwallpaper/big/w05.png").putExtra("num", "0");
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        Button button = detail.findViewById(R.id.setwallpaper);
        await(() -> button.getVisibility() == View.VISIBLE);
        ImageView image = detail.findViewById(R.id.iv_detail);
        assertNull(image.getDrawable());

        mServer = WallpaperTests.startServer();
        // Once the server is back, the download also fills the preview that had failed.
        button.performClick();
        Robolectric.buildService(LtpWallpaperService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> detail.getString(R.string.set_wallpaper).equals(button.getText().toString()));
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void builtInWallpaperIsSetFromTheLocalTab() {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperActivity picker = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
        picker.findViewById(R.id.tv_local).performClick();
        GridView local = ((WallpaperPullToRefreshGridView) picker.findViewById(R.id.gv_wallpaper)).getRefreshableView();
        await(() -> local.getChildCount() > 0);
        local.performItemClick(local.getChildAt(0), 0, 0);
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Button button = detail.findViewById(R.id.setwallpaper);
        // A built-in wallpaper needs no download, so the label offers to set it straight away,
        // with no await.
        assertEquals(detail.getString(R.string.set_wallpaper), button.getText().toString());

        button.performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Setting a wallpaper from the local tab also closes the picker.
        await(picker::isFinishing);
    }

    @Test
    public void aFileThatCannotBeReadLeavesTheScreenOpen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WallpaperDetailActivity.class).putExtra("isLocalWallpaper", true)
                .putExtra("wallpaper_path", new File(app.getCacheDir(), "missing.png").getPath());
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.setwallpaper).performClick();
        // When the file cannot be read, the screen stays open and no broadcast is sent.
        assertFalse(detail.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void recordedDownloadIsReusedAndUnrecordedFileDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://wallpaper.example:29090/xwallpaper/big/w02.png";
        // It uses the same path rule as a download, so the activity meets this file as if it had
        // downloaded it.
        File file = new File(WallpaperUtil.getWallpaperPath(url));
        file.getParentFile().mkdirs();
        Intent intent = new Intent(app, WallpaperDetailActivity.class).putExtra("url", url).putExtra("num", "0");

        Files.copy(new File(WallpaperTests.DATA, "w02.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A file at the download path with no database record is deleted while the activity is set
        // up, so no await is needed.
        Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup();
        assertFalse(file.exists());

        // Without REPLACE_EXISTING this copy throws if the file is still there, so it also relies
        // on the deletion above.
        Files.copy(new File(WallpaperTests.DATA, "w02.png").toPath(), file.toPath());
        // With a record the file is reused: the button offers to set it and the file stays.
        WallpaperDbManager.getInstance(app).saveData(file.getPath());
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        assertEquals(detail.getString(R.string.set_wallpaper),
                ((Button) detail.findViewById(R.id.setwallpaper)).getText().toString());
        assertTrue(file.exists());
    }
}
