/*
 * Shows one app by package name using only the hot-app list cached by FolderAppHelper, with no
 * network request. The title starts as the package name. It is replaced, together with the
 * description and icon, by the first cached entry with that package. The market button hands the
 * package to ServiceUtil.openMarket.
 */
package com.velvolia.launcherpad.appdetail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.theme.util.ImageDownloader;
import com.velvolia.launcherpad.appdetail.bean.AppDetailInfo;
import com.velvolia.launcherpad.appdetail.helper.FolderAppHelper;
import com.velvolia.launcherpad.util.FileUtil;
import com.velvolia.launcherpad.util.ServiceUtil;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;

/**
 * The app given by PKG_NAME: title, icon and description from the hot apps the helper holds, and
 * a button that opens it in the market.
 */
public class AppDetailActivity extends Activity {
	public static final String FOLDER_ID = "folder_id";
	public static final String PKG_NAME = "pkg_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail);
		final String pkg = getIntent().getStringExtra(PKG_NAME);
		TextView title = (TextView) findViewById(R.id.app_detail_title);
		// Stays the package name when the cache is empty or unparsable, or has no entry for it.
		title.setText(pkg);
		FolderAppHelper helper = new FolderAppHelper(this);
		// parserFolderHotApp gives null for no cached data or bad JSON, hence the check below.
		ArrayList<AppDetailInfo> apps = helper.parserFolderHotApp(helper.getHotAppFromCache());
		if (apps != null) {
			for (AppDetailInfo app : apps) {
				if (app.getPackage_name().equals(pkg)) {
					title.setText(app.getTitle());
					((TextView) findViewById(R.id.app_detail_description)).setText(app.getDescription());
					int size = getResources().getDimensionPixelSize(R.dimen.folder_search_icon_size);
					ImageDownloader.getInstance(this).loadBitmap(app.getIcon_url(),
							FileUtil.CACHE_FOLDER_DISPACTH_DIR + app.getIcon_url().hashCode(), size, size,
							(ImageView) findViewById(R.id.app_detail_icon), 0, Bitmap.CompressFormat.PNG);
					break;
				}
			}
		}
		findViewById(R.id.app_detail_market).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any failure to open the market is printed, and the page stays open.
					ServiceUtil.openMarket(AppDetailActivity.this, pkg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
