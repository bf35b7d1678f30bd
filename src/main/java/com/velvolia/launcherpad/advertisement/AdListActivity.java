/*
 * Shows the lucky-draw ad that AdvertisementHelper holds as shared, but only when its id equals
 * the launching intent's "id" extra; otherwise the activity closes at once. The picture is
 * downloaded into the ad image folder.
 */
package com.velvolia.launcherpad.advertisement;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.theme.util.ImageDownloader;
import com.velvolia.launcherpad.advertisement.bean.AdvertisementBean;
import com.velvolia.launcherpad.advertisement.http.AdvertisementHelper;
import com.velvolia.launcherpad.advertisement.http.HttpUtils;
import com.velvolia.launcherpad3.R;

/**
 * The lucky-draw ad whose "id" it is given: title, summary, detail and picture of the shared ad.
 */
public class AdListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdvertisementBean bean = AdvertisementHelper.getInstance().getShareAdBean();
        // A missing extra reads as -1, so the page closes unless the ad's own id is -1.
        if (bean == null || bean.getId() != getIntent().getIntExtra("id", -1)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_ad_list);
        ((TextView) findViewById(R.id.ad_list_title)).setText(bean.getTitle());
        ((TextView) findViewById(R.id.ad_list_summary)).setText(bean.getSummary());
        ((TextView) findViewById(R.id.ad_list_detail)).setText(bean.getDetail());
        // The picture is cached per ad id, for example activity_pic_7.png for id 7, so each ad
        // keeps its own file.
        ImageDownloader.getInstance(this).loadBitmap(bean.getPicUrl(),
                HttpUtils.getDir() + "activity_pic_" + bean.getId() + ".png", -1, -1,
                (ImageView) findViewById(R.id.ad_list_pic));
    }
}
