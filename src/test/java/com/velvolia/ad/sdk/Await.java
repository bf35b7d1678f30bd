/*
 * Polls a condition every 20 ms for up to ten seconds. Before each check it runs pending
 * main-looper work, so results posted from other threads can land.
 */
package com.velvolia.ad.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work of background threads, running the main looper meanwhile. */
public class Await {
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that is already true never fails, even
            // past the deadline.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // until declares no checked exception, so the interrupt is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }
}
