/*
 * Shows a grid of online wallpapers loaded page by page from a remote list service, and opens a
 * detail screen for the tapped one. onAttach takes the shared bitmap loader and listens for
 * connectivity changes. onCreateView wires the grid, resets to page 0 and requests the first page,
 * and each pull from the grid's end raises mPageNum and requests the next page. The request
 * listener appends each page to mList, which the adapter shares, and lowers the page again on an
 * empty, failed or offline reply so the next pull asks for the same page. The retry and no-network
 * panels appear only while nothing has loaded.
 */
package com.velvolia.launcherpad.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.theme.util.SystemUtility;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.async.OnlineWallpaperRequest;
import com.velvolia.launcherpad.radia.PullToRefreshBase;
import com.velvolia.launcherpad.util.FileUtil;
import com.velvolia.launcherpad.wallpaper.bean.WallpaperBean;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;

public class OnLineWallpaperFragment extends Fragment implements AdapterView.OnItemClickListener {

    private Context mContext;
    private WallpaperAdapter mWallpaperAdapter;
    private WallpaperPullToRefreshGridView mGridView;
    private ArrayList<WallpaperBean> mList;

    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;

    private RelativeLayout mProgressBar;
    private RelativeLayout mNoNetRl;
    private RelativeLayout mRetryRl;

    private Button mBtnRetry;

    /**
     * Zero-based index of the page last requested; it is raised before a pull request and lowered
     * again when that request brings nothing.
     */
    private int mPageNum = 0;

    /**
     * Items per request; with a total of 20, pages 0, 1 and 2 bring the list to 8, 16 and 20
     * items.
     */
    private int mPageSize = 8;

    private String mCountry;

    /**
     * Gets the bitmap loader and display settings before onCreateView builds the adapter from
     * them. The receiver is registered on the activity, the same object kept in mContext, so
     * onDestroy can unregister it through mContext.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        LtpWallpaperManager ltpWallpaperManager = LtpWallpaperManager.getInstance(activity);
        mBitmapUtils = ltpWallpaperManager.getBitmapUtils(FileUtil.WALLPAPER_CACHE_DIR);
        mDisplayConfig = ltpWallpaperManager.getBitmapDisplayConfig();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lower-case country code of the current locale, sent with every page request.
        mCountry = mContext.getResources().getConfiguration().locale.getCountry().toLowerCase();
        mList = new ArrayList<WallpaperBean>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = View.inflate(getActivity(), R.layout.fragment_online, null);
        mGridView = (WallpaperPullToRefreshGridView) contentView.findViewById(R.id.wallpaper_gridview);
        mProgressBar = (RelativeLayout) contentView.findViewById(R.id.wallpaper_load_bg);
        mNoNetRl = (RelativeLayout) contentView.findViewById(R.id.wallpaper_no_net);
        mRetryRl = (RelativeLayout) contentView.findViewById(R.id.wallpaper_retry);
        mBtnRetry = (Button) contentView.findViewById(R.id.wallpaper_btn_retry);
        mBtnRetry.setOnClickListener(new View.OnClickListener() {

            // Swaps the retry panel for the loading panel and puts the grid back into its
            // refreshing state.
            @Override
            public void onClick(View v) {
                mRetryRl.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mGridView.setRefreshing(false);
            }
        });

        // A new view starts again from the first page, in the list the adapter already shows.
        mList.clear();
        mPageNum = 0;

        mGridView.setOnItemClickListener(this);
        mGridView.setRefreshing(false);
        mGridView.setShowIndicator(true);
        // The two flags let images keep loading during ordinary scrolling but pause loading during
        // a fling; the inner listener adds nothing of its own.
        mGridView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true,
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                }));

        // Only a pull from the end is offered, since each page is appended below those already
        // shown.
        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // Pulling from the end loads the next page
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Raised before the request so the callbacks can lower it again if the page does
                // not arrive.
                mPageNum++;
                new OnlineWallpaperRequest(mContext, "http://wallpaper.example:29090/xwallpaper/list?", mCountry, mPageNum,
                        mPageSize, mOnWallpaperRequestListener).startRequest();
            }
        });
        mGridView.setPullToRefreshOverScrollEnabled(false);
        // The adapter survives a view rebuild and keeps reading the same mList, which is why the
        // list is cleared above rather than replaced.
        if (mWallpaperAdapter == null) {
            mWallpaperAdapter = new WallpaperAdapter(mContext, mList, mBitmapUtils, mDisplayConfig);
        }

        mGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // mTotal stays 0 until a non-empty page reports it, so the no-more message waits
                // for the first successful load.
                if (mTotal != 0 && mList.size() >= mTotal) {
                    Toast.makeText(mContext, mContext.getString(R.string.wallpaper_no_more), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mGridView.setAdapter(mWallpaperAdapter);

        // The first request uses page 0; only the pull listener moves on to later pages.
        new OnlineWallpaperRequest(mContext, "http://wallpaper.example:29090/xwallpaper/list?", mCountry, mPageNum,
                mPageSize, mOnWallpaperRequestListener).startRequest();
        return contentView;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            XLog.e(XLog.getTag(), "wallpaper  action= " + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (SystemUtility.isNetWorking(mContext)) {
                    if (mNoNetRl.getVisibility() != View.GONE && mNoNetRl.getVisibility() == View.VISIBLE) {
                        mNoNetRl.setVisibility(View.GONE);
                        mGridView.setRefreshing(false);
                    }
                }
            }
        }
    };
    
    /**
     * Item count the server last reported; 0 means no non-empty page has arrived yet.
     */
    private int mTotal = 0;

    private OnlineWallpaperRequest.OnWallpaperRequestListener mOnWallpaperRequestListener = new OnlineWallpaperRequest.OnWallpaperRequestListener() {

        // Hides the loading panel and ends the pull animation first, so both happen even when the
        // page is empty.
        @Override
        public void onSuccess(ArrayList<WallpaperBean> list, int total) {
            mProgressBar.setVisibility(View.GONE);
            mGridView.onRefreshComplete();
            // An empty or null first page leaves mPageNum at -1, and the next pull raises it back
            // to 0 and asks for the first page again.
            if (list == null || list.size() == 0) {
                mPageNum--;
                XLog.e(XLog.getTag(), "Wallpaper  = list is null");
                return;
            }
            mTotal = total;
            XLog.e(XLog.getTag(), "Wallpaper  onSuccess");
            XLog.e(XLog.getTag(), "Wallpaper  = list= " + list.size());
            if (mList == null) {
                mList = new ArrayList<WallpaperBean>();
            }
            // mList is the list the adapter reads, so appending here and notifying below is enough
            // to show the new items.
            mList.addAll(list);

            mProgressBar.setVisibility(View.GONE);
            mNoNetRl.setVisibility(View.GONE);
            mRetryRl.setVisibility(View.GONE);
            mWallpaperAdapter.notifyDataSetChanged();
            XLog.e(XLog.getTag(), "wallpaper size is : " + mList.size() + "  total " + total);

            // Scrolls the grid by 50 pixels over 500 ms after the new items are added.
            mGridView.getRefreshableView().smoothScrollBy(50, 500);

            // Everything loaded: stop offering further pages
            if (mList.size() >= total && mGridView.getShowIndicator()) {
                // The indicator check means this runs once; after it, pulling no longer requests
                // pages.
                mGridView.setPullToRefreshEnabled(false);
                mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
                mGridView.setShowIndicator(false);
            }
        }

        // Puts mPageNum back to the page that failed; the retry panel appears only if no page has
        // loaded, otherwise the grid keeps its items.
        @Override
        public void onFailure() {
            mPageNum--;
            XLog.e(XLog.getTag(), "Wallpaper  onFailure");
            mProgressBar.setVisibility(View.GONE);
            mGridView.onRefreshComplete();

            if (mList == null || mList.size() == 0) {
                mRetryRl.setVisibility(View.VISIBLE);
            }

        }

        // Same rollback as onFailure, but shows the no-network panel, which the connectivity
        // receiver hides once the network returns.
        @Override
        public void onNoNetWork() {
            mPageNum--;
            XLog.e(XLog.getTag(), "Wallpaper  onNoNetWork");
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            mGridView.onRefreshComplete();

            if (mList == null || mList.size() == 0) {
                mNoNetRl.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Hands the detail screen the large image URL, the download count and the image name, with
     * isLocalWallpaper false for an online wallpaper.
     */
    private void startDetailActivity(WallpaperBean wallpaper) {
        Intent intent = new Intent();
        intent.putExtra("url", wallpaper.getBigWallpaperUrl());
        intent.putExtra("num", wallpaper.getDownloadNum());
        intent.putExtra("isLocalWallpaper", false);
        intent.putExtra("imageName", wallpaper.getImageName());

        intent.setClass(getActivity(), WallpaperDetailActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mList directly because the adapter shows that same list in the same
        // order.
        WallpaperBean wallpaper = mList.get(position);
        startDetailActivity(wallpaper);
    }

    @Override
    public void onDestroy() {
        // Unregisters before mContext is cleared; mContext is the activity the receiver was
        // registered on in onAttach.
        mContext.unregisterReceiver(mReceiver);
        mBitmapUtils = null;
        mContext = null;
        mOnWallpaperRequestListener = null;
        super.onDestroy();
    }

}
