/*
 * Starts the local search, stat, lucky draw, upgrade and ad network servers, then launches
 * Launcher under Robolectric. Once the screen is filled, it prints every window's tree of visible
 * views and the ticker text of each posted notification. The servers are stopped in finally in the
 * order they were created. LauncherTest reuses windows to count the boxes added over the launcher.
 */
package com.velvolia.launcherpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvolia.ad.sdk.AdNetworkServer;
import com.velvolia.ad.sdk.Await;
import com.velvolia.launcherpad.advertisement.http.LuckyDrawServer;
import com.velvolia.launcherpad.classification.StatServer;
import com.velvolia.launcherpad.search.SearchServer;
import com.velvolia.launcherpad.upgrade.UpgradeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.LocalDate;
import java.util.List;

/**
 * The program's start (the README's command): the stand-in servers, then the real Launcher under
 * Robolectric, whose screen is printed. Not a test: mvn test skips it, -Dtest=LauncherStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        SearchServer search = new SearchServer();
        StatServer stat = new StatServer();
        LuckyDrawServer luckyDraw = new LuckyDrawServer(LocalDate.now());
        UpgradeServer upgrade = new UpgradeServer(UpgradeServer.DATA);
        AdNetworkServer ads = new AdNetworkServer();
        try {
            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            ViewGroup sites = launcher.findViewById(com.velvolia.launcherpad3.R.id.search_hotSizes_foregin);
            NotificationManager nm = launcher.getSystemService(NotificationManager.class);
            // Waits for three things that load in the background: the hot sites row, a second
            // window over the screen and at least one notification; printing earlier would show a
            // half-built screen.
            Await.until(() -> sites.getChildCount() > 0 && windows(launcher).size() > 1
                    && shadowOf(nm).size() > 0);
            for (View window : windows(launcher)) {
                System.out.println("window " + window.getClass().getSimpleName());
                print(window, "  ");
            }
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                System.out.println("notification \"" + n.tickerText + "\"");
            }
        } finally {
            search.stop();
            stat.stop();
            luckyDraw.stop();
            upgrade.stop();
            ads.stop();
        }
    }

    /** the views the launcher's WindowManager holds: its screen, then the boxes added over it */
    static List<View> windows(Activity activity) {
        // Robolectric's shadow of the WindowManager keeps the views added through it, and the
        // activity's own screen comes first.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped along with its whole subtree, so only what the
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up; View.NO_ID is -1 and is left out.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // a framework view id of no resource
            }
        }
        // Non-empty text is appended in quotes after the class and id, for example TextView
        // #folder_icon "Apps".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        // Children are printed depth first, each level indented two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
