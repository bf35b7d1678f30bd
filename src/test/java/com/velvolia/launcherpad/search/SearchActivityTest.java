/*
 * Tests SearchActivity's two modes, which the "engine" extra selects. With engine true it asks the
 * local search server for the "word" extra, lists the result titles, and loads the link of a
 * clicked row in its WebView. With engine false it hides the list and loads the "url" extra
 * directly. Each engine test starts its own server and stops it in a finally block.
 */
package com.velvolia.launcherpad.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.velvolia.ad.sdk.Await;
import com.velvolia.launcherpad.webquery.GoogleSearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The content root's first child is the activity's layout; these tests rely on its child 0
     * being the ListView and child 1 the WebView.
     */
    private static ViewGroup root(SearchActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Searches a hot word through the engine and waits for count results. */
    private static SearchActivity search(String word, int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("word", word).putExtra("url", "http://wallpapers.example/")
                .putExtra("engine", true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = (ListView) root(activity).getChildAt(0);
        // The wait ends once at least count rows exist, so extra rows do not fail it.
        Await.until(() -> list.getCount() >= count);
        return activity;
    }

    @Test
    public void listsTheEngineResultsForAWord() throws Exception {
        GoogleSearchServer server = GoogleSearchServer.start();
        try {
            SearchActivity activity = search("wallpaper", 4);
            ListView list = (ListView) root(activity).getChildAt(0);
            WebView web = (WebView) root(activity).getChildAt(1);
            assertEquals("Android home screen launchers compared", list.getItemAtPosition(0));
            assertEquals("Set a wallpaper on Android", list.getItemAtPosition(3));

            // Clicking row 1 must show the web view and load that result's link.
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertEquals(View.VISIBLE, web.getVisibility());
            assertEquals("http://wallpapers.example/hd", shadowOf(web).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void listsTheEngineResultsForAChineseHotWord() throws Exception {
        GoogleSearchServer server = GoogleSearchServer.start();
        try {
            // The non-ASCII word must reach the server and come back intact in the result titles.
            ListView list = (ListView) root(search("天气预报", 2)).getChildAt(0);
            assertEquals("北京 天气预报", list.getItemAtPosition(0));
            assertEquals("一周 天气预报", list.getItemAtPosition(1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void showsThePageAtUrlWithoutTheEngine() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("word", "http:video.example").putExtra("url", "http://video.example/")
                .putExtra("engine", false);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // No server runs in this test; with engine false the list is gone and only the given url
        // is loaded.
        assertEquals(View.GONE, root(activity).getChildAt(0).getVisibility());
        assertEquals("http://video.example/", shadowOf((WebView) root(activity).getChildAt(1)).getLastLoadedUrl());
    }
}
