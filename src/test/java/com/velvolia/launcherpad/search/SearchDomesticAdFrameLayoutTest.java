/*
 * Tests SearchDomesticAdFrameLayout, whose content follows the default locale. Under the China
 * locale it shows hot-word chips and hot sites. Under the US locale it shows hot sites, site zones
 * with an expanding grid, a hot-apps entry and a game link, plus an offline panel. Each test
 * starts a SearchServer and a StatServer and builds a plain host activity; open sets the locale
 * and builds the page, and tearDown stops both servers and restores the locale. Some tests reset
 * static state (the SearchHelper instance and the isUpdate flags) because it outlives a single
 * page, and click reports are checked by waiting for strings in the stat server's events.
 */
package com.velvolia.launcherpad.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velvolia.ad.sdk.AdNetworkServer;
import com.velvolia.ad.sdk.Await;
import com.velvolia.ad.sdk.activity.SearchAdActivity;
import com.velvolia.launcherpad.classification.StatServer;
import com.velvolia.launcherpad.search.http.HotSizesHelper;
import com.velvolia.launcherpad.search.http.HotSizesZoneHelper;
import com.velvolia.launcherpad3.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SearchDomesticAdFrameLayoutTest {

    /**
     * Captured when the test object is built, before open changes the process-wide default, so
     * tearDown can restore it.
     */
    private final Locale mLocale = Locale.getDefault();
    private SearchServer mSearch;
    private StatServer mStat;
    private Activity mActivity;
    private SearchDomesticAdFrameLayout mPage;
    /**
     * Counted down once by mWordsListener when the hot-word request reports its finish; one test
     * waits on it.
     */
    private final CountDownLatch mWordsFailed = new CountDownLatch(1);
    private final SearchHelper.OnRequestHotWordFinishListener mWordsListener = mWordsFailed::countDown;

    @Before
    public void setUp() throws Exception {
        mSearch = new SearchServer();
        mStat = new StatServer();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mSearch.stop();
        mStat.stop();
        Locale.setDefault(mLocale);
    }

    /**
     * The locale must be set before the page is constructed, because the page chooses its content
     * while being built.
     */
    private void open(Locale locale) {
        Locale.setDefault(locale);
        mPage = new SearchDomesticAdFrameLayout(mActivity);
        mActivity.setContentView(mPage);
        // the pager adds its page when it is laid out
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The return type follows the caller's target, so no cast is needed at call sites.
     */
    private <T extends View> T view(int id) {
        return mPage.findViewById(id);
    }

    /**
     * Each call takes the next started intent off the host's queue, so consecutive calls see the
     * clicks in order.
     */
    private Intent started() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void chineseHotWordsAndHotSites() throws Exception {
        open(Locale.CHINA);
        final ViewGroup chips = view(R.id.hotrecommendview_cn);
        final ViewGroup sites = view(R.id.search_hotsizes);
        Await.until(() -> chips.getChildCount() == 10 && text(chips.getChildAt(0)).equals("天气预报")
                && sites.getChildCount() == 10);
        assertEquals("热门网站", text(view(R.id.tv_app_recomment)));

        View first = chips.getChildAt(0);
        // A touch-down alone triggers the refresh; the chips are rebuilt as new views, yet the
        // first word stays the same.
        view(R.id.search_refresh_hot_word_en).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, chips.getChildCount());
        assertTrue(chips.getChildAt(0) != first);
        assertEquals("天气预报", text(chips.getChildAt(0)));

        // most visited first: 新闻 of type "0", then 视频 of type "1"
        assertEquals("新闻", text(sites.getChildAt(0).findViewById(R.id.search_hotSizes_text)));
        // A site of type "0" opens the browser with an ACTION_VIEW intent, while one of type "1"
        // opens SearchActivity with engine false.
        sites.getChildAt(0).performClick();
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/", browser.getDataString());
        sites.getChildAt(1).performClick();
        Intent site = started();
        assertEquals(SearchActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("http://video.example/", site.getStringExtra("url"));
        assertEquals(false, site.getBooleanExtra("engine", true));
        // The click on the first site is reported with its URL encoded as the event value.
        Await.until(() -> mStat.getEvents().contains("hotsize_click http%3A%2F%2Fnews.example%2F"));

        // A chip opens SearchActivity with its word and engine true.
        chips.getChildAt(1).performClick();
        Intent word = started();
        assertEquals(SearchActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("世界杯", word.getStringExtra("word"));
        assertEquals(true, word.getBooleanExtra("engine", false));

        // a page built while the words are held shows them on a touch of the retry button,
        // before its own request ends (the looper is not run)
        mPage = new SearchDomesticAdFrameLayout(mActivity);
        mActivity.setContentView(mPage);
        // Measuring at an exact 480 by 800 instead of idling keeps the page's own request pending,
        // so the hidden rl view can only come from the held words.
        mPage.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(View.GONE, view(R.id.rl).getVisibility());
        view(R.id.search_repeat_Bt).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, view(R.id.rl).getVisibility());
        assertEquals(View.GONE, view(R.id.search_china_show).getVisibility());
        assertEquals(10, ((ViewGroup) view(R.id.hotrecommendview_cn)).getChildCount());
    }

    @Test
    public void loadingEndsWhenTheHotWordsComeAfterTheHotSites() throws Exception {
        // Clearing the singleton makes the next getInstance build a helper that carries this
        // test's listener and no words from earlier tests.
        Field helper = SearchHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        SearchHelper.getInstance(mActivity).addOnRequestHotWordFinishListener(mWordsListener);
        HotSizesHelper.isUpdate = false;
        // With the server down, the wait below ends once the hot-site request has set isUpdate and
        // the hot-word request has reported its finish.
        mSearch.stop();
        open(Locale.CHINA);
        Await.until(() -> HotSizesHelper.isUpdate && mWordsFailed.getCount() == 0);
        mSearch = new SearchServer();
        // With the server back, the refresh brings the ten sites, but the loading view stays
        // visible until init requests the hot words again.
        mPage.refreshNetworData();
        final ViewGroup sites = view(R.id.search_hotsizes);
        Await.until(() -> sites.getChildCount() == 10);
        assertEquals(View.VISIBLE, view(R.id.lodding).getVisibility());
        SearchHelper.getInstance(mActivity).init();
        Await.until(() -> view(R.id.lodding).getVisibility() == View.GONE);
    }

    @Test
    public void aClosedPageIsNotKeptByTheHelpers() throws Exception {
        Locale.setDefault(Locale.US);
        // A page built on the application context and never attached must become collectable once
        // its requests end; each poll forces a collection.
        WeakReference<View> closed = new WeakReference<View>(
                new SearchDomesticAdFrameLayout(RuntimeEnvironment.getApplication()));
        // the page's requests end meanwhile
        Await.until(() -> {
            System.gc();
            return closed.get() == null;
        });
    }

    @Test
    public void hotAppsEntryOpensTheWallThroughItsBanner() throws Exception {
        // Serves the hot-apps entry's content and is stopped in finally.
        AdNetworkServer ads = new AdNetworkServer();
        try {
            open(Locale.US);
            final ViewGroup entry = view(R.id.search_hotApp_Show);
            Await.until(() -> entry.getChildCount() == 1);
            // Advances the main looper by 100 ms so delayed work the entry posted runs before the
            // tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point, 50 ms apart, form a tap delivered to the entry
            // group.
            entry.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            entry.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SearchAdActivity.class.getName(), started().getComponent().getClassName());
            // Entering the wall is reported as this event with an empty value.
            Await.until(() -> mStat.getEvents().contains("mobivista_enter "));
        } finally {
            ads.stop();
        }
    }

    @Test
    public void offlineErrorPanelRetriesOnceOnline() throws Exception {
        ConnectivityManager cm = mActivity.getSystemService(ConnectivityManager.class);
        // With no active network, the error panel is visible as soon as the page opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(Locale.US);
        View panel = view(R.id.search_network_en);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A connected Wi-Fi network lets the panel's click hide it and request the hot sites
        // again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        final ViewGroup sites = view(R.id.search_hotSizes_foregin);
        Await.until(() -> sites.getChildCount() == 10);
    }

    @Test
    public void foreignHotSitesZonesAndExpansionGrid() throws Exception {
        open(Locale.US);
        final ViewGroup sites = view(R.id.search_hotSizes_foregin);
        final ViewGroup zones = view(R.id.search_hotzone_foregin);
        // The US page needs ten hot sites and four zones before the checks start.
        Await.until(() -> sites.getChildCount() == 10 && zones.getChildCount() == 4);
        assertEquals("Hot sites", text(view(R.id.hotsizes_text)));
        // the server names no zone section in English: the page's own title shows
        assertEquals(View.VISIBLE, view(R.id.top_hotzone).getVisibility());
        assertEquals("Site navigation", text(view(R.id.hotzone)));

        View panel = view(R.id.search_sizesZone_Anination);
        GridView grid = view(R.id.search_SizesZone_gridView);
        assertEquals("Fun", text(zones.getChildAt(1).findViewById(R.id.search_hotSizes_text)));
        // Zone 1 fills the panel's title and a grid of three sites; after 500 ms of animation the
        // panel is visible with a height.
        zones.getChildAt(1).performClick();
        assertEquals("Video, music and games", text(view(R.id.search_hotsizezoneTitle)));
        assertEquals(3, grid.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.getHeight() > 0);
        // Grid item 2 opens its site with a view intent.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals("http://games.example/", started().getDataString());

        view(R.id.search_SizesZone_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the close animation the panel's height is 0.
        assertEquals(0, panel.getHeight());

        zones.getChildAt(0).performClick();
        assertEquals("News and sports", text(view(R.id.search_hotsizezoneTitle)));
        // Back is consumed (returns true) while a zone is open and hides the panel.
        assertTrue(mPage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());

        // The link opens its page and reports a click event with an empty value.
        view(R.id.search_2048kg_Show).performClick();
        assertEquals("http://search.example/2048/", started().getDataString());
        Await.until(() -> mStat.getEvents().contains("2048_kg "));
    }

    @Test
    public void failedRequestsAreAskedAgainOnTheNextCheck() throws Exception {
        mSearch.stop();
        // the flags are static: an earlier page may have left them set
        HotSizesHelper.isUpdate = false;
        HotSizesZoneHelper.isUpdate = false;
        open(Locale.US);
        Await.until(() -> HotSizesHelper.isUpdate
                && HotSizesZoneHelper.isUpdate);
        mSearch = new SearchServer();
        // After the server returns, the refresh asks again for the sites and zones that failed.
        mPage.refreshNetworData();
        final ViewGroup sites = view(R.id.search_hotSizes_foregin);
        final ViewGroup zones = view(R.id.search_hotzone_foregin);
        Await.until(() -> sites.getChildCount() == 10 && zones.getChildCount() == 4);
    }
}
