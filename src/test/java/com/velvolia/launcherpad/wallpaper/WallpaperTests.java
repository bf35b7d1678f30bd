package com.velvolia.launcherpad.wallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.velvolia.launcherpad.wallpaper.db.SQLiteHelper;
import com.velvolia.launcherpad.wallpaper.db.WallpaperDbManager;
import com.velvolia.launcherpad3.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the wallpaper tests: fresh singletons per test, the stand-in server, waiting. */
final class WallpaperTests {

    static final File DATA = new File("stubs/data/wallpaper");

    /** The singletons keep the first context they get; each test has a new application. */
    static void resetSingletons() throws ReflectiveOperationException {
        clear(LtpWallpaperManager.class, "sLtpWallpaperManager");
        clear(WallpaperDbManager.class, "sDbManager");
        clear(SQLiteHelper.class, "sInstance");
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static WallpaperServer startServer() throws IOException {
        WallpaperServer server = new WallpaperServer(DATA);
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds; the work itself runs on other threads. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("condition not met in 10 s");
    }

    static GridView onlineGrid(WallpaperActivity activity) {
        return ((WallpaperPullToRefreshGridView) activity.findViewById(R.id.wallpaper_gridview)).getRefreshableView();
    }
}
