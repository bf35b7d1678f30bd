/*
 * Shows a grid of ad campaigns, lets the user reload them and starts a download when one is
 * tapped. onCreate wires the views and sends the first request through LtpAdHelp. Replies come
 * back to mListener, which drops campaigns whose package is already installed, stores the rest in
 * mEntities and posts message 1 so that MyHandler hands them to the adapter. The refresh icon
 * shows the loading layout, spins, and repeats the request; any reply hides that layout again.
 * onItemClick reads mEntities by grid position, so that list must stay in the order given to the
 * adapter.
 */
package com.velvolia.ad.sdk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velvolia.ad.sdk.LtpAdHelp;
import com.velvolia.ad.sdk.R;
import com.velvolia.ad.sdk.adapter.AdAdapter;
import com.velvolia.ad.sdk.entity.CampaignEntity;
import com.velvolia.ad.sdk.impl.AdApkLoader;
import com.velvolia.ad.sdk.util.DeviceUtil;
import com.velvolia.ad.sdk.util.FilterPackage;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.ad.sdk.widget.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdActivity extends Activity implements AdapterView.OnItemClickListener {

	private GridView mGridView;
	private AdAdapter mAdAdapter;
	private ImageView mSearchHotApp;
	private ImageView mSearchBack;
	private ProgressBar mProgressBar;
	private RelativeLayout mSearchHotAppShow;

	private List<CampaignEntity> mEntities;
	private Handler mHandler;

	LtpAdHelp.OnAdRequestListener mListener = new LtpAdHelp.OnAdRequestListener() {

		@Override
		public void onRequestAdStart(int reqCode) {
		}

		@Override
		public void onRequestAdSuccess(List<CampaignEntity> entities) {
			// The loading layout is hidden as soon as any reply arrives, whether it is a success,
			// an error or a cancel.
			mSearchHotAppShow.setVisibility(View.GONE);
			XLog.e(XLog.getTag(), "mRequestCode---");

			if (entities != null) {
				// drop ads whose app is already installed
				for (int i = 0; i < entities.size(); i++) {
					CampaignEntity en = entities.get(i);
					if (FilterPackage.checkApkExist(SearchAdActivity.this,
							en.getPackageName())) {
						entities.remove(i);
						i--;
					}
				}

				if (mSearchHotAppShow != null
						&& mSearchHotAppShow.getVisibility() == View.VISIBLE) {
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
				// mEntities must be assigned before message 1 is sent, because MyHandler reads
				// this field and not the message.
				mEntities = entities;
				XLog.e(XLog.getTag(),
						">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				XLog.e(XLog.getTag(), "mEntity= " + entities.size());
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);

				for (int i = 0; i < entities.size(); i++) {
					XLog.e(XLog.getTag(),
							">>>>>>>>>>>>>>sszdfgfjh>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
									+ entities.get(i).getImageUrl());
				}
			}
		}

		@Override
		public void onRequestAdError(int reqCode, String msg) {
			mSearchHotAppShow.setVisibility(View.GONE);
		}

		@Override
		public void OnRequestAdCanceled(int reqCode) {
			mSearchHotAppShow.setVisibility(View.GONE);
		}
	};

	View.OnClickListener mSearchBacklistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};
	View.OnClickListener mSearchRefreshlistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (mSearchHotAppShow != null) {
				mSearchHotAppShow.setVisibility(View.VISIBLE);
			}
			startrotateAnimation(mSearchHotApp);
			// Passes false where onCreate passes true; both requests send their reply to
			// mListener.
			LtpAdHelp.getInstances(SearchAdActivity.this).getAdResourceData(0,
					20, -1, false, mListener);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_search_advertise_game);
		// The handler is created before the request below, since mListener posts to it.
		mHandler = new MyHandler();
		mGridView = (GridView) findViewById(R.id.ad_search_adverstise_game_ls);
		mProgressBar = (ProgressBar) findViewById(R.id.ad_search_Hotapp_loadding);
		mSearchBack = (ImageView) findViewById(R.id.ad_search_back);
		mSearchHotApp = (ImageView) findViewById(R.id.ad_search_refresh_hotapp);
		mSearchHotAppShow = (RelativeLayout) findViewById(R.id.ad_search_hotapp_show);
		mSearchBack.setOnClickListener(mSearchBacklistener);
		mSearchHotApp.setOnClickListener(mSearchRefreshlistener);
		// Starts empty so that onItemClick sees size 0 rather than null until the first reply.
		mEntities = new ArrayList<CampaignEntity>();
		mAdAdapter = new AdAdapter(SearchAdActivity.this);
		mGridView.setAdapter(mAdAdapter);
		// Needs mGridView, which is looked up above.
		isPortain();

		LtpAdHelp.getInstances(this).getAdResourceData(0, 20, -1, true,
				mListener);
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * Built with no Looper argument inside onCreate, so it runs its messages on the main thread.
	 * Message 1 pushes mEntities into the adapter, message 2 hides the loading layout, and any
	 * other code is ignored.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mAdAdapter.setAdvertiseGameData(mEntities);
				break;
			case 2:
				mSearchHotAppShow.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Tablets get two columns with 8-pixel spacing in either orientation. A phone in portrait gets
	 * one column, and a phone in landscape keeps the layout's own column setting. The keyboard
	 * branches do nothing.
	 */
	public void isPortain() {
		Configuration configuration = SearchAdActivity.this.getResources()
				.getConfiguration(); // 获取设置的配置信息

		int ori = configuration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			if (DeviceUtil.isTablet(SearchAdActivity.this)) {
				mGridView.setNumColumns(2);
				setHwSpace();
			}

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			if (DeviceUtil.isTablet(SearchAdActivity.this)) {
				mGridView.setNumColumns(2);
				setHwSpace();
			} else {
				mGridView.setNumColumns(1);
			}

		} else if (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

		} else if (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

		}
	}

	public void setHwSpace() {
		if (mGridView != null) {
			mGridView.setHorizontalSpacing(8);
			mGridView.setVerticalSpacing(8);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores taps until some ads have loaded.
		if (null != mEntities && mEntities.size() > 0) {
			Log.e("OnItemClickListener", "mList size: " + mEntities.size()
					+ "  position= " + position);

			CampaignEntity campaignEntity = mEntities.get(position);
			LtpAdHelp.getInstances(this).downloadAdApk(campaignEntity, this);

		}

	}

	/**
	 * Spins the view three full turns (0 to 1080 degrees) about its centre in 200 ms. Because
	 * fill-after is false, the view returns to its starting angle.
	 */
	public void startrotateAnimation(View view) {
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360 * 3,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setFillAfter(false);
		rotateAnimation.setDuration(200); // 设置动画时间 毫秒 1000 毫秒== 1秒
		view.startAnimation(rotateAnimation);
		rotateAnimation.start();
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog still showing so that it does not outlive the activity.
		ProgressDialogUtils.getInstance().dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Hides the loading layout when loading completes, but only if it is currently showing.
	 */
	AdApkLoader.AdLoadingComplete mLoadingComplete = new AdApkLoader.AdLoadingComplete() {
		@Override
		public void onAdLoadingComplete() {
			if (mSearchHotAppShow != null
					&& mSearchHotAppShow.getVisibility() == View.VISIBLE) {
				mSearchHotAppShow.setVisibility(View.GONE);
			}
		}
	};

}
