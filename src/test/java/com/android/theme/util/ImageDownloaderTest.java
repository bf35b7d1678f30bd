/*
 * Checks ImageDownloader against a local HTTP server that answers each request with a PNG as wide
 * as the number in the requested file name. One test loads an image, finds its file on disk, and
 * shows a second load reuses the same bitmap without another request. The other test holds slow-
 * responses until released, so later loads queue behind them. It then reuses views while they wait
 * and checks that each view ends showing the image of its last request.
 */
package com.android.theme.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.velvolia.ad.sdk.Await;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final AtomicInteger mRequests = new AtomicInteger();
    /**
     * Counted down in one test or in stopServer. That releases every held slow- response at the
     * same moment.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);
    private HttpServer mServer;

    /** /W.png answers a W pixels wide image; /slow-W.png does so once the test releases it. */
    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, which load reads back.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests.incrementAndGet();
            // Only the last path segment counts; for example, /slow-11.png gives slow-11.png.
            String name = new File(exchange.getRequestURI().getPath()).getName();
            if (name.startsWith("slow-")) {
                try {
                    mRelease.await();
                } catch (InterruptedException e) {
                    // If interrupted while held, the handler returns without answering.
                    return;
                }
            }
            // Drops every non-digit, so slow-11.png gives width 11. The height is always 4.
            int width = Integer.parseInt(name.replaceAll("\\D", ""));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, png.size());
            OutputStream out = exchange.getResponseBody();
            png.writeTo(out);
            out.close();
        });
        // A cached pool lets held requests and later ones run at once. The default executor would
        // serve them one at a time behind the held one.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    @After
    public void stopServer() {
        // Releases held handlers first, so none is left blocked on the latch when the server
        // stops.
        mRelease.countDown();
        mServer.stop(0);
    }

    private ImageView load(String name) throws Exception {
        return load(new ImageView(mContext), name);
    }

    private ImageView load(ImageView view, String name) throws Exception {
        String url = "http://localhost:" + mServer.getAddress().getPort() + "/" + name;
        ImageDownloader.getInstance(mContext).loadBitmap(url, new File(mTemp.getRoot(), name).getPath(), -1, -1, view);
        return view;
    }

    private static int shownWidth(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A freshly fetched image is shown as a transition whose second layer is the bitmap, and a
        // cached one as a plain BitmapDrawable. Anything else gives -1.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    @Test
    public void servedImageIsShownThenTakenFromTheCache() throws Exception {
        ImageView first = load("6.png");
        // The fade-in transition marks an image that was fetched rather than taken from the cache.
        Await.until(() -> first.getDrawable() instanceof TransitionDrawable);
        Bitmap loaded = ((BitmapDrawable) ((TransitionDrawable) first.getDrawable()).getDrawable(1)).getBitmap();
        assertEquals(6, loaded.getWidth());
        assertTrue(new File(mTemp.getRoot(), "6.png").exists());

        ImageView second = load("6.png");
        // The cached load is shown at once as a plain BitmapDrawable, and the server saw only the
        // first request.
        assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(1, mRequests.get());

        // kept in the soft cache when asked to, even if it is there already
        String path = new File(mTemp.getRoot(), "6.png").getPath();
        ImageDownloader.getInstance(mContext).removeBitmapFromHardCache(path, true);
        ImageDownloader.getInstance(mContext).removeBitmapFromHardCache(path, true);
        // Still usable after being removed twice from the hard cache with true.
        assertFalse(loaded.isRecycled());
    }

    @Test
    public void viewsReusedWhileWaitingLeaveTheOthersTheirImages() throws Exception {
        ImageView cached = load("3.png");
        // Puts 3.png in the cache before the queue is blocked.
        Await.until(() -> shownWidth(cached) == 3);
        // the first task blocks the serial executor until released
        ImageView left = load("slow-11.png");
        ImageView stays = load("slow-11.png");
        // a view reused for a cached image is no longer painted by the task it left
        load(left, "3.png");
        ImageView starter = load("slow-12.png");
        // joiner waits on the same url as starter.
        ImageView joiner = load("slow-12.png");
        // a view reused for another url does not stop the task that others wait on
        load(starter, "13.png");
        // a task cancelled before it ran does not hold its url
        ImageView queued = load("14.png");
        // queued is reused before its task for 14 ran, which cancels that task.
        load(queued, "15.png");
        // Runs pending main-thread work before 14.png is asked for again.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView again = load("14.png");
        // Lets the held slow- responses go, and the queue behind them.
        mRelease.countDown();
        Await.until(() -> shownWidth(stays) == 11 && shownWidth(joiner) == 12 && shownWidth(starter) == 13
                && shownWidth(again) == 14 && shownWidth(queued) == 15);
        // Checked after every other view is done, so a late paint from the 11 task would show
        // here.
        assertEquals(3, shownWidth(left));
    }
}
