/*
 * Lists market apps from a FolderAppHelper answer, and the view itself acts as both the UC and the
 * GP listener. A successful answer replaces the list and reports success. An empty answer reports
 * the no-result message and a failure reports the failure message, both through
 * ILoadFailureListener. Each row shows the title, whether the package is installed now, and the
 * icon downloaded into the shared folder-icon cache.
 */
package com.velvolia.launcherpad.appdetail.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.theme.util.ImageDownloader;
import com.velvolia.launcherpad.appdetail.bean.LtpFolderSearchBean;
import com.velvolia.launcherpad.appdetail.helper.FolderAppHelper;
import com.velvolia.launcherpad.util.FileUtil;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;

/**
 * The folder search results: title, icon and install state of each app.
 */
public class FolderSearchListView extends ListView implements FolderAppHelper.OnUCAppDispatchCompleteListener,
		FolderAppHelper.OnGpAppDispatchCompleteListener {
	/**
	 * The one list the adapter reads; clearList and showApps change it in place and then notify
	 * the adapter.
	 */
	private ArrayList<LtpFolderSearchBean> mApps = new ArrayList<LtpFolderSearchBean>();
	private FolderAppHelper mFolderAppHelper;
	private ILoadFailureListener mILoadFailureListener;
	private SearchAdapter mAdapter;

	public FolderSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new SearchAdapter();
		setAdapter(mAdapter);
	}

	public void setFolderAppHelper(FolderAppHelper helper) {
		mFolderAppHelper = helper;
	}

	public void setILoadFailureListener(ILoadFailureListener listener) {
		mILoadFailureListener = listener;
	}

	public void clearList() {
		mApps.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Gives back the icon downloads still running for the list.
	 */
	public void backDownLoadList() {
		for (LtpFolderSearchBean app : mApps) {
			// Cancels by icon URL, the same key the rows load with.
			ImageDownloader.getInstance(getContext()).cancelLoadBitmap(app.getIcon_url());
		}
	}

	private void showApps(ArrayList<LtpFolderSearchBean> list) {
		// An empty answer leaves the rows already shown in place and only reports no result.
		if (list.isEmpty()) {
			loadFailure(R.string.folder_search_no_result);
			return;
		}
		// Replaced, not appended: each answer shows only its own apps.
		mApps.clear();
		mApps.addAll(list);
		mAdapter.notifyDataSetChanged();
		if (mILoadFailureListener != null) {
			mILoadFailureListener.OnILoadSucessListener();
		}
	}

	private void loadFailure(int messageId) {
		if (mILoadFailureListener != null) {
			mILoadFailureListener.OnILoadFailureListener(getResources().getString(messageId));
		}
	}

	@Override
	public void onUCAppDispatchSuccess(ArrayList<LtpFolderSearchBean> list) {
		showApps(list);
	}

	@Override
	public void onUCAppDispatchFailure() {
		loadFailure(R.string.folder_search_failure);
	}

	@Override
	public void onGpAppDispatchSuccess(ArrayList<LtpFolderSearchBean> list, int marketCode) {
		showApps(list);
	}

	@Override
	public void onGpAppDispatchFailure() {
		loadFailure(R.string.folder_search_failure);
	}

	/**
	 * Reads mApps directly, so it has no list of its own to keep in step.
	 */
	private class SearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.folder_search_item, parent, false);
			}
			LtpFolderSearchBean app = mApps.get(position);
			((TextView) convertView.findViewById(R.id.folder_search_item_title)).setText(app.getTitle());
			// Asked afresh on each bind, so a row redrawn after an install shows the new state;
			// without a helper every row reads not installed.
			boolean installed = mFolderAppHelper != null && mFolderAppHelper.isInstalled(app.getPkg_name());
			((TextView) convertView.findViewById(R.id.folder_search_item_state)).setText(installed
					? R.string.folder_search_installed : R.string.folder_search_not_installed);
			ImageView icon = (ImageView) convertView.findViewById(R.id.folder_search_item_icon);
			int size = getResources().getDimensionPixelSize(R.dimen.folder_search_icon_size);
			// Named by the URL's hash in the same folder AppDetailActivity uses, so one download
			// serves both screens.
			ImageDownloader.getInstance(getContext()).loadBitmap(app.getIcon_url(),
					FileUtil.CACHE_FOLDER_DISPACTH_DIR + app.getIcon_url().hashCode(), size, size, icon,
					0, Bitmap.CompressFormat.PNG);
			return convertView;
		}
	}

	public interface ILoadFailureListener {
		void OnILoadFailureListener(String message);

		/**
		 * Called after the rows have been replaced with a non-empty answer.
		 */
		void OnILoadSucessListener();
	}
}
