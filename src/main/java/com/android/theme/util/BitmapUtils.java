/*
 * Turns image files and downloaded image bytes into bitmaps, scales them to an exact size, rounds
 * their corners and writes the result to a cache file. decodeFile and decodeNetStream both send
 * the decoded bitmap through scaleBitmap. decodeNetStream then applies roundCorner and only after
 * that writes the cache file, so a compressed cache file holds the scaled and rounded picture.
 * recycleBitmap frees a bitmap once callers are done with it.
 */
package com.android.theme.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Decoding, scaling and saving of the bitmaps that ImageDownloader loads. A size of -1 (or less)
 * means no limit. Errors give null, never an exception.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    /**
     * Connect and read timeout for downloads, in milliseconds: 10 000, that is ten seconds.
     */
    private static final int TIMEOUT = 10 * 1000;

    public Bitmap scaleBitmap(Bitmap src, int width, int height) {
        // Returns src itself when either target side is zero or negative, or when the size already
        // matches. Otherwise it stretches the image to exactly width by height with filtering, so
        // a 200x100 source asked for 50x50 loses its aspect ratio. The source bitmap is left for
        // the caller to recycle.
        if (src == null || width <= 0 || height <= 0
                || (src.getWidth() == width && src.getHeight() == height)) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    public Bitmap decodeFile(Context context, String path, int width, int height) {
        try {
            // BitmapFactory yields null for an unreadable file and scaleBitmap passes null
            // through, so both a bad file and a lack of memory end as null.
            return scaleBitmap(BitmapFactory.decodeFile(path), width, height);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFile " + path, e);
            return null;
        }
    }

    /**
     * Downloads url, scales it, rounds its corners by round pixels when round is positive and
     * saves it to cachePath in format; saveRealyResources saves the downloaded bytes as they came.
     */
    public Bitmap decodeNetStream(Context context, String url, String cachePath, int width,
            int height, int round, CompressFormat format, boolean saveRealyResources) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The whole answer is buffered in memory because the raw bytes are needed again when
            // saveRealyResources writes them unchanged.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            byte[] data = out.toByteArray();
            Bitmap bitmap = scaleBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, height);
            if (bitmap == null) {
                return null;
            }
            if (round > 0) {
                bitmap = roundCorner(bitmap, round);
            }
            if (cachePath != null) {
                File file = new File(cachePath);
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                // The raw bytes are the original download, neither scaled nor rounded, while
                // compress writes the processed bitmap at quality 100.
                if (saveRealyResources) {
                    fos.write(data);
                } else {
                    bitmap.compress(format, 100, fos);
                }
                fos.close();
            }
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "decodeNetStream " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private Bitmap roundCorner(Bitmap src, int round) {
        // The mask is drawn first as an opaque rounded rectangle with a radius of round pixels on
        // both axes. SRC_IN then keeps source pixels only where the mask has alpha, so the corners
        // turn transparent. Setting the mode before drawing the mask would leave the output empty.
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        canvas.drawRoundRect(new RectF(rect), round, round, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return output;
    }
}
