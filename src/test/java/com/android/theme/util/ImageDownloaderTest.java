package com.android.theme.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    @Test
    public void servedImageIsShownThenTakenFromTheCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/icon.png", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            OutputStream out = exchange.getResponseBody();
            png.writeTo(out);
            out.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String url = "http://localhost:" + server.getAddress().getPort() + "/icon.png";
            File cache = new File(context.getCacheDir(), "icons/icon.png");
            ImageView first = new ImageView(context);
            ImageDownloader.getInstance(context).loadBitmap(url, cache.getPath(), -1, -1, first);
            for (int i = 0; i < 500 && !(first.getDrawable() instanceof TransitionDrawable); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Bitmap loaded = ((BitmapDrawable) ((TransitionDrawable) first.getDrawable()).getDrawable(1)).getBitmap();
            assertEquals(6, loaded.getWidth());
            assertTrue(cache.exists());

            ImageView second = new ImageView(context);
            ImageDownloader.getInstance(context).loadBitmap(url, cache.getPath(), -1, -1, second);
            assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }
}
