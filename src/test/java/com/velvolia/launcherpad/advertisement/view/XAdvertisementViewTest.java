/*
 * Drives the lucky-draw overlay from fetched data to its tap. A bean comes from a local
 * LuckyDrawServer through the shared fetch helper. An XAdvertisementView built from it is added to
 * a plain activity's window, and the test waits until its box and flower pictures have loaded. A
 * tap on the frame must detach the overlay and start AdListActivity with the ad id. That screen
 * then shows the summary from the bean held by the helper.
 */
package com.velvolia.launcherpad.advertisement.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.theme.util.ImageDownloader;
import com.velvolia.ad.sdk.Await;
import com.velvolia.launcherpad.advertisement.AdListActivity;
import com.velvolia.launcherpad.advertisement.bean.AdvertisementBean;
import com.velvolia.launcherpad.advertisement.http.AdvertisementHelper;
import com.velvolia.launcherpad.advertisement.http.AdvertisementHelperTest;
import com.velvolia.launcherpad.advertisement.http.LuckyDrawServer;
import com.velvolia.launcherpad3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class XAdvertisementViewTest {

    /**
     * Layer 1 of the TransitionDrawable holds the loaded bitmap, and its pixel width identifies
     * which picture arrived; the casts throw unless the wait below has already seen a
     * TransitionDrawable.
     */
    private static int width(ImageView view) {
        return ((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1))
                .getBitmap().getWidth();
    }

    @Test
    public void boxShowsTitleAndPicturesAndTapOpensTheAdAndRemovesTheBox() throws Exception {
        // the loader singleton may still hold an earlier test's unfinished task for these pictures
        Field loader = ImageDownloader.class.getDeclaredField("mInstance");
        // The field is static, so set takes a null receiver; reflection is needed because the
        // field is private to the downloader.
        loader.setAccessible(true);
        loader.set(null, null);
        // No tearDown exists here, so the finally block below is what stops this server.
        LuckyDrawServer server = new LuckyDrawServer(LocalDate.of(2025, 3, 1));
        try {
            AdvertisementBean ad = AdvertisementHelperTest.fetch(server);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WindowManager wm = activity.getWindowManager();
            XAdvertisementView box = new XAdvertisementView(activity, ad, wm);
            wm.addView(box, new WindowManager.LayoutParams());
            // Binding happens after the view is in the window; the title is set right away, while
            // the pictures arrive asynchronously, hence the wait.
            box.setAdvertisementStatus(ad);

            assertEquals("Spring Lucky Draw",
                    ((TextView) box.findViewById(R.id.ad_title_text)).getText().toString());
            ImageView boxImage = box.findViewById(R.id.ad_img_box);
            ImageView flower = box.findViewById(R.id.ad_img_flower);
            Await.until(() -> boxImage.getDrawable() instanceof TransitionDrawable
                    && flower.getDrawable() instanceof TransitionDrawable);
            // The served box picture is 80 pixels wide and the flower picture 32, so each image
            // got its own file.
            assertEquals(80, width(boxImage));
            assertEquals(32, width(flower));

            assertTrue(box.isAttachedToWindow());
            box.findViewById(R.id.ad_frameLayout).performClick();
            // Idling the main looper runs the removal posted by the click before attachment is
            // checked again.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(box.isAttachedToWindow());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(AdListActivity.class.getName(), started.getComponent().getClassName());
            // The id comes from the bean's id of 12, with -1 as the default if the extra were
            // missing.
            assertEquals(12, started.getIntExtra("id", -1));

            // The shared bean is set before the screen is built, and the screen's summary text is
            // read from it.
            AdvertisementHelper.getInstance().setShareAdBean(ad);
            AdListActivity screen = Robolectric.buildActivity(AdListActivity.class, started).setup().get();
            assertEquals("Open the box and win",
                    ((TextView) screen.findViewById(R.id.ad_list_summary)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
