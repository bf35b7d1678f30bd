/*
 * Checks that AdvertisementHelper fetches the lucky-draw advertisement and submits lottery info
 * against a local LuckyDrawServer, and passes the results back through its callbacks. Each test
 * builds its own server for a chosen day and stores it in mServer, and tearDown stops it. The
 * static fetch helper is shared with the overlay view test: it starts the request on the
 * application context and polls until the listener has delivered a bean.
 */
package com.velvolia.launcherpad.advertisement.http;

import static org.junit.Assert.assertEquals;

import com.velvolia.ad.sdk.Await;
import com.velvolia.ad.sdk.httputil.HttpUtil;
import com.velvolia.launcherpad.advertisement.bean.AdvertisementBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementHelperTest {
    /**
     * Set by every test before any request, because tearDown calls stop on it without a null
     * check.
     */
    private LuckyDrawServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Asks the lucky-draw server as the launcher does, on the given day. */
    public static AdvertisementBean fetch(LuckyDrawServer server) {
        // A one-slot array lets the lambda store the bean, since captured locals must be
        // effectively final; fetch returns only after Await.until sees a non-null entry.
        AdvertisementBean[] got = new AdvertisementBean[1];
        AdvertisementHelper.getInstance().putLuckyDrawAdvertisement(
                RuntimeEnvironment.getApplication(), ad -> got[0] = ad);
        Await.until(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void runningDrawReachesTheListenerParsed() throws Exception {
        // A day on which a draw runs, so the listener gets a fully parsed bean whose fields are
        // checked one by one below.
        mServer = new LuckyDrawServer(LocalDate.of(2025, 3, 1));
        AdvertisementBean ad = fetch(mServer);
        assertEquals(12, ad.getId());
        assertEquals("Spring Lucky Draw", ad.getTitle());
        assertEquals("Open the box and win", ad.getSummary());
        assertEquals("http://launcher.example/launcher/files/pic.png", ad.getPicUrl());
        assertEquals("http://launcher.example/launcher/files/box.png", ad.getPicBoxUrl());
        assertEquals("http://launcher.example/launcher/files/flower.png", ad.getKeyPic());
    }

    @Test
    public void noRunningDrawGivesOnlyCodeAndMessage() throws Exception {
        // On a day with no running draw, only errorCode 0 and the message are filled; comparing
        // the whole toString also shows every other field left at its default.
        mServer = new LuckyDrawServer(LocalDate.of(2019, 6, 1));
        assertEquals("AdvertisementBean{errorCode=0, errorMessage=no lucky draw is running,"
                + " activityKey=null, id=0, recommend=0, title=null, picUrl=null, picBoxUrl=null,"
                + " summary=null, detail=null, keyPic=null}", fetch(mServer).toString());
    }

    @Test
    public void commitPersonLotteryInfoDeliversTheInfo() throws Exception {
        mServer = new LuckyDrawServer(LocalDate.of(2025, 3, 1));
        JSONObject info = new JSONObject().put("id", 12).put("name", "张三")
                .put("phone", "13800000000");
        // The failure branch also fills the slot, so the wait ends either way; a failure string
        // then makes the JSON parse below throw.
        String[] answer = new String[1];
        AdvertisementHelper.getInstance().commitPersonLotteryInfo(RuntimeEnvironment.getApplication(),
                info, new HttpUtil.ResultCallback() {
                    @Override
                    public void onSuccess(String result, String url) {
                        answer[0] = result;
                    }

                    @Override
                    public void onFailure(int code) {
                        answer[0] = "failure " + code;
                    }
                });
        Await.until(() -> answer[0] != null);
        // The server must have recorded exactly one lottery equal to the sent object, and its
        // reply echoes that object under "lottery".
        assertEquals(1, mServer.lotteries().size());
        assertEquals(info.toString(), mServer.lotteries().get(0).toString());
        assertEquals(info.toString(), new JSONObject(answer[0]).getJSONObject("lottery").toString());
    }
}
