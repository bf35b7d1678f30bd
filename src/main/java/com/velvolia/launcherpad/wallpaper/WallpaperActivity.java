/*
 * Hosts two wallpaper tabs in a ViewPager, the online list at page 0 and the local one at page 1,
 * with two tab labels and two underline views that follow the selected page. Tapping a label moves
 * the pager, and the page-change callback then restyles the labels, so taps and swipes share one
 * styling step. The activity finishes when a wallpaper-set success broadcast arrives; that
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.velvolia.launcherpad.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.wallpaper.util.Constants;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private WallpaperViewPagerAdapter mWallpaperViewPagerAdapter;
	private List<Fragment> mListFragment;
	private TextView mOnLineTextView;
	private TextView mLocalTextView;
	private ViewPager mViewPager;

	private View mViewLeft;
	private View mViewRight;

	private OnLineWallpaperFragment mOnLineWallpaperFragment;
	private LocalWallpaperFragment mLocalWallpaperFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initView must run before initData, since it creates the list, the adapter and both
		// fragments that initData puts into the pager.
		setContentView(R.layout.activity_wallpaper);
		initView();
		initData();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_SET_WALLPAPER_SUCCESS);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private void initView() {

		mViewLeft = findViewById(R.id.wallpaper_vl);
		mViewRight = findViewById(R.id.wallpaper_vr);

		mViewPager = (ViewPager) findViewById(R.id.wallpaper_ViewPager);
		mOnLineTextView = (TextView) findViewById(R.id.tv_online);
		mLocalTextView = (TextView) findViewById(R.id.tv_local);
		mLocalTextView.setOnClickListener(this);
		mOnLineTextView.setOnClickListener(this);
		// The online label starts highlighted, matching page 0, which the pager shows first.
		mOnLineTextView.setTextColor(getResources().getColor(R.color.orange));

		mListFragment = new ArrayList<Fragment>();
		mWallpaperViewPagerAdapter = new WallpaperViewPagerAdapter(getSupportFragmentManager(), mListFragment);
		mViewPager.setAdapter(mWallpaperViewPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		mOnLineWallpaperFragment = new OnLineWallpaperFragment();

		mLocalWallpaperFragment = new LocalWallpaperFragment();
	}

	private void initData() {
		// The order added fixes the page numbers used by onPageSelected and onClick: online is 0,
		// local is 1.
		mListFragment.add(mOnLineWallpaperFragment);
		mListFragment.add(mLocalWallpaperFragment);
		// The adapter was built on mListFragment while it was still empty, so it is told the data
		// changed.
		mWallpaperViewPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Only positions 0 and 1 exist; the selected label turns orange with its underline view shown,
	 * and the other turns gray with its underline hidden but still taking up space.
	 */
	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			mOnLineTextView.setTextColor(getResources().getColor(R.color.orange));
			mLocalTextView.setTextColor(Color.GRAY);
			mViewLeft.setVisibility(View.VISIBLE);
			mViewRight.setVisibility(View.INVISIBLE);
		} else if (position == 1) {
			mOnLineTextView.setTextColor(Color.GRAY);
			mLocalTextView.setTextColor(getResources().getColor(R.color.orange));
			mViewRight.setVisibility(View.VISIBLE);
			mViewLeft.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Finishes on the success action only; any other action that reaches this receiver is just
	 * logged.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			XLog.e(XLog.getTag(), "WallpaperActivity= " + intent.getAction());
			if (Constants.ACTION_SET_WALLPAPER_SUCCESS.equals(intent.getAction())) {
				finish();
			}

		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		mOnLineWallpaperFragment = null;
		mLocalWallpaperFragment = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mLocalTextView) {
			mViewPager.setCurrentItem(1);
		} else if (v == mOnLineTextView) {
			mViewPager.setCurrentItem(0);
		}
	}
}
