/*
 * The home activity. onCreate loads every launchable app into a folder shown by LtpFolder and
 * fills the wallpaper bar with the activities that can set a wallpaper. It may also start
 * UpgradeManager and asks AdvertisementHelper for the lucky-draw ad, which comes back through
 * putLuckyDrawAdvertisement as a floating window. A connectivity receiver, registered at the end
 * of onCreate and removed in onDestroy, reloads the search page when the network returns.
 */
package com.velvolia.launcherpad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.android.theme.util.SystemUtility;
import com.velvolia.launcherpad.advertisement.bean.AdvertisementBean;
import com.velvolia.launcherpad.advertisement.http.AdvertisementHelper;
import com.velvolia.launcherpad.advertisement.view.XAdvertisementView;
import com.velvolia.launcherpad.search.SearchDomesticAdFrameLayout;
import com.velvolia.launcherpad.search.SearchHelper;
import com.velvolia.launcherpad.upgrade.UpgradeManager;
import com.velvolia.launcherpad.wallpaper.DisplayResolveInfo;
import com.velvolia.launcherpad.wallpaper.OthersWallpaperAdapter;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;

/**
 * The home screen: the search page, a folder of the installed apps and a bar of the wallpaper
 * apps. On start it checks for a new version and asks for the lucky-draw ad.
 */
public class Launcher extends Activity implements View.OnClickListener,
		AdvertisementHelper.AdvertisementStatusListener {
	/** Set once an upgrade download has ended. */
	public static boolean sInstall = false;

	private LauncherModel mModel;
	private IconCache mIconCache;
	private LtpFolder mLtpFolder;

	/** Reloads the search page, hot words included, when a network is available again. */
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sticky connectivity broadcast replayed at registration is skipped, so only real
			// changes reload the search data.
			if (!isInitialStickyBroadcast() && SystemUtility.isNetWorking(context)) {
				SearchHelper.getInstance(context).init();
				((SearchDomesticAdFrameLayout) findViewById(R.id.search_page)).refreshNetworData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		mModel = new LauncherModel(this);
		mIconCache = new IconCache();
		FolderInfo folder = new FolderInfo();
		folder.title = getString(R.string.folder_title);
		// All app labels and icons are loaded here, on the main thread, before the folder is
		// bound.
		folder.contents = mModel.loadAllApps(this, mIconCache);
		mLtpFolder = (LtpFolder) findViewById(R.id.ltp_folder);
		mLtpFolder.bind(folder);
		findViewById(R.id.folder_icon).setOnClickListener(this);

		Intent wallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
		PackageManager pm = getPackageManager();
		ArrayList<DisplayResolveInfo> wallpaperApps = new ArrayList<DisplayResolveInfo>();
		for (ResolveInfo ri : pm.queryIntentActivities(wallpaper, 0)) {
			wallpaperApps.add(new DisplayResolveInfo(ri, ri.loadLabel(pm), null));
		}
		((PreviewScrollerBar) findViewById(R.id.wallpaper_bar))
				.setAdapter(new OthersWallpaperAdapter(this, wallpaper, wallpaperApps));

		// The "new version" notification comes back here to ask with the dialog; the download's
		// notification only brings the launcher up.
		Bundle upgrade = getIntent().getBundleExtra(UpgradeManager.UPGRADE_MANAGER);
		// There are three cases. No bundle runs UpgradeManager with true, a bundle with
		// auto_down_load set runs it with false, and a bundle without that flag runs nothing.
		boolean ask = upgrade != null && upgrade.getBoolean("auto_down_load");
		if (upgrade == null || ask) {
			new UpgradeManager(this, !ask);
		}
		AdvertisementHelper.getInstance().putLuckyDrawAdvertisement(this, this);
		// Registered only after the views exist, since onReceive looks up the search page.
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mNetworkReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the folder icon uses this listener, so any click opens the folder.
		mLtpFolder.setVisibility(View.VISIBLE);
	}

	@Override
	public void putLuckyDrawAdvertisement(AdvertisementBean ad) {
		// Only error code 1 shows the ad; any other code drops it without a message.
		if (ad.getErrorCode() != 1) {
			return;
		}
		AdvertisementHelper.getInstance().setShareAdBean(ad);
		WindowManager wm = getWindowManager();
		XAdvertisementView box = new XAdvertisementView(this, ad, wm);
		// A wrap-content application window that takes no focus, so keys and input focus stay with
		// the launcher, drawn translucent and placed at the bottom right.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		wm.addView(box, lp);
		box.setAdvertisementStatus(ad);
	}

	public LauncherModel getModel() {
		return mModel;
	}

	public IconCache getIconCache() {
		return mIconCache;
	}

	public LtpFolder getLtpFolder() {
		return mLtpFolder;
	}

	public void closeLtpFolder() {
		// GONE hides the folder without leaving space for it; onClick shows it again.
		mLtpFolder.setVisibility(View.GONE);
	}
}
