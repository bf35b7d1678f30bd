/*
 * Hosts a launcher folder's contents in a pull-to-refresh scroll view. It shows a local panel of
 * the folder's own items and a net panel of app entries delivered through FolderAppHelper, with a
 * header layout shown or hidden together with the refresh state. A pull, an automatic load or a
 * retry goes through requestDispatchApps, which asks the helper for a keyword search or a page of
 * a classification folder. The GP or UC callbacks pass the result to responseDispatchApps and
 * addNetDispatchApps, which inflate one tagged cell per entry, queue its icon download and move
 * FolderInfo's request start forward. The isRequestingDispatch flag, the accumulated list and the
 * cached first page are shared across these calls, and onFinishInflate must bind the panels before
 * setFolderInfo or any request runs.
 */
package com.velvolia.launcherpad.radia;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.theme.util.ImageDownloader;
import com.velvolia.ad.sdk.R;
import com.velvolia.ad.sdk.entity.CampaignEntity;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.FolderInfo;
import com.velvolia.launcherpad.GridLayout;
import com.velvolia.launcherpad.Launcher;
import com.velvolia.launcherpad.LogPrinter;
import com.velvolia.launcherpad.LtpFolderLayout;
import com.velvolia.launcherpad.ShortcutInfo;
import com.velvolia.launcherpad.Utilities;
import com.velvolia.launcherpad.appdetail.AppDetailActivity;
import com.velvolia.launcherpad.appdetail.LtpFolderSearch;
import com.velvolia.launcherpad.appdetail.bean.LtpFolderSearchBean;
import com.velvolia.launcherpad.appdetail.helper.FolderAppHelper;
import com.velvolia.launcherpad.classification.LtpOperationAsyn;
import com.velvolia.launcherpad.theme.IconControlUtil;
import com.velvolia.launcherpad.util.FileUtil;
import com.velvolia.launcherpad.util.ServiceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView>
		implements FolderAppHelper.OnUCAppDispatchCompleteListener,
		PullToRefreshBase.OnRefreshListener<ScrollView>, View.OnClickListener,
		FolderInfo.OnRefreshForbidStateChangedListener, FolderAppHelper.OnGpAppDispatchCompleteListener {
	/**
	 * Same instance as the refreshable view, bound in onFinishInflate; reset and flingUp scroll
	 * through it.
	 */
	private ScrollView mScrollView;
	private LayoutInflater mInflater;
	private FolderAppHelper mFolderAppHelper;
	private LtpFolderLayout mFolderLocalPanel;
	/**
	 * Holds the first page only when it was the first response and had exactly 4 entries;
	 * buildFirstDispatchApps redraws the net panel from it without a network call.
	 */
	private List<LtpFolderSearchBean> mFirstDispatchCache;
	/**
	 * Becomes true once any non-empty response is accepted; refreshEidtModel reshows the header
	 * after editing only when this is set.
	 */
	private boolean mNetPanelCanVisible;
	private GridLayout mFolderNetPanel;
	/**
	 * Page size sent to the helper. The classification path sets it to 4 when the start offset is
	 * below 4 and to 8 otherwise, while the keyword search path sends whatever value it last held.
	 */
	private int mRequestSize = 4;
	private View mNetContentLayout;
	private FolderInfo mFolderInfo;
	private ImageDownloader mImageDownloader;
	/**
	 * Collects every accepted response, so its size is the running total that becomes the next
	 * request's start offset.
	 */
	private List<LtpFolderSearchBean> mAllDispatchList;
	/**
	 * A single paint shared by all instances and passed to setLayerType when hardware layers are
	 * switched on or off.
	 */
	private static final Paint sPaint = new Paint();
	/**
	 * Set just before the helper is called and checked by onRefresh and requestDispatchAppsAuto so
	 * a second request is not started while one is pending. The guard, empty-response and failure
	 * paths clear it, and so does flingUp once its delayed task runs.
	 */
	private boolean isRequestingDispatch = false;
	/**
	 * True after the UC callback delivered the last list, false after the GP callback.
	 */
	private boolean isUCDispatchApps = false;

	public PullToRefreshScrollView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
		init();
	}

	public PullToRefreshScrollView(Context context, Mode mode,
			AnimationStyle style) {
		super(context, mode, style);
		init();
	}

	/**
	 * Each constructor calls this after its super constructor, so every instance has the inflater,
	 * the helper and the downloader.
	 */
	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mFolderAppHelper = new FolderAppHelper(mContext);
		mAllDispatchList = new ArrayList<LtpFolderSearchBean>();
		// This view is registered as both the UC and the GP completion listener, so results from
		// either market reach responseDispatchApps.
		mFolderAppHelper.setOnUCAppDispatchComplete(this);
		mFolderAppHelper.setOnGpAppDispatchCompleteListener(this);
		mImageDownloader = ImageDownloader.getInstance(getContext());
		// Image views keep this drawable until their download finishes.
		mImageDownloader.setDefaultDrawable(R.drawable.file_2base);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.RADIA;
	}

	@Override
	protected ScrollView createRefreshableView(Context context,
			AttributeSet attrs) {
		ScrollView scrollView;
		// overScrollBy, which the internal subclass overrides to drive the pull header, exists
		// from API 9 (GINGERBREAD); older devices get a plain ScrollView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			scrollView = new InternalScrollViewSDK9(context, attrs);
		} else {
			scrollView = new ScrollView(context, attrs);
		}
		// The fixed id lets layouts and findViewById locate this scroll view.
		scrollView.setId(com.velvolia.launcherpad3.R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull from the start is allowed only when the content sits at its very top.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// The end is reached once the scroll offset covers the child's extra height; e.g. child
		// 1200 px and this view 800 px gives a pull-end from scrollY 400. With no child there is
		// no end to pull from.
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			return mRefreshableView.getScrollY() >= (scrollViewChild
					.getHeight() - getHeight());
		}
		return false;
	}

	public boolean getRequestState() {
		return isRequestingDispatch;
	}

	@Override
	protected void onFinishInflate() {
		// Binds the panels from the inflated layout; every later method assumes these lookups
		// succeeded, so nothing else may run before inflation finishes.
		mFolderLocalPanel = (LtpFolderLayout) findViewById(com.velvolia.launcherpad3.R.id.folder_local_content_panel);
		mFolderNetPanel = (GridLayout) findViewById(com.velvolia.launcherpad3.R.id.folder_net_content_panel);
		mFolderNetPanel.setEnabled(true);
		setOnRefreshListener(this);
		mScrollView = getRefreshableView();
		mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);
		mNetContentLayout = findViewById(com.velvolia.launcherpad3.R.id.folder_net_content_layout);
		View searchView = findViewById(com.velvolia.launcherpad3.R.id.pull_refresh_search);
		searchView.setOnClickListener(this);
		// The header starts hidden, with forbid state 3, until a response arrives.
		setRefreshEnable(true, false);
	}

	public LtpFolderLayout getFolderLayout() {
		return mFolderLocalPanel;
	}

	/**
	 * Precondition: mFolderInfo is set, since the log line reads its title before any check.
	 */
	private void responseDispatchApps(List<LtpFolderSearchBean> list) {
		XLog.e(XLog.getTag(), "DispatchApps= onGpAppDispatchSuccess"
				+ (list == null) + "--title = " + mFolderInfo.title);
		// A null or empty list ends the refresh and clears the request flag; nothing is added.
		if (null != list && list.size() > 0) {
			boolean isExist = false;
			int netPanelCount = mFolderNetPanel.getChildCount();
			// Only the first entry's package is compared with the bean tags of the cells already
			// shown. If any cell matches, the whole response is taken as a page already displayed
			// and dropped.
			for (int i = 0; i < netPanelCount; i++) {
				View v = mFolderNetPanel.getChildAt(i);
				LtpFolderSearchBean shownBean = (LtpFolderSearchBean) v.getTag();
				if (shownBean != null) {
					if (list.get(0).getPkg_name().equals(shownBean.getPkg_name())) {
						isExist = true;
						break;
					}
				}
			}
			if (isExist) {
				return;
			}
			mAllDispatchList.addAll(list);
			XLog.e(XLog.getTag(), "DispatchApps= onGpAppDispatchSuccess list size = " + list.size() + "---child size = "
					+ mFolderNetPanel.getChildCount() + "--title = " + mFolderInfo.title);
			mNetPanelCanVisible = true;
			// count is read after addAll, so it already includes this response. It becomes the
			// next request's start offset in addNetDispatchApps; it equals the response's size
			// for the first page.
			int count = mAllDispatchList.size();
			// Example: the first response of 4 entries gives count 4 equal to the list size, so it
			// is cached and the header is shown with state 0. A first response of 3, or any later
			// page, is not cached.
			if (count == list.size() && list.size() == 4) {
				// first dispatch apps list cache
				mFirstDispatchCache = list;
				setRefreshEnable(true);
			}
			// If the header is still hidden, for instance after being cleared by edit mode, it is
			// shown again with state 0.
			if (!netContentLayoutVisiable()) {
				setRefreshEnable(false, true);
			}
			addNetDispatchApps(list, count);
		} else {
			onRefreshComplete();
			isRequestingDispatch = false;
		}
	}

	private void addNetDispatchApps(List<LtpFolderSearchBean> list, int count) {
		// Precondition: the list has at least one entry. Both callers check this, and the total is
		// read from the first entry only.
		mFolderInfo.setTotal(list.get(0).getTotal());
		// The icon size is computed once and reused for every cell and its download.
		int size = Utilities.getIconSize(
				mContext,
				getResources().getDimensionPixelSize(
						com.velvolia.launcherpad3.R.dimen.app_icon_size));
		XLog.e(XLog.getTag(), "DispatchApps= addNetDispatchApps start");
		// Ends the pull animation before the cells are added, so the new entries appear below a
		// closed header.
		onRefreshComplete();
		for (LtpFolderSearchBean netShortcutInfo : list) {
			View view = mInflater.inflate(com.velvolia.launcherpad3.R.layout.share_item, null);
			ImageView icon = (ImageView) view.findViewById(com.velvolia.launcherpad3.R.id.share_icon);
			LinearLayout.LayoutParams iconLp = (LinearLayout.LayoutParams) icon.getLayoutParams();
			iconLp.width = size;
			iconLp.height = size;
			// Each cell shows the shared default icon until its download replaces it.
			icon.setImageDrawable(Utilities
					.getDispatchDefualtIcon(getContext()));
			TextView title = (TextView) view.findViewById(com.velvolia.launcherpad3.R.id.share_appname);
			title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			title.setSingleLine();
			view.setPadding(0, 0, 0, 0);
			title.setGravity(Gravity.LEFT);
			// This second call replaces the MARQUEE value set a few lines up, so the single-line
			// title is cut with a short ellipsis.
			title.setEllipsize(TextUtils.TruncateAt.END_SMALL);
			title.setText(netShortcutInfo.getTitle());
			title.setTextColor(getResources().getColor(R.color.white_1));
			// The bean tag is what onClick, the duplicate check in responseDispatchApps and
			// loadDispatchAppIcon read back, so every net cell must carry one.
			view.setTag(netShortcutInfo);
			view.setOnClickListener(this);
			int cellWidth = getResources().getDimensionPixelSize(
					com.velvolia.launcherpad3.R.dimen.folder_cell_width);
			int cellHeight = getResources().getDimensionPixelSize(
					com.velvolia.launcherpad3.R.dimen.folder_cell_height);
			mFolderNetPanel.addView(view, new LinearLayout.LayoutParams(cellWidth,
					cellHeight));
			try {
				// The cache key is the cache directory plus the URL's hashCode.
				// loadDispatchAppIcon and recycleClassificationGameAppsIcon use the same key
				// scheme, so all three must change together.
				mImageDownloader.loadBitmap(netShortcutInfo.getIcon_url(),
						FileUtil.CACHE_FOLDER_DISPACTH_DIR
								+ netShortcutInfo.getIcon_url().hashCode(),
						size, size, icon, getResources().getDimensionPixelSize(
								com.velvolia.launcherpad3.R.dimen.dispatch_icon_round_radius),
						Bitmap.CompressFormat.PNG, false, false, null);
			} catch (RejectedExecutionException e) {
			}
		}
		// The next request starts at this offset; e.g. after a first page of 4 it is 4, after a
		// second page of 8 it is 12.
		mFolderInfo.setReqeustStart(count);
		// Only later pages scroll: a first page brings count to 4 and stays put, while count 12
		// after the second page triggers the fling toward the new cells.
		if (count > 4) {
			flingUp();
		}
		if (count <= 0) {
			setRefreshEnable(false);
		}
	}

	private void flingUp() {
		// The fling runs 10 ms later instead of at once, and the request flag is cleared only
		// then, so no new request can start before the scroll begins.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// A positive velocity of half the system maximum scrolls down toward the cells
				// just appended at the bottom.
				mScrollView.fling(ViewConfiguration.getMaximumFlingVelocity() / 2);
				isRequestingDispatch = false;
			}
		}, 10);
	}

	// View refresh layout
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The analytics event is sent on every pull, even when a request is already pending and
		// nothing new is sent.
		MobclickAgent.onEvent(getContext(), "leidasearch_app");
		LtpOperationAsyn.getInstance(getContext()).onClickEvent(
				"leidasearch_app", "");
		XLog.e(XLog.getTag(), "DispatchApps isRequestingDispatch=  "
				+ isRequestingDispatch);
		if (!isRequestingDispatch) {
			requestDispatchApps();
		}
	}

	public boolean isRequestingDispatch() {
		// Needs both the base class's refreshing state and a pending request, so a pull that ended
		// early reports false.
		return isRefreshing() && isRequestingDispatch;
	}

	public void requestDispatchAppsAuto() {
		// Runs only when idle and when the net panel is empty, so an automatic load fetches the
		// first page and never appends to one already shown.
		if (!isRefreshing() && !isRequestingDispatch
				&& mFolderNetPanel.getChildCount() <= 0) {
			requestDispatchApps();
		}
	}

	public void requestDispatchApps() {
		// folderSupperDispatchApplication returns false on every call, so this guard ends each
		// request here, also hiding the header and disabling pulling as a side effect. Every early
		// return completes the refresh and clears the flag so later pulls are not blocked.
		if (!folderSupperDispatchApplication()) {
			XLog.e(XLog.getTag(), "DispatchApps not supper= ");
			onRefreshComplete();
			isRequestingDispatch = false;
			return;
		}
		if (mFolderInfo == null || mFolderInfo.title == null) {
			XLog.e(XLog.getTag(), "DispatchApps folder info is null= ");
			onRefreshComplete();
			isRequestingDispatch = false;
			return;
		}
		if (mFolderInfo.contents == null || mFolderInfo.contents.size() == 0) {
			onRefreshComplete();
			isRequestingDispatch = false;
			return;
		}
		// The folder's classification can also be found from the package of its first item, but
		// only when the context is the Launcher whose model holds that lookup; otherwise it stays
		// -1.
		ShortcutInfo firstShortcut = mFolderInfo.contents.get(0);
		int classifyIdFromDb = -1;
		if (firstShortcut != null && firstShortcut.intent != null
				&& firstShortcut.intent.getComponent() != null) {
			if (mContext instanceof Launcher) {
				String pkgName = firstShortcut.intent.getComponent().getPackageName();
				Launcher launcher = (Launcher) mContext;
				classifyIdFromDb = launcher.getModel().getClassificationHelper()
						.findFolderByPkgName(pkgName, true);
			}

		}
		int classificationFolderId = mFolderInfo.classificationFolderId;
		final int count = mFolderInfo.getRequestStart();
		isRequestingDispatch = true;
		// With no classification id from the folder or the lookup, the folder title is used as a
		// search keyword at the current offset and page size.
		if (classificationFolderId == -1 && classifyIdFromDb == -1
				&& mFolderInfo.title != null) {
			mFolderAppHelper.search(mFolderInfo.title.toString(), count,
					mRequestSize);
		} else {
			if (classificationFolderId == -1) {
				classificationFolderId = classifyIdFromDb;
			}

			// Example: offset 0 asks for entries 0 to 3; offset 4 asks for 8 entries, 4 to 11.
			if (count < 4) {
				mRequestSize = 4;
			} else {
				mRequestSize = 8;
			}
			XLog.e(XLog.getTag(), "DispatchApps= requestDispatchApps count= "
					+ count + " mRequestSize= " + mRequestSize + " classId= "
					+ classificationFolderId);
			// A false return means the helper did not start a request, so no callback will come
			// and the pending state is undone here.
			if (!mFolderAppHelper.getOnlineFolderApp(classificationFolderId,
					count, mRequestSize, 0, classificationFolderId + "")) {
				onRefreshComplete();
				isRequestingDispatch = false;
			}
		}
	}

	/**
	 * A null info leaves the current folder in place.
	 */
	public void setFolderInfo(FolderInfo info, boolean requestAuto) {
		if (null == info)
			return;
		mFolderInfo = info;
		mFolderInfo.addOnRefreshForbidStateChangedListener(this);
		// The && chain stops early, so folderSupperDispatchApplication and its header and mode
		// changes run only while the net panel is empty and no refresh is running.
		if (mFolderNetPanel != null && mFolderNetPanel.getChildCount() <= 0 && !isRefreshing()
				&& folderSupperDispatchApplication()) {
			XLog.e(XLog.getTag(), "DispatchApps= " + mFolderInfo.classificationFolderId);
			// Folder id 1002 never gets net apps: its header is hidden and pulling is switched off
			// entirely.
			if (mFolderInfo.classificationFolderId == 1002) {
				setRefreshEnable(false);
				setMode(Mode.DISABLED);
			} else {
				if (requestAuto) {
					requestDispatchAppsAuto();
				}
			}
		}

	}

	/**
	 * forbidRefresh is always false here, so displayTitle alone decides: true shows the header
	 * with state 0, false hides it with state 3.
	 */
	private void setRefreshEnable(boolean displayTitle) {
		boolean forbidRefresh = false;
		setRefreshEnable(forbidRefresh, displayTitle);
	}

	/**
	 * Changes the header's visibility and the forbid state together.
	 */
	public void setRefreshEnable(boolean forbidRefresh, boolean displayTitle) {
		setRefreshEnable(forbidRefresh, displayTitle, false);
	}

	/**
	 * When visibilityOnly is true, only the header's visibility changes and mForbidRefresh is left
	 * alone. Otherwise forbidRefresh overrides displayTitle: a hidden header always pairs with
	 * state 3, and a visible one with state 0.
	 */
	public void setRefreshEnable(boolean forbidRefresh, boolean displayTitle,
			boolean visibilityOnly) {
		if (visibilityOnly) {
			if (displayTitle) {
				mNetContentLayout.setVisibility(View.VISIBLE);
			} else {
				mNetContentLayout.setVisibility(View.GONE);
			}
		} else {
			if (forbidRefresh) {
				mNetContentLayout.setVisibility(View.GONE);
				mForbidRefresh = 3;
			} else if (displayTitle) {
				mNetContentLayout.setVisibility(View.VISIBLE);
				mForbidRefresh = 0;
			} else {
				mNetContentLayout.setVisibility(View.GONE);
				mForbidRefresh = 3;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search view and the net cells register this listener in the code shown, so any
		// other view is treated as a net cell and its tag cast to LtpFolderSearchBean.
		final int vId = v.getId();
		if (vId == com.velvolia.launcherpad3.R.id.pull_refresh_search) {
			Intent intent = new Intent(mContext, LtpFolderSearch.class);
			mContext.startActivity(intent);
		} else if (v != mFolderLocalPanel) {
			String marketCode = mFolderAppHelper.getMarketCode();
			LtpFolderSearchBean item = (LtpFolderSearchBean) v.getTag();
			String pkg = item.getPkg_name();
			// An installed app is launched directly. When the package has no launch activity the
			// intent is null and the click does nothing.
			if (mFolderAppHelper.isInstalled(pkg)) {
				PackageManager pManager = mContext.getPackageManager();
				Intent appIntent = pManager.getLaunchIntentForPackage(pkg);
				if (appIntent != null)
					mContext.startActivity(appIntent);
			} else if ("uc".equals(marketCode)) {
				LtpOperationAsyn.getInstance(mContext).onClickEvent(
						"folder_uc_app_onclick", pkg);
				Intent intent = new Intent(mContext, AppDetailActivity.class);
				intent.putExtra(AppDetailActivity.FOLDER_ID,
						mFolderInfo.classificationFolderId);
				intent.putExtra(AppDetailActivity.PKG_NAME, item.getPkg_name());
				mContext.startActivity(intent);
			} else if ("gp".equals(marketCode)) {
				// A failure to open the store, such as no store app being installed, is only
				// printed, so the launcher keeps running.
				try {
					LtpOperationAsyn.getInstance(mContext).onClickEvent(
							"folder_gp_app_onclick", pkg);
					ServiceUtil.openMarket(mContext, pkg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("cn".equals(marketCode)) {
				try {
					LtpOperationAsyn.getInstance(mContext).onClickEvent(
							"folder_cn_app_onclick", pkg);
					ServiceUtil.openCNMarket(mContext, pkg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void reset() {
		// Scrolls the content back to the top.
		mScrollView.fullScroll(View.FOCUS_UP);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	final class InternalScrollViewSDK9 extends ScrollView {
		/**
		 * The start point of the current touch; -1 after ACTION_UP marks it as unset, so the next
		 * MOVE seeds it.
		 */
		private float mLastTouchX;
		private float mLastTouchY;
		/**
		 * Becomes true once movement passes the slop and stays true until ACTION_UP clears it.
		 */
		private boolean mAcceptTouchEvent;

		private boolean handMotionEvent(MotionEvent event) {
			int action = event.getAction();
			float touchX = event.getX();
			float touchY = event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastTouchX = touchX;
				mLastTouchY = touchY;
				break;
			case MotionEvent.ACTION_MOVE:
				// When the DOWN was not recorded, the first MOVE becomes the start point, so that
				// event alone can never count as a drag.
				if (mLastTouchX == -1 || mLastTouchY == -1) {
					mLastTouchX = touchX;
					mLastTouchY = touchY;
				}
				// Example: if the slop is 8 px, a touch starting at (100, 200) that moves to (100,
				// 212) moves 12 px vertically, which marks it as a drag.
				if (!mAcceptTouchEvent
						&& ((Math.abs(touchX - mLastTouchX) > ViewConfiguration
								.getTouchSlop()) || (Math.abs(touchY
								- mLastTouchY) > ViewConfiguration
								.getTouchSlop()))) {
					mAcceptTouchEvent = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			return mAcceptTouchEvent;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			LogPrinter.d("Tag", " angle PullToRefreshScrollView onInterceptTouchEvent");
			// The start point is also recorded while intercepting, because a child that takes the
			// DOWN keeps it from reaching onTouchEvent, while later moves may still arrive there.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mLastTouchX = event.getX();
				mLastTouchY = event.getY();
			}
			return super.onInterceptTouchEvent(event);
		}

		public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			handMotionEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!mAcceptTouchEvent) {
					// Precondition: the hosting context is the Launcher. A tap closes the folder,
					// unless the folder tab title is being edited, in which case it only cancels
					// that edit.
					if (!((Launcher) mContext).getLtpFolder()
							.getLtpFolderGroup().isFolderTabEditState()) {
						((Launcher) mContext).closeLtpFolder();
					} else {
						((Launcher) mContext).getLtpFolder().getLtpFolderGroup()
								.cancelTitleEdit();
					}
				}
				// Clearing the start point and the drag latch here makes each touch sequence start
				// fresh.
				mLastTouchX = -1;
				mLastTouchY = -1;
				LogPrinter.e("Tag", " angle PullToRefreshScrollView MotionEvent Up mAcceptTouchEvent = "
						+ mAcceptTouchEvent + "--mLastTouchX = " + mLastTouchX
						+ "---mLastTouchY" + mLastTouchY);
				mAcceptTouchEvent = false;
			}

			return super.onTouchEvent(event);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// Scrolling itself is left to ScrollView; its return value is passed back unchanged.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
			// Passes the same deltas to OverscrollHelper along with the outer view, so pulling
			// past either end of the content moves the pull-to-refresh header.
			OverscrollHelper.overScrollBy(PullToRefreshScrollView.this, deltaX,
					scrollX, deltaY, scrollY, getScrollRange(), isTouchEvent);

			return returnValue;
		}

		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// The content height minus the inner visible height, never below 0; e.g. child
				// 1500 px, view 900 px, padding 20 px top and bottom gives 1500 − 860 = 640.
				scrollRange = Math.max(0, child.getHeight()
						- (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}

	@Override
	public void onGpAppDispatchSuccess(ArrayList<LtpFolderSearchBean> list,
			int marketCode) {
		isUCDispatchApps = false;
		responseDispatchApps(list);
	}

	@Override
	public void onGpAppDispatchFailure() {
		XLog.e(XLog.getTag(), "DispatchApps onGpAppDispatchFailure");
		onRefreshComplete();
		isRequestingDispatch = false;
		// The network error toast appears only when more than 4 cells are shown, so a failed later
		// page tells the user while a failed first load stays silent.
		if (mFolderNetPanel.getChildCount() > 4) {
			Toast.makeText(mContext,
					mContext.getString(com.velvolia.launcherpad3.R.string.network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onUCAppDispatchSuccess(ArrayList<LtpFolderSearchBean> list) {
		isUCDispatchApps = true;
		responseDispatchApps(list);
	}

	@Override
	public void onUCAppDispatchFailure() {
		XLog.e(XLog.getTag(), "DispatchApps onGpAppDispatchFailure");
		onRefreshComplete();
		isRequestingDispatch = false;
		// The UC failure path is handled exactly like the GP one: the refresh ends, the flag is
		// cleared and the toast follows the same cell-count rule.
		if (mFolderNetPanel.getChildCount() > 4) {
			Toast.makeText(mContext,
					mContext.getString(com.velvolia.launcherpad3.R.string.network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public boolean shoulRetryDispatchAppFromNetwork() {
		// True only while the net panel shows no cells.
		return mFolderNetPanel.getChildCount() == 0;
	}

	@Override
	public void refreshForbidStateChanged(int forbidState) {
		// Copies the state from FolderInfo into the base class's field without changing the
		// header's visibility.
		mForbidRefresh = forbidState;

	}

	public void refreshEidtModel(boolean isEidt) {
		// Entering edit mode hides a visible header with state 3. Leaving it shows the header
		// again with state 0, but only if a response had made the net panel eligible.
		if (isEidt) {
			if (netContentLayoutVisiable()) {
				setRefreshEnable(true, false, false);
			}
		} else {
			if (!netContentLayoutVisiable() && mNetPanelCanVisible) {
				setRefreshEnable(false, true, false);
			}
		}
	}

	private boolean netContentLayoutVisiable() {
		return mNetContentLayout.getVisibility() == View.VISIBLE;
	}

	public void enableHardwareLayers(boolean enable) {
		// The local panel's layers are toggled together with this view's own.
		mFolderLocalPanel.enableHardwareLayers(enable);
		if (enable) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	public void retryGetDispatchApps() {
		// Unlike requestDispatchAppsAuto, this does not check the request flag or whether the
		// panel already holds cells.
		if (!isRefreshing()) {
			requestDispatchApps();
		}
	}

	public void recycleDispatchAppIcon() {
		// Only ends the refresh state; the cells and their icons are left as they are.
		onRefreshComplete();
	}
	public void loadDispatchAppIcon() {
		int count = mFolderNetPanel.getChildCount();
		int size = Utilities.getIconSize(
				mContext,
				getResources().getDimensionPixelSize(
						com.velvolia.launcherpad3.R.dimen.app_icon_size));
		// Every cell is first reset to the default icon. Only cells tagged with a bean are
		// reloaded, using the same cache key as addNetDispatchApps.
		for (int i = 0; i < count; i++) {
			View child=mFolderNetPanel.getChildAt(i);
			ImageView icon = (ImageView) child.findViewById(com.velvolia.launcherpad3.R.id.share_icon);
			icon.setImageDrawable(Utilities.getDispatchDefualtIcon(mContext));
			Object obj=child.getTag();
			if(obj==null || !(obj instanceof LtpFolderSearchBean)) continue;
			LtpFolderSearchBean netShortcutInfo =
					(LtpFolderSearchBean)obj;
					ImageDownloader.getInstance(getContext()).loadBitmap(netShortcutInfo.getIcon_url(),
							FileUtil.CACHE_FOLDER_DISPACTH_DIR
							+ netShortcutInfo.getIcon_url().hashCode(), size, size, icon,
							getResources().getDimensionPixelSize(com.velvolia.launcherpad3.R.dimen.dispatch_icon_round_radius), Bitmap.CompressFormat.PNG);
		}
	}
	public void loadClassificationGameAppsIcon() {
		final LtpFolderLayout folderLayout=mFolderLocalPanel;
		int count = folderLayout.getMainMenuContainers().getChildCount();
		final FolderInfo info = folderLayout.getFolderInfo();
		LogPrinter.e("TAG","loadClassificationGameAppsIcon : "+count);
		int size = Utilities.getIconSize(
				mContext,
				getResources().getDimensionPixelSize(
						com.velvolia.launcherpad3.R.dimen.app_icon_size));
		// Each container child in the local panel shows the default icon first. Only icons tagged
		// with a CampaignEntity are downloaded, and their cell view must be tagged with a
		// ShortcutInfo.
		for (int i = 0; i < count; i++) {
			final View view=folderLayout.getMainMenuContainers().getChildAt(i);
			final ImageView icon = (ImageView) view.findViewById(com.velvolia.launcherpad3.R.id.netapp_icon);
			icon.setImageDrawable(Utilities.getDispatchDefualtIcon(mContext));
			Object obj=icon.getTag();
			LogPrinter.e("TAG","loadClassificationGameAppsIcon : "+(obj!=null && obj instanceof CampaignEntity));
			if(obj!=null && obj instanceof CampaignEntity) {
				CampaignEntity campEntity =(CampaignEntity)obj;
				final ShortcutInfo shortcutInfo=(ShortcutInfo)view.getTag();
				ImageDownloader.getInstance(getContext()).loadBitmap(campEntity.getIconUrl(),
						FileUtil.CACHE_FOLDER_DISPACTH_DIR
						+ campEntity.getIconUrl().hashCode(), size, size, icon,
						getResources().getDimensionPixelSize(com.velvolia.launcherpad3.R.dimen.dispatch_icon_round_radius), Bitmap.CompressFormat.PNG,false,false, new ImageDownloader.ImageDownLoadListener(){
							@Override
							public void onLoading() {
							}
							@Override
							public void onLoadSuccess(Bitmap bitmap) {
								if(bitmap!=null){
									// The downloaded bitmap is reshaped by the launcher's icon
									// cache and stored on the cell's ShortcutInfo. Notifying
									// IconControlUtil with the folder info then lets the folder's
									// icon be redrawn from it.
									bitmap=((Launcher) mContext).getIconCache().getNetAppsIcon((Launcher)mContext, bitmap);
									shortcutInfo.mIcon=bitmap;
									view.setTag(shortcutInfo);
									if(info!=null){
										IconControlUtil.getInstance().notifyIconChanged(info);
									}
								}
							}
							@Override
							public void onFailure() {
							}
						});
			}
		}
	}
	public void recycleClassificationGameAppsIcon() {
		int count = mFolderLocalPanel.getMainMenuContainers().getChildCount();
		final List<CampaignEntity> recycleList = new ArrayList<CampaignEntity>();
		// Image views are cleared and entities collected on the calling thread, so the background
		// thread below never touches a view.
		for (int i = 0; i < count; i++) {
		final View view=mFolderLocalPanel.getMainMenuContainers().getChildAt(i);
		final ImageView icon=(ImageView) view.findViewById(com.velvolia.launcherpad3.R.id.netapp_icon);
		icon.setImageBitmap(null);
		Object obj=icon.getTag();
		if(obj!=null && obj instanceof CampaignEntity){
			recycleList.add((CampaignEntity)obj);
		}
		}
		// Pending downloads are cancelled and cached bitmaps removed off the calling thread, using
		// the same directory plus hashCode key that the loaders used.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String iconUrl;
				ImageDownloader asyLoader = ImageDownloader.getInstance(getContext());
				for(CampaignEntity  ce : recycleList){
					iconUrl = ce.getIconUrl();
					asyLoader.cancelLoadBitmap(iconUrl);
					// Recycle net content icon
					ImageDownloader.getInstance(mContext).removeBitmapFromHardCache(FileUtil.CACHE_FOLDER_DISPACTH_DIR + iconUrl.hashCode(), false);
				}
			}
		}).start();
	}

	public GridLayout getFolderNetPanel() {
		return mFolderNetPanel;
	}

	public void setFolderNetPanel(GridLayout panel) {
		// Replaces the panel that every later add, count and click check works on.
		mFolderNetPanel = panel;
	}

	public void loadFirstDispatchApps() {
		// Rebuilds only when the panel is empty and no refresh is running, so existing cells are
		// never duplicated.
		if (mFolderNetPanel.getChildCount() == 0 && !isRefreshing()) {
			buildFirstDispatchApps();
		}
	}

	private void buildFirstDispatchApps() {
		// Redraws the cached first page without any network call; nothing happens if no page was
		// cached.
		if (mFirstDispatchCache != null && mFirstDispatchCache.size() > 0
				&& mFolderNetPanel.getChildCount() <= 0
				&& mFolderNetPanel != null) {
			// After removeAllViews the count passed on is 0. The request start is reset to 0, the
			// header is hidden by the count <= 0 branch, and then setRefreshEnable(false, true)
			// below shows it again with state 0.
			mFolderNetPanel.removeAllViews();
			addNetDispatchApps(mFirstDispatchCache,
					mFolderNetPanel.getChildCount());
			setRefreshEnable(false, true);
		}
	}

	@SuppressWarnings("unused")
	private void dealMoreThanTotal() {
		if (mFolderInfo.getRequestStart() >= mFolderInfo.getTotal()
				&& mFolderInfo.getTotal() != 0) {
			setRefreshEnable(false, mFolderNetPanel.getChildCount() != 0);
			mFolderInfo
					.notifyRefreshForbidStateChanged(3);
		}
	}

	public void enableHardwareLayers() {
		// buildLayer renders the hardware layer right away instead of on the next draw.
		setLayerType(View.LAYER_TYPE_HARDWARE, sPaint);
		buildLayer();
	}

	public void destroyHardwareLayers() {
		setLayerType(View.LAYER_TYPE_NONE, sPaint);
	}

	// Dispatching net apps is switched off: hides the refresh header and disables pulling.
	private boolean folderSupperDispatchApplication() {
		// Callers use this as a check, yet each call also sets state 3, hides the header and sets
		// the mode to DISABLED.
		boolean showRefresh = false;
		setRefreshEnable(true, showRefresh);
		setMode(Mode.DISABLED);
		return false;
	}
}
