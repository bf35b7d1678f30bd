/*
 * Robolectric test of the Google QueryProxy from QueryFactory against a GoogleSearchServer started
 * here and stopped in finally. The listener turns each result into "key: title" and each error
 * into "key: error N" in mEvents. await waits until no query runs and enough events have arrived,
 * then hands them over and clears the list. The calls check that a query started while another
 * runs is dropped, that a call with 8 as second argument brings two more results, and that empty
 * and null keys report CONNECT_ERROR without blocking later queries.
 */
package com.velvolia.launcherpad.webquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleQueryTest {

    /**
     * Filled by the listener and drained by await, so each assertion sees only the events of the
     * calls made since the last await.
     */
    private final List<String> mEvents = new ArrayList<String>();

    @Test
    public void queryResultsPagesAndErrorsReachTheListener() throws Exception {
        GoogleSearchServer server = GoogleSearchServer.start();
        try {
            QueryProxy query = QueryFactory.getInstance("Google");
            query.setOnQueryResultListener(new OnQueryResultListener() {
                public void onQueryResult(String key, QueryResult result) {
                    // Every result URL must pass the same check that rejects plain text at the end
                    // of the test.
                    assertTrue(ConnetionUtils.isValidateUrl(result.getResultUrl()));
                    mEvents.add(key + ": " + result.getResultTitle());
                }

                public void onQueryError(String key, int error) {
                    mEvents.add(key + ": error " + error);
                }
            });

            // the worker waits until both calls are made, so the first is still running at the second
            CountDownLatch hold = new CountDownLatch(1);
            BasicQueryEngine.sWorker.post(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            });
            query.queryStart("Home screen");
            query.queryStart("weather"); // dropped: a query is running
            hold.countDown();
            // Three results, all for the first key; nothing arrives for the dropped one.
            assertEquals(Arrays.asList("Home screen: Android home screen launchers compared",
                    "Home screen: Android developers: app widgets",
                    "Home screen: Set a wallpaper on Android"), await(query, 3));

            query.queryStart("android");
            // The first call for a key yields 8 results.
            assertEquals(8, await(query, 8).size());
            query.queryStart("android", 8);
            assertEquals(Arrays.asList("android: Android keyboard shortcuts",
                    "android: Android version history"), await(query, 2));

            query.queryStart("");
            // An empty key is reported as a connection error, not as an empty result list.
            assertEquals(Arrays.asList(": error " + OnQueryResultListener.CONNECT_ERROR), await(query, 1));
            // a null key is an error too, and the next query runs
            query.queryStart(null);
            assertEquals(Arrays.asList("null: error " + OnQueryResultListener.CONNECT_ERROR), await(query, 1));
            query.queryStart("android", 8);
            // After the two errors the engine still runs a paged query.
            assertEquals(2, await(query, 2).size());
            query.close();
        } finally {
            server.stop();
        }
        assertFalse(ConnetionUtils.isValidateUrl("not a url"));
    }

    private List<String> await(QueryProxy query, int count) throws InterruptedException {
        // Polls every 20 ms for at most 500 rounds, about 10 s. On timeout it returns what it has,
        // and the caller's assertEquals shows the gap.
        for (int i = 0; i < 500 && (query.getQueryState() == QueryProxy.QUERY_RUNING
                || mEvents.size() < count); i++) {
            Thread.sleep(20);
            // Idling the main looper delivers the callbacks posted to it, while the query itself
            // runs on the worker.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Copied before clearing so that the clear does not empty the returned list.
        List<String> events = new ArrayList<String>(mEvents);
        mEvents.clear();
        return events;
    }
}
