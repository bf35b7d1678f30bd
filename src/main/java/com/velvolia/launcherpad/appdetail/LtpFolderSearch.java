/*
 * An Activity that lets the user search for apps and, while the input is empty, shows a panel of
 * hot app words. On start it loads the hot list from a cache on a worker thread, shows the first
 * ten, and asks the server for a fresh list only when the cache is empty or older than 24 units of
 * CacheUtils.getTimeInterval. Worker threads build the word contents, and every view update is
 * posted back through mHandler. A search builds a new FolderAppHelper that feeds results into
 * FolderSearchListView, which reports back through OnILoadSucessListener or
 * OnILoadFailureListener. successLoad, mTitleList, intentPkg and page are shared by the click,
 * text-change and load callbacks.
 */
package com.velvolia.launcherpad.appdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.velvolia.ad.sdk.httputil.HttpUtil;
import com.velvolia.ad.sdk.util.CacheUtils;
import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.LogPrinter;
import com.velvolia.launcherpad.appdetail.bean.AppDetailInfo;
import com.velvolia.launcherpad.appdetail.helper.FolderAppHelper;
import com.velvolia.launcherpad.appdetail.ui.FolderSearchListView;
import com.velvolia.launcherpad.appdetail.ui.FolderSearchListView.ILoadFailureListener;
import com.velvolia.launcherpad.appdetail.ui.MultipleTextView;
import com.velvolia.launcherpad.appdetail.ui.MultipleTextView.MultipleContents;
import com.velvolia.launcherpad.appdetail.ui.MultipleTextView.OnMultipleTVItemClickListener;
import com.velvolia.launcherpad.util.StringUtils;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;
import java.util.List;

public class LtpFolderSearch extends Activity implements OnClickListener ,ILoadFailureListener {
	private EditText mInputView;
	private ImageView mSearchView;
	private LinearLayout mBackView;
	private Handler mHandler;
	private FolderAppHelper mFolderAppHelper;
	private FolderSearchListView mLtpAppView;
	private ProgressBar mLoadingBar;
	private MultipleTextView mRecommendView;

	private InputMethodManager mInputMethodManager;
	private RelativeLayout mHotWordsContainer;
	/**
	 * Gates taps on the search icon. It is set true by loadFailure, loadSucess and non-empty
	 * input, and false when a tap starts a search or the input is emptied.
	 */
	private boolean successLoad=true;

	private TextView mLoadFailure;
	private LinearLayout mNotNetView;
	/**
	 * The full hot-app list. Pages shown in the panel are slices of it. It is refilled from the
	 * cache on a worker thread and from the server listener.
	 */
	private ArrayList<AppDetailInfo> mTitleList;
	/**
	 * Package name for each position of the page currently shown. Every caller of
	 * getHotRecommendViews passes at most ten entries, so the ten slots cover a page.
	 */
	private String[] intentPkg;
	private ImageView mHotWordIcon;
	private LayoutInflater mInflater;
	/**
	 * When true at a refresh click, it is reset to false and the refresh animation is replayed.
	 */
	public static boolean sOnclick;
	private LinearLayout mReflushView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ltp_folder_search);
		// initObject must run first, because initView uses mInflater and getCacheHotApps uses
		// mHandler and mFolderAppHelper.
		initObject();
		initView();
		getCacheHotApps();
		// An optional "search" extra pre-fills the box and starts a search at once. With an empty
		// or absent extra, only the hot words show.
		String word = getIntent().getStringExtra("search");
		if (!TextUtils.isEmpty(word)) {
			mInputView.setText(word);
			search(word);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initObject() {
		
		mInflater = getLayoutInflater();
		// Created on the main thread in onCreate, so every Runnable posted to it from the worker
		// threads runs on the main thread.
		mHandler = new FolderSearchHandler();
		mTitleList = new ArrayList<AppDetailInfo>();
		intentPkg = new String[10];
		mFolderAppHelper = new FolderAppHelper(this);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	private void initView() {
		mInputView = (EditText) findViewById(R.id.ltp_search_edit);
		mSearchView = (ImageView)findViewById(R.id.ltp_search_icon);
		mBackView = (LinearLayout)findViewById(R.id.ltp_search_back);
		mRecommendView = (MultipleTextView)findViewById(R.id.hotrecommendview);
		// Inflated without a parent and handed to the hot-word view as its refresh button. Its
		// clicks go to onClick.
		mReflushView = (LinearLayout) mInflater.inflate(R.layout.folder_search_reflush, null);
		TextView name = (TextView) mReflushView.findViewById(R.id.text_hotword_reflush);
		ImageView hotWordIcon = (ImageView) mReflushView.findViewById(R.id.img_hotword_reflush);
		hotWordIcon.setBackgroundResource(R.drawable.search);
		mReflushView.setBackgroundResource(R.drawable.hot_word_shape_3);
		name.setText(getResources().getString(R.string.reflush));
		name.setSingleLine();
		mRecommendView.startHotwordAnima(mReflushView);
		/**
		 * 文字跑马灯
		 */
	    name.setEllipsize(TruncateAt.MARQUEE);
		mReflushView.setGravity(Gravity.CENTER);
		mReflushView.setOnClickListener(this);
		mRecommendView.setRefreshView(mReflushView);
		
		// Stored in the field so updateHotRecommendViews can pass it on.
		mHotWordIcon = hotWordIcon;
		mLtpAppView = (FolderSearchListView)findViewById(R.id.app_search_listview);
		mLoadingBar = (ProgressBar)findViewById(R.id.ltp_search_loading);
		mNotNetView = (LinearLayout)findViewById(R.id.folder_search_load_failure);
		mHotWordsContainer = (RelativeLayout)findViewById(R.id.hot_word_container);
		mLoadFailure =  (TextView) findViewById(R.id.folder_search_tip);
		mBackView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);
		mLtpAppView.setILoadFailureListener(this);
		mRecommendView.setLtpFolderSearch(this);
		mInputView.setOnEditorActionListener(onEditorActionListener);
		mInputView.addTextChangedListener(mTextWatcher);
		// The loading bar acts as the list's empty view, so it appears while the result list holds
		// nothing.
		mLtpAppView.setEmptyView(mLoadingBar);
	}

	private void getCacheHotApps() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cache read and parsing happen off the main thread. Only the view update is
				// posted back.
				final String data = mFolderAppHelper.getHotAppFromCache();
				final ArrayList<AppDetailInfo> list = mFolderAppHelper.parserFolderHotApp(data);
				if (mTitleList != null && list != null && list.size() > 0) {

					mTitleList.clear();
					mTitleList.addAll(list);
					Log.e("launcher_debug", "list ====== " + list.size());
					//从缓存中取到数据
					final List<AppDetailInfo> firstPage = mTitleList.subList(0, Math.min(10, mTitleList.size()));
					final ArrayList<MultipleContents> multipleList = getHotRecommendViews(firstPage);
					if (multipleList != null && multipleList.size() > 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateHotRecommendViews(firstPage, multipleList);
							}
						});
					}
				}
				/* 如果从servers取热词的话，前提是没有从缓存中取到热词  或者当前时间和缓存时间比较已经超过24小时 */
				if (list != null && list.size() > 0) {
					// A non-empty cache younger than 24 ends the thread here without any network
					// call. An empty or older cache falls through to the server request.
					if (CacheUtils.getTimeInterval(mFolderAppHelper.getSaveHotAppTime()) < 24L) {
						return;
					}
				}
				if (HttpUtil.isNetAvailable(LtpFolderSearch.this)) {
					// The request is started from the main thread. The listener replaces
					// mTitleList when data arrives.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mFolderAppHelper.setHotAppCompleteListener(mHotAppsCompleteListener);
							mFolderAppHelper.getHotApp();
						}
					});
					
				}else{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LtpFolderSearch.this, getResources().getString(R.string.folder_dispatch_notwork_unable), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 将解析过的数据转换为热词内容
	 */
	private ArrayList<MultipleContents> getHotRecommendViews(List<AppDetailInfo> infos) {
		ArrayList<MultipleContents> list = null;
		if (infos != null && infos.size() > 0) {
			
			int length = infos.size();
			list = new ArrayList<MultipleContents>(length);
			MultipleContents multipleContents = null;
			AppDetailInfo appInfo = null;
			for (int i = 0; i < length; i++) {
				 multipleContents = new MultipleTextView.MultipleContents();
				 appInfo = infos.get(i);
				 // Position i of the page maps to intentPkg[i]. The click listener uses this to
				 // open the right app.
				 intentPkg[i] = appInfo.getPackage_name();
				 multipleContents.text = infos.get(i).getTitle();
				 // Only the first word is shortened. A 12-character title becomes its first 8
				 // characters, while a 9-character title stays whole.
				 if (i == 0) {
					 String reName = infos.get(i).getTitle();
					 if (reName.length() >9) {
						 reName = reName.substring(0, 8);
					   }
					 multipleContents.text = reName;
				 }
				 list.add(multipleContents);
				
			}
		}
		return list;
	}
	
	private void updateHotRecommendViews(final List<AppDetailInfo> infos, ArrayList<MultipleContents> folderList) {
		XLog.e(XLog.getTag(), "updateHotRecommendViews--------");
		// Each tap opens AppDetailActivity with folder id 0 and the package stored for that
		// position in the current page.
		mRecommendView.setOnMultipleTVItemClickListener( new OnMultipleTVItemClickListener() {
			@Override
			public void onMultipleTVItemClick(View view,int position) {
				Intent intent = new Intent(LtpFolderSearch.this,AppDetailActivity.class);
				intent.putExtra(AppDetailActivity.FOLDER_ID, 0);
				intent.putExtra(AppDetailActivity.PKG_NAME, intentPkg[position]);
				startActivity(intent);
			}
		});
		// Old word views are removed before the new page is set, so words from two pages never
		// mix.
		mRecommendView.removeAllViews();
		mRecommendView.setFolderHotWords(folderList,infos,mHotWordIcon);
	}
	
	private void circulation(final int start, final int end) {
		// The panel is emptied at once. The new words appear only when the worker's posted update
		// runs.
		mRecommendView.removeAllViews();
		Log.e("launcher_debug", "titleList =============== " + mTitleList.size());
		// The page is copied here, on the main thread, so clearing mTitleList meanwhile does not
		// disturb the worker.
		final List<AppDetailInfo> infos = new ArrayList<AppDetailInfo>(mTitleList.subList(start,end));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// intentPkg is refilled here on the worker thread, before the click listener is
				// replaced on the main thread.
				final ArrayList<MultipleContents> multipleList = getHotRecommendViews(infos);
				if (multipleList != null && multipleList.size() > 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							updateHotRecommendViews(infos, multipleList);
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Toggles between two pages: 0 means the first ten are shown, 1 means entries 10 to 20 are
	 * shown. With 20 entries, one refresh shows 10..20 and the next goes back to 0..10; with ten
	 * or fewer there is no second page.
	 */
	int page =0;
	public void reflushHotWord() {
		if (page == 0 && mTitleList.size() > 10) {
			circulation(10, Math.min(20, mTitleList.size()));
			page++;
		} else if (page == 1) {
			page = 0;
			circulation(0, Math.min(10, mTitleList.size()));
		}
	}
	
	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ltp_search_back:
			finish();
			// The keyboard is hidden from the window of whatever view currently has focus, after
			// finish() has been called.
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			break;
		case R.id.ltp_search_icon:
			// successLoad blocks repeated taps while a search is running; it is cleared before
			// search(), so a failure reported inside search() sets it back to true.
			if (successLoad) {
				mLtpAppView.setVisibility(View.GONE);
				successLoad = false;
				search(mInputView.getText().toString());
			}
			break;
		case R.id.hot_word_reflush:
			LogPrinter.e("launcher_debug", "onClick ==============");
			reflushHotWord();
			// The page switch happens first. The animation replays only when sOnclick was set.
			if (sOnclick) {
				sOnclick = false;
				mRecommendView.startHotwordAnima(mReflushView);
				mRecommendView.requestLayout();
			}
			break;
		}

	}
	/**
	 * 从servers获取热词
	 */
	private FolderAppHelper.HotAppsCompleteListener mHotAppsCompleteListener = new FolderAppHelper.HotAppsCompleteListener() {
		@Override
		public void onHotAppComplete(ArrayList<AppDetailInfo> data) {
			// Server data replaces the whole list, and page 0 is shown. Unlike the cache path, the
			// views are updated directly rather than through mHandler.
			if (mTitleList != null && data != null) {
				mTitleList.clear();
				mTitleList.addAll(data);
				Log.e("launcher_debug", "list ====== " + data.size());
				List<AppDetailInfo> firstPage = mTitleList.subList(0, Math.min(10, mTitleList.size()));
				ArrayList<MultipleContents> multipleList = getHotRecommendViews(firstPage);
				updateHotRecommendViews(firstPage, multipleList);
			}
		}
	};
	
	private void search(String key){
		// Empty input leaves the UI unchanged, so neither the hot words nor the results are
		// touched.
		if (TextUtils.isEmpty(key)) {
			XLog.e(XLog.getTag(), "search key is null");
			return;
		}
		// Switches to result mode before the network check, so the failure panel that loadFailure
		// shows replaces the hot words as well.
		ltpAppsStateToVisible(true);
		if (HttpUtil.isNetAvailable(LtpFolderSearch.this)) {
			mLtpAppView.clearList();
			mLoadingBar.setVisibility(View.VISIBLE);
			// All spaces are removed after the special-character pass. For example, "my app"
			// becomes "myapp".
			String searchKey = StringUtils.containsSpecialString(key, false).replaceAll(" ", "");
			// A new helper is created for each search. It reports both kinds of dispatch result
			// straight to the list view, which then calls back into this Activity.
			FolderAppHelper helper = new FolderAppHelper(searchKey,LtpFolderSearch.this);
			helper.setOnUCAppDispatchCompleteListener(mLtpAppView);
			helper.setOnGpAppDispatchCompleteListener(mLtpAppView);
			mLtpAppView.setFolderAppHelper(helper);
			helper.getFolderSearchData();
		}else{
			//无网络时显示提示
			loadFailure(getResources().getString(com.android.theme.R.string.no_net));
			
		}
		
	}
	/**
	 * true shows results and hides the hot words and failure panel. false shows the hot words but
	 * leaves the failure panel as it is, so afterTextChanged hides it itself.
	 */
	public void ltpAppsStateToVisible(boolean state){
		if (state) {
			mLtpAppView.setVisibility(View.VISIBLE);
			mRecommendView.setVisibility(View.GONE);
			mHotWordsContainer.setVisibility(View.GONE);
			mNotNetView.setVisibility(View.GONE);
		}else{
			mLtpAppView.setVisibility(View.GONE);
			mRecommendView.setVisibility(View.VISIBLE);
			mHotWordsContainer.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows only the failure panel with the given message, stops the loading bar, and allows
	 * another search tap.
	 */
	public void loadFailure(String message){
		successLoad = true;
		mLtpAppView.setVisibility(View.GONE);
		mRecommendView.setVisibility(View.GONE);
		mHotWordsContainer.setVisibility(View.GONE);
		mNotNetView.setVisibility(View.VISIBLE);
		mHotWordsContainer.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mLoadFailure.setText(message);
	}
	/**
	 * Shows the result list, stops the loading bar, and allows another search tap.
	 */
	public void loadSucess(){
		successLoad = true;
		mLtpAppView.setVisibility(View.VISIBLE);
		mRecommendView.setVisibility(View.GONE);
		mHotWordsContainer.setVisibility(View.GONE);
		mNotNetView.setVisibility(View.GONE);
		mHotWordsContainer.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
	}
	
	/**
	 * Starts a search when the IME search action is triggered.
	 */
	private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Unlike the icon tap, this path ignores successLoad, so the keyboard action can start
			// a search while one is pending.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				search(mInputView.getText().toString());
			}
			// Returning false lets the editor's default handling of the action go on.
			return false;
		}
	};
	
	/*
	 * Shows the hot words again when the input is cleared
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the input returns to the hot words and drops old results.
			if(StringUtils.isEmpty(mInputView.getText().toString())){
				ltpAppsStateToVisible(false);
				mNotNetView.setVisibility(View.GONE);
				mLtpAppView.clearList();
				// The list is cleared only when the panel has no word views. Any words already
				// shown keep their backing list for paging.
				if (mRecommendView.getChildCount() <= 0) {
					mTitleList.clear();
				}
				successLoad = false;
			}else {
				successLoad = true;
			}
		}
	}; 
	
	@Override
	protected void onDestroy() {
		if (mLtpAppView != null) {
			// The list view's download list is handled before the Activity is torn down.
			mLtpAppView.backDownLoadList();
		}
		super.onDestroy();
	}
	
	/**
	 * Used only as a target for post(). It handles no messages of its own.
	 */
	private class FolderSearchHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	@Override
	public void OnILoadFailureListener(String message) {
		loadFailure(message);
	}
	@Override
	public void OnILoadSucessListener() {
		loadSucess();
	}
	public static final String CAHCE_NAME = "folder_hot_words";

}
