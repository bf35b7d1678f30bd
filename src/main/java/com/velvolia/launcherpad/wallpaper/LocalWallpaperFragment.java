/*
 * Shows locally saved wallpapers in a pull-to-refresh grid, six at a time. mWallpaperBeans holds
 * every known wallpaper: the built-in one first when it is found, then database rows whose files
 * still exist, then new downloads. mCurrentWallpaperBeans holds the prefix the adapter shows.
 * onAttach registers the fragment with the download manager and takes its image loader, onCreate
 * creates the lists, and onCreateView loads the database on a worker thread. Pulling up appends
 * the next page, and tapping a cell opens the detail screen.
 */
package com.velvolia.launcherpad.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.radia.PullToRefreshBase;
import com.velvolia.launcherpad.util.FileUtil;
import com.velvolia.launcherpad.wallpaper.bean.WallpaperBean;
import com.velvolia.launcherpad.wallpaper.db.WallpaperDbManager;
import com.velvolia.launcherpad.wallpaper.util.WallpaperUtil;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;

public class LocalWallpaperFragment extends Fragment implements AdapterView.OnItemClickListener, LtpWallpaperManager.OnWallpaperDownloadListener {

    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;
    private WallpaperAdapter mWallpaperAdapter;
    private WallpaperPullToRefreshGridView mGridView;
    /**
     * Every wallpaper known to the fragment; only its first pages are shown.
     */
    private ArrayList<WallpaperBean> mWallpaperBeans;
    private Context mContext;
    /**
     * The shown prefix handed to the adapter, so grid positions index this list directly.
     */
    private ArrayList<WallpaperBean> mCurrentWallpaperBeans;
    /**
     * Created on the main thread in onCreate, so runnables posted from the database thread run
     * there.
     */
    private Handler mHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        LtpWallpaperManager ltpWallpaperManager = LtpWallpaperManager.getInstance(activity);
        mBitmapUtils = ltpWallpaperManager.getBitmapUtils(FileUtil.DOWNLOAD_WALLPAPER_DIR);
        mDisplayConfig = ltpWallpaperManager.getBitmapDisplayConfig();
        // The manager keeps a single update listener, so this replaces any earlier one; finished
        // downloads then reach onWallpaperDownloadSuccess.
        ltpWallpaperManager.setOnWallpaperDownloadUpdateListener(this);

        XLog.e(XLog.getTag(), "wallpaper onAttach = ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWallpaperBeans = new ArrayList<>();
        mCurrentWallpaperBeans = new ArrayList<>();
        mHandler = new Handler();

        // Added at index 0 before getWallpapers appends database rows, so the built-in wallpaper
        // stays first.
        WallpaperBean wallpaperBean = getBuiltInWallpaper();
        if (wallpaperBean != null) {
            mWallpaperBeans.add(0, wallpaperBean);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.fragment_local, null);

        mGridView = (WallpaperPullToRefreshGridView) contentView.findViewById(R.id.gv_wallpaper);
        mGridView.setOnItemClickListener(this);
        // With these flags, image loading pauses during a fling but not during a normal scroll.
        mGridView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        }));
        // Only the end can be pulled, so pulling up is the only refresh and it loads the next
        // page.
        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mGridView.setPullToRefreshOverScrollEnabled(false);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Moves up to 6 more beans into view. For example, with 14 in total and 6 shown,
                // 12 < 14 so items 6 to 11 are added; with 12 shown, 18 is not below 14, so the
                // last 2 are added.
                int wallpaperCount = mCurrentWallpaperBeans.size();
                if (wallpaperCount < mWallpaperBeans.size()) {
                    if (wallpaperCount + 6 < mWallpaperBeans.size()) {
                        mCurrentWallpaperBeans.addAll(mWallpaperBeans.subList(wallpaperCount, wallpaperCount + 6));
                    } else {
                        mCurrentWallpaperBeans.addAll(mWallpaperBeans.subList(wallpaperCount, mWallpaperBeans.size()));
                    }
                    mWallpaperAdapter.notifyDataSetChanged();
                    // Scrolls 50 pixels over 500 ms so the newly added row comes into sight.
                    mGridView.getRefreshableView().smoothScrollBy(50, 500);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.wallpaper_no_more), Toast.LENGTH_SHORT).show();
                }
                // Reached in both branches, so the pull indicator is always reset, even when
                // nothing was added.
                mGridView.onRefreshComplete();
            }
        });
        mGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Warns the user once every wallpaper is already on screen.
                if (mCurrentWallpaperBeans.size() >= mWallpaperBeans.size()) {
                    Toast.makeText(mContext, mContext.getString(R.string.wallpaper_no_more), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A view made again for this fragment shows the lists it already has.
        if (mWallpaperAdapter == null) {
            getWallpapers();
        } else {
            mGridView.setAdapter(mWallpaperAdapter);
        }
        return contentView;
    }

    /**
     * Reads the database on a worker thread. Rows whose file no longer exists are deleted from the
     * database and skipped. The lists are filled, with a first page of up to 6, and the adapter is
     * created on the main thread, where downloads and pulls change the lists too.
     */
    public void getWallpapers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only local lists are changed on this thread; the shared lists are touched only
                // in the posted runnable.
                final ArrayList<WallpaperBean> list = WallpaperDbManager.getInstance(mContext).getWallpaperBeans();
                ArrayList<WallpaperBean> missingBeans = new ArrayList<>();
                for (WallpaperBean bean : list) {
                    String path = bean.getWallpaperPath();
                    if (!WallpaperUtil.isFileExist(path)) {
                        missingBeans.add(bean);
                    }
                }

                //删除数据库里不存在本地文件的壁纸信息
                WallpaperDbManager.getInstance(mContext).deleteData(missingBeans);
                // Removal depends on WallpaperBean equality, matching the rows just deleted from
                // the database.
                list.removeAll(missingBeans);

                XLog.e(XLog.getTag(), "wallpaper list= " + list.size());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWallpaperBeans.addAll(list);
                        // First page: with 4 beans all 4 are shown, and with 10 beans only the
                        // first 6 are shown.
                        if (mWallpaperBeans.size() >= 6) {
                            mCurrentWallpaperBeans.addAll(mWallpaperBeans.subList(0, 6));
                        } else {
                            mCurrentWallpaperBeans.addAll(mWallpaperBeans);
                        }
                        // The adapter exists only from this point, and it is bound to whichever
                        // grid the latest onCreateView created.
                        mWallpaperAdapter = new WallpaperAdapter(mContext, mCurrentWallpaperBeans, mBitmapUtils, mDisplayConfig);
                        mGridView.setAdapter(mWallpaperAdapter);
                    }
                });
            }
        }).start();
    }

    /**
     * 壁纸下载完成后向GridView中添加数据
     */
    public void addWallpaper(String wallpaperPath) {
        WallpaperBean wallpaperBean = new WallpaperBean();
        wallpaperBean.setWallpaperPath(wallpaperPath);
        wallpaperBean.setIsDrawableRes(false);
        // Type 2 marks a downloaded file, while the built-in bean uses type 0.
        wallpaperBean.setType(2);

        if (mWallpaperBeans == null) {
            mWallpaperBeans = new ArrayList<>();
        }
        // A path already in the list, by WallpaperBean equality, is not added twice.
        if (!mWallpaperBeans.contains(wallpaperBean)) {
            mWallpaperBeans.add(wallpaperBean);
        }

        // When the shown count is a whole number of pages (0, 6, 12…), the new bean waits for the
        // next pull. With 8 shown, the last page is partial, so it is appended as the 9th.
        if (mCurrentWallpaperBeans.size() % 6 == 0) {
            return;
        }
        if (!mCurrentWallpaperBeans.contains(wallpaperBean)) {
            mCurrentWallpaperBeans.add(wallpaperBean);
            mWallpaperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加默认的壁纸，如果存在，添加到第一位
     */
    private WallpaperBean getBuiltInWallpaper() {
        // Stays null when the fragment is not added or the drawable cannot be found.
        WallpaperBean wallpaperBean = null;
        if (isAdded()) {
            int arrayId = R.array.wallpapers;
            Resources resources = getResources();
            String arrayPackageName = resources.getResourcePackageName(arrayId);
            String[] smallWallpapers = resources.getStringArray(arrayId);
            // Looks up the first name of the wallpapers array plus "_small" as a drawable in the
            // array's package; a result of 0 means it was not found.
            int resId = resources.getIdentifier((smallWallpapers[0] + "_small"), "drawable", arrayPackageName);
            if (resId != 0) {
                wallpaperBean = new WallpaperBean(resId, true);
                wallpaperBean.setIsDrawableRes(true);
                wallpaperBean.setType(0);
                wallpaperBean.setIdentify(R.drawable.wallpaper_01);
                wallpaperBean.setSmallIdentify(R.drawable.wallpaper_01_small);
            }
        }
        return wallpaperBean;
    }

    /**
     * 启动详情页
     */
    private void startDetailActivity(WallpaperBean wallpaperBean) {
        Intent intent = new Intent();
        // Extras for WallpaperDetailActivity; for the built-in bean the id is wallpaper_01 and the
        // flag says to load a drawable.
        intent.putExtra("wallpaper_path", wallpaperBean.getWallpaperPath());
        intent.putExtra("isLocalWallpaper", true);
        intent.putExtra("isDrawableRes", wallpaperBean.isDrawableRes());
        intent.putExtra("id", wallpaperBean.getIdentify());

        intent.setClass(getActivity(), WallpaperDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match mCurrentWallpaperBeans because that is the list the adapter shows.
        WallpaperBean wallpaperBean = mCurrentWallpaperBeans.get(position);
        startDetailActivity(wallpaperBean);
    }

    @Override
    public void onWallpaperDownloadSuccess(String wallpaperPath) {
        XLog.e(XLog.getTag(), "wallpaper wallpaperPath= " + wallpaperPath);
        // Empty or null paths are dropped, so no blank cell is added.
        if (!TextUtils.isEmpty(wallpaperPath)) {
            addWallpaper(wallpaperPath);
        }
    }

    @Override
    public void onWallpaperDownloadFailed() {
    }

    @Override
    public void onNoNet() {

    }
}
