/*
 * Runs the real Launcher activity under Robolectric against local servers and checks what the user
 * sees. It covers the search page and wallpaper bar, hot words that arrive after the network
 * returns, the app folder, game icon loading and recycling, the upgrade flow from notification to
 * installer, the upgrade error toasts and the lucky draw box. addApp registers apps through the
 * shadow package manager, and Await.until waits for background work. Each test stops the servers
 * it started in finally, so no server is left running for the next test.
 */
package com.velvolia.launcherpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.theme.util.ImageDownloader;
import com.velvolia.ad.sdk.AdNetworkServer;
import com.velvolia.ad.sdk.Await;
import com.velvolia.ad.sdk.entity.CampaignEntity;
import com.velvolia.launcherpad.advertisement.http.AdvertisementHelper;
import com.velvolia.launcherpad.advertisement.http.LuckyDrawServer;
import com.velvolia.launcherpad.appdetail.LtpFolderSearch;
import com.velvolia.launcherpad.radia.PullToRefreshScrollView;
import com.velvolia.launcherpad.search.SearchHelper;
import com.velvolia.launcherpad.search.SearchServer;
import com.velvolia.launcherpad.upgrade.InstallService;
import com.velvolia.launcherpad.upgrade.UpgradeManager;
import com.velvolia.launcherpad.upgrade.UpgradeProgressBar;
import com.velvolia.launcherpad.upgrade.UpgradeServer;
import com.velvolia.launcherpad.util.FileUtil;
import com.velvolia.launcherpad3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Holds copies of upgrade files for the same-version case and is deleted after each test.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();
    /** Held here: the helper keeps its listeners weakly. */
    private SearchHelper.OnRequestHotWordFinishListener mHotWordsListener;

    /**
     * Registers an activity pkg.Main with one intent filter for the given action and category, so
     * launcher queries by that action find it under the given label.
     */
    private void addApp(String pkg, String label, String action, String category) throws Exception {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        // Setting nonLocalizedLabel on the returned info gives the app a label without any string
        // resource.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(app).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned launcher is
     * already on screen.
     */
    private static Launcher start(Intent intent) {
        return Robolectric.buildActivity(Launcher.class, intent).setup().get();
    }

    /** The intent of the "new version" notification's tap. */
    private Intent askIntent() {
        Bundle upgrade = new Bundle();
        upgrade.putBoolean("auto_down_load", true);
        return new Intent(mApp, Launcher.class).putExtra(UpgradeManager.UPGRADE_MANAGER, upgrade);
    }

    /**
     * Collects the text of the view with the given id from each child, in child order; a child
     * without that view throws.
     */
    private static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Sends a down and an up 50 ms apart at 5 px from the left and 5 px above the bottom edge,
     * then idles the main looper so any work the view posted runs before the next assertion.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, view.getHeight() - 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, view.getHeight() - 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call consumes one started activity, so calls must follow the starts in order.
     */
    private Intent startedActivity() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void showsSearchPageFolderAndWallpaperApps() throws Exception {
        // Registering the wallpaper app before start lets the bar list it next to the launcher's
        // own entry.
        addApp("com.example.livewalls", "Live Walls", Intent.ACTION_SET_WALLPAPER, Intent.CATEGORY_DEFAULT);
        SearchServer search = new SearchServer();
        try {
            Launcher launcher = start(new Intent());
            ViewGroup sites = launcher.findViewById(R.id.search_hotSizes_foregin);
            Await.until(() -> sites.getChildCount() == 10);
            assertEquals("Apps", ((TextView) launcher.findViewById(R.id.folder_icon)).getText().toString());
            assertEquals(View.GONE, launcher.findViewById(R.id.ltp_folder).getVisibility());

            ViewGroup bar = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.wallpaper_bar)).getChildAt(0);
            List<String> labels = texts(bar, R.id.w_lable);
            assertTrue(labels.contains("Launcherpad"));
            // Clicking the Live Walls entry must start that app's ACTION_SET_WALLPAPER activity
            // through its explicit component.
            bar.getChildAt(labels.indexOf("Live Walls")).performClick();
            Intent picked = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_SET_WALLPAPER, picked.getAction());
            assertEquals(new ComponentName("com.example.livewalls", "com.example.livewalls.Main"), picked.getComponent());
        } finally {
            search.stop();
        }
    }

    @Test
    public void searchPageStartedOfflineFillsTheHotWordsWhenTheNetworkReturns() throws Exception {
        // Clears the SearchHelper singleton so this launcher starts with a new helper, not one
        // that already holds hot words from an earlier test.
        Field helper = SearchHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        Locale locale = Locale.getDefault();
        // Locale.CHINA goes with the hotrecommendview_cn chips checked below; the default locale
        // is shared by the whole JVM, so finally restores it.
        Locale.setDefault(Locale.CHINA);
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With a null active network the launcher finds no connection when it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        CountDownLatch failed = new CountDownLatch(1);
        // The latch falls on the first finished hot-word request, which here is the failed offline
        // one.
        mHotWordsListener = failed::countDown;
        SearchHelper.getInstance(mApp).addOnRequestHotWordFinishListener(mHotWordsListener);
        SearchServer search = null;
        try {
            Launcher launcher = start(new Intent());
            assertTrue(failed.await(10, TimeUnit.SECONDS));
            // The server starts only after that failure, so the chips can only come from the retry
            // that follows the connectivity broadcast.
            search = new SearchServer();
            shadowOf(cm).setActiveNetworkInfo(online);
            mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ViewGroup chips = launcher.findViewById(R.id.hotrecommendview_cn);
            Await.until(() -> chips.getChildCount() == 10);
        } finally {
            Locale.setDefault(locale);
            if (search != null) {
                search.stop();
            }
        }
    }

    @Test
    public void folderListsAppsOpensSearchAndClosesOnATapOnEmptySpace() throws Exception {
        addApp("com.example.calc", "Calculator", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        Launcher launcher = start(new Intent());
        // Idling the looper after the click runs any work the open step posted before visibility
        // is checked.
        launcher.findViewById(R.id.folder_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View folder = launcher.findViewById(R.id.ltp_folder);
        assertEquals(View.VISIBLE, folder.getVisibility());
        // net-app dispatch stays off: no header, no pulling
        assertEquals(View.GONE, launcher.findViewById(R.id.folder_net_content_layout).getVisibility());

        ViewGroup cells = launcher.findViewById(R.id.folder_local_content_panel);
        // The folder lists the registered Calculator and then the launcher's own entry; clicking
        // the first cell must start the calculator's package.
        assertEquals(List.of("Calculator", "Launcherpad"), texts(cells, R.id.folder_app_title));
        cells.getChildAt(0).performClick();
        assertEquals("com.example.calc", startedActivity().getComponent().getPackageName());
        launcher.findViewById(R.id.pull_refresh_search).performClick();
        assertEquals(LtpFolderSearch.class.getName(), startedActivity().getComponent().getClassName());

        ScrollView content = ((PullToRefreshScrollView) launcher.findViewById(R.id.folder_content)).getRefreshableView();
        // Clicking the title enters tab edit state; the first tap on the content leaves edit state
        // with the folder still open, and only the second tap closes it.
        launcher.findViewById(R.id.folder_title).performClick();
        assertTrue(launcher.getLtpFolder().getLtpFolderGroup().isFolderTabEditState());
        tap(content);
        assertFalse(launcher.getLtpFolder().getLtpFolderGroup().isFolderTabEditState());
        assertEquals(View.VISIBLE, folder.getVisibility());
        tap(content);
        assertEquals(View.GONE, folder.getVisibility());
    }

    @Test
    public void gameAppIconLoadsIntoTheFolderAndIsRecycled() throws Exception {
        AdNetworkServer ads = new AdNetworkServer();
        try {
            Launcher launcher = start(new Intent());
            PullToRefreshScrollView content = launcher.findViewById(R.id.folder_content);
            // The first cell of the main menu container is used as the game cell: its icon gets a
            // campaign tag, and its tag holds the ShortcutInfo whose bitmap the loader swaps.
            View cell = content.getFolderLayout().getMainMenuContainers().getChildAt(0);
            ImageView icon = cell.findViewById(R.id.netapp_icon);
            CampaignEntity game = new CampaignEntity();
            // a url of its own: the loader singleton may still hold an earlier test's task for the plain one
            game.setIconUrl("http://adnetwork.example/files/icon_green.png?game");
            icon.setTag(game);
            ShortcutInfo shortcut = (ShortcutInfo) cell.getTag();
            // The old bitmap is kept so the wait can see when it is replaced, and its width shows
            // that the new one is scaled to the same size.
            Bitmap before = shortcut.mIcon;

            content.loadClassificationGameAppsIcon();
            Await.until(() -> shortcut.mIcon != before);
            assertEquals(before.getWidth(), shortcut.mIcon.getWidth());
            assertEquals(shortcut.mIcon, ((BitmapDrawable) icon.getDrawable()).getBitmap());

            // The key is the dispatch cache folder prefix followed by the URL's hashCode, the key
            // that inMemory finds after loading.
            String key = FileUtil.CACHE_FOLDER_DISPACTH_DIR + game.getIconUrl().hashCode();
            assertTrue(inMemory(key));
            // Recycling clears the drawable's bitmap at once, but the cache entry leaves later, so
            // the test waits for it.
            content.recycleClassificationGameAppsIcon();
            assertEquals(null, ((BitmapDrawable) icon.getDrawable()).getBitmap());
            Await.until(() -> !inMemory(key));
        } finally {
            ads.stop();
        }
    }

    /** Whether the image loader holds the key in its memory cache. */
    private boolean inMemory(String key) {
        try {
            Field hard = ImageDownloader.class.getDeclaredField("sHardBitmapCache");
            hard.setAccessible(true);
            // Reads the private static sHardBitmapCache by reflection and checks a snapshot, so
            // looking does not touch the cache's LRU order.
            return ((LruCache<?, ?>) hard.get(ImageDownloader.getInstance(mApp))).snapshot().containsKey(key);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Robolectric refuses every implicit service intent; a target 19 app may send one. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Target19ContextImpl extends ShadowContextImpl {
        /**
         * An empty body lets every service intent through, explicit or not.
         */
        @Override
        protected void validateServiceIntent(Intent service) {
        }
    }

    @Test
    @Config(shadows = Target19ContextImpl.class)
    public void newVersionIsNotifiedThenAskedDownloadedAndInstalled() throws Exception {
        // The upgrade download needs external storage to be reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UpgradeServer server = new UpgradeServer(UpgradeServer.DATA);
        try {
            start(new Intent());
            NotificationManager nm = mApp.getSystemService(NotificationManager.class);
            // Starting the launcher checks for updates, and exactly one notification must announce
            // the new version.
            Await.until(() -> shadowOf(nm).size() == 1);
            Notification notification = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("New version available", notification.tickerText.toString());

            // Starting again with the notification's saved intent acts like the user's tap and
            // should bring up the ask dialog.
            start(shadowOf(notification.contentIntent).getSavedIntent());
            Await.until(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Faster folders & new wallpapers.",
                    ((TextView) ask.findViewById(R.id.down_load_content)).getText().toString());
            ask.findViewById(R.id.down_load_button).performClick();
            // a tap on the download's notification only brings the launcher up (read before the
            // 12 kB download, 5 ms a kB, ends and takes it away)
            Bundle tap = shadowOf(shadowOf(nm).getNotification(19382439).contentIntent).getSavedIntent()
                    .getBundleExtra(UpgradeManager.UPGRADE_MANAGER);
            assertTrue(tap.getBoolean(UpgradeManager.DOWN_LOAD_FLAG));
            assertFalse(tap.containsKey("auto_down_load"));
            // The bar is taken while the download runs; after the download it must read 12 of 12
            // for the 12 kB file.
            UpgradeProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_progress_bar);
            // The finished download starts the install service, so the wait looks for that start.
            Await.until(() -> shadowOf(mApp).peekNextStartedService() != null);
            Intent install = shadowOf(mApp).getNextStartedService();
            assertEquals("com.velvolia.launcher.install.service", install.getAction());
            assertEquals(12, bar.getMax());
            assertEquals(12, bar.getProgress());
            // The saved apk, le_ followed by LAUNCHER_APK in the cache dir, must match the served
            // Launcher2_partner-2.apk byte for byte.
            File apk = new File(Utilities.getCashDirPath(), "le_" + UpgradeManager.LAUNCHER_APK);
            assertArrayEquals(Files.readAllBytes(new File(UpgradeServer.DATA, "Launcher2_partner-2.apk").toPath()),
                    Files.readAllBytes(apk.toPath()));

            // the action names the app's install service, which hands the apk to the installer
            ComponentName service = mApp.getPackageManager().resolveService(install, 0).getComponentInfo().getComponentName();
            assertEquals(InstallService.class.getName(), service.getClassName());
            // startCommand(0, 1) passes flags 0 and start id 1; the service must then start an
            // ACTION_VIEW activity of the package-archive type for the apk's path.
            Robolectric.buildService(InstallService.class, install).create().startCommand(0, 1);
            Intent installer = startedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(shadows = Target19ContextImpl.class)
    public void theSameManagerDownloadsAndInstallsAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UpgradeServer server = new UpgradeServer(UpgradeServer.DATA);
        try {
            Bundle tap = new Bundle();
            tap.putBoolean(UpgradeManager.DOWN_LOAD_FLAG, true);
            // The launcher is opened as from the download notification's tap, with DOWN_LOAD_FLAG
            // set, and the manager wraps it with false as its second argument.
            UpgradeManager manager = new UpgradeManager(
                    start(new Intent(mApp, Launcher.class).putExtra(UpgradeManager.UPGRADE_MANAGER, tap)), false);
            // Round 0 uses the dialog that opening produces; round 1 calls downLoad on the same
            // manager, so a second download must also end in the install service.
            for (int i = 0; i < 2; i++) {
                if (i == 1) {
                    manager.downLoad();
                }
                // Waits for a showing dialog that has the download button, because the dialog from
                // the first round may still be the latest one.
                Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.down_load_button) != null);
                ShadowDialog.getLatestDialog().findViewById(R.id.down_load_button).performClick();
                Await.until(() -> shadowOf(mApp).peekNextStartedService() != null);
                assertEquals("com.velvolia.launcher.install.service", shadowOf(mApp).getNextStartedService().getAction());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void askingWithTheServerDownOrOnTheSameVersionToasts() throws Exception {
        // No upgrade server runs yet, so the check fails and the network error toast shows.
        start(askIntent());
        Await.until(() -> "Network error, could not check for updates".equals(ShadowToast.getTextOfLatestToast()));

        File folder = mTemp.newFolder();
        // Only the -1 files are served, so the check finds nothing newer and the toast says the
        // app is up to date.
        for (String name : new String[] {"Launcher2_partner-1.apk", "Launcher2_partner-1.txt"}) {
            Files.copy(new File(UpgradeServer.DATA, name).toPath(), new File(folder, name).toPath());
        }
        UpgradeServer server = new UpgradeServer(folder);
        try {
            start(askIntent());
            Await.until(() -> "You already have the latest version".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void luckyDrawBoxAppearsWhileAnActivityRuns() throws Exception {
        LuckyDrawServer server = new LuckyDrawServer(LocalDate.of(2025, 3, 1));
        try {
            Launcher launcher = start(new Intent());
            // Window 0 is the launcher's screen, and the second window is the lucky draw box added
            // over it.
            Await.until(() -> LauncherStart.windows(launcher).size() == 2);
            View box = LauncherStart.windows(launcher).get(1);
            assertEquals("Spring Lucky Draw", ((TextView) box.findViewById(R.id.ad_title_text)).getText().toString());
            // The helper keeps the ad it showed, and that ad's id must be 12.
            assertNotNull(AdvertisementHelper.getInstance().getShareAdBean());
            assertEquals(12, AdvertisementHelper.getInstance().getShareAdBean().getId());
        } finally {
            server.stop();
        }
    }
}
