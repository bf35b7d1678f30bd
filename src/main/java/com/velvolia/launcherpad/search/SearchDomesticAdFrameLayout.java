/*
 * Builds a search panel whose content depends on the device language. For Chinese it shows a
 * hot-word cloud with a refresh icon and a hot-sites grid. For any other language it shows
 * hot-site and hot-zone grids, a banner ad, a fixed app entry and an expandable zone detail panel.
 * The constructor registers with SearchHelper, creates the listeners, then builds one page and
 * hands it to a ViewPager. Helpers deliver hot sites, zones and words through callbacks, and the
 * results are stored in fields and drawn by runnables posted to mHandler.
 */
package com.velvolia.launcherpad.search;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.theme.util.ImageDownloader;
import com.android.theme.util.SystemUtility;
import com.velvolia.ad.sdk.LtpAdHelp;
import com.velvolia.ad.sdk.entity.CampaignEntity;
import com.velvolia.launcherpad.GridLayout;
import com.velvolia.launcherpad.Utilities;
import com.velvolia.launcherpad.advertisement.adapter.GridViewAdapter;
import com.velvolia.launcherpad.appdetail.ui.MultipleTextView;
import com.velvolia.launcherpad.classification.LtpOperationAsyn;
import com.velvolia.launcherpad.search.bean.Data;
import com.velvolia.launcherpad.search.bean.HotData;
import com.velvolia.launcherpad.search.bean.HotSizes;
import com.velvolia.launcherpad.search.bean.HotSizesZone;
import com.velvolia.launcherpad.search.http.HotSizesHelper;
import com.velvolia.launcherpad.search.http.HotSizesZoneHelper;
import com.velvolia.launcherpad.util.FileUtil;
import com.velvolia.launcherpad.util.StringUtils;
import com.velvolia.launcherpad.util.Tools;
import com.velvolia.launcherpad3.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SearchDomesticAdFrameLayout extends FrameLayout implements View.OnTouchListener, MultipleTextView.OnMultipleTVItemClickListener,
		SearchHelper.OnRequestHotWordFinishListener, GridLayout.OnHotSitesItemTouchListener, View.OnClickListener, HotSizesZoneHelper.OnHotSizesZonesRequestSeccuss,
		ViewPager.OnPageChangeListener {

	/**
	 * Downloaded icons are cached at this prefix plus the raw image URL, as the loadBitmap calls
	 * below build it.
	 */
	private static final String cache_dir = FileUtil.CACHE_DIR + "/search/";
	private ViewPager mViewPager;
	private List<View> mVpView;

	private GridLayout mHostSizesForegin;
	private GridLayout mHotZoneForegin;
	private GridLayout mHotAppsForegin;

	private ImageView mHostzoneClose;
	private GridView mSearchSizeZoneGridView;
	private GridViewAdapter mGridViewAdapter;
	private RelativeLayout mSearchmainexpansion;
	private TextView mHotsizesTile;
	private TextView mHotsizeZoneTitle;
	private TextView mSearchHotsiZezoneExpanseTitle;

	private List<HotwordEntity> hotWords;
	private List<MultipleTextView.MultipleContents> mHotWorldsMultiple;

	private GridLayout mHotSizenext;
	private TextView mRecommentTextView;

	private Button mSearchRepeat;

	private ImageView mSearch2048KGIcon;
	private List<CampaignEntity> mCampaignEntities = new ArrayList<CampaignEntity>();
	private RelativeLayout mSearchForeginShow;
	private RelativeLayout mSearchForeginsHotsize;
	private RelativeLayout mSearchChinaShow;
	private RelativeLayout mSearch2048KG;
	private RelativeLayout mSearchHtml5Show;
	private RelativeLayout mSearchHotappHtml5Show;
	private ScrollView mHotvab;
	private MultipleTextView multipleTextView;
	private ImageView mHotvabReferesh;
	private ScrollView mSearchMainForegin;
	private View hotSizesView;
	/**
	 * Last hot-sites result; null means never loaded, which together with HotSizesHelper.isUpdate
	 * makes both network checks request it again.
	 */
	private HotSizes mHotSize;
	private HotSizesZone mHotSizesZones;
	private RelativeLayout mHotsizes;
	private GridLayout mHotsizeGridLayout;
	private RelativeLayout mHotsizeAnimation;
	private CampaignEntity campaignEntity;
	private RelativeLayout mHotAppShow;
	private RelativeLayout mSearchhotappanimation;
	private RelativeLayout mLoadingView;
	private RelativeLayout tophotApp;
	private RelativeLayout tophotzone;
	private View mSearchNewWork_en;
	private View mSearchNetWorkError;
	/**
	 * Starts as "zh" but is overwritten with the locale language in initViewpagerView; later code
	 * compares it to choose which grid to fill and which refresh path to run.
	 */
	private String mCurrentlanguage = "zh";
	private OnClickListener mHotAppShowListener;
	private OnTouchListener mSearchRepeatListener;

	private List<MultipleTextView.MultipleContents> mHostWord = new ArrayList<MultipleTextView.MultipleContents>();
	private static final int FRESHLOADDING = 0x00;
	/**
	 * A Handler built without a Looper binds to the thread that constructs this view, so posted
	 * runnables and FRESHLOADDING run there even when a helper callback triggers them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case FRESHLOADDING:
					// Hiding needs both non-empty hot words and stored hot sites, so a message
					// sent when only one has arrived leaves the spinner up. mLoadingView is set
					// only by the Chinese page, so for other languages this does nothing.
					if (hotWords != null && hotWords.size() > 0 && mHotSize != null) {
						if (mLoadingView != null)
							mLoadingView.setVisibility(View.GONE);
					}
					break;

				default:
					break;
			}
		}
	};

	public SearchDomesticAdFrameLayout(Context context) {
		this(context, null);
	}

	public SearchDomesticAdFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public SearchDomesticAdFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		ImageDownloader.getInstance(mContext).setDefaultDrawable(com.velvolia.ad.sdk.R.drawable.file_2base);
		// Registering here means each finished hot-word request calls onRequestHotwordFinish,
		// which redraws the word cloud.
		SearchHelper.getInstance(getContext()).init();
		SearchHelper.getInstance(getContext()).addOnRequestHotWordFinishListener(this);
		// Must run before initview, because the page builders attach mSearchRepeatListener and
		// mHotAppShowListener, which would still be null otherwise.
		initlistener();
		initview();
		// ViewPager treats limits below 1 as 1; with the single page built here this has no
		// visible effect.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setOnPageChangeListener(this);
	}

	private void initlistener() {
		mHotAppShowListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				LtpOperationAsyn.getInstance(mContext).onClickEvent("mobivista_enter", "");
				LtpAdHelp.getInstances(getContext()).showWall(getContext());
			}
		};
		mSearchRepeatListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press this re-reads the hot words and toggles the word panel's visibility;
				// the returned list is dropped, so the word cloud itself is not rebuilt here.
				// Returning true consumes every touch on the button.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					changedFloatHotWord(true);
				}
				return true;
			}
		};
	}

	private void initViewpagerView() {
		mVpView = new ArrayList<View>();
		// Only the language code is compared, so every Chinese locale takes the first branch. Each
		// branch adds exactly one view, so the pager always has a single page.
		mCurrentlanguage = Locale.getDefault().getLanguage();
		if ("zh".equals(mCurrentlanguage)) {
			chinaSectionView();
		} else {
			foreginSectionView();
		}
	}

	/**
	 * 获取中文搜索的网络状态
	 */
	private void getNetWorkState(View view) {
		// Online, the error view is hidden and hot sites are fetched if none are stored or the
		// helper flags an update, with the recommend section hidden until the result is drawn.
		// Offline, the error view is shown, and its click runs this again.
		if (SystemUtility.isNetWorking(mContext)) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			if (mHotSize == null || HotSizesHelper.isUpdate) {
				if (mSearchhotappanimation != null)
					mSearchhotappanimation.setVisibility(View.GONE);
				getHotSizes();
			}
		} else {
			if (view != null) {
				view.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * 国外分页试图
	 */
	private void foreginSectionView() {
		getMobvistData(0);
		// 第二层
		initForeginSecondView();
		// 初始化第一层的
		mSearchMainForegin = (ScrollView) View
				.inflate(getContext(), R.layout.search_main_foregin, null);

		mHostSizesForegin = (GridLayout) mSearchMainForegin
				.findViewById(R.id.search_hotSizes_foregin);
		mHotZoneForegin = (GridLayout) mSearchMainForegin
				.findViewById(R.id.search_hotzone_foregin);
		mHotAppsForegin = (GridLayout) mSearchMainForegin
				.findViewById(R.id.search_hotApp_foregin);
		mHostzoneClose = (ImageView) mSearchMainForegin
				.findViewById(R.id.search_SizesZone_close);

		mSearchSizeZoneGridView = (GridView) mSearchMainForegin.findViewById(R.id.search_SizesZone_gridView);
		mSearchmainexpansion = (RelativeLayout) mSearchMainForegin.findViewById(R.id.search_sizesZone_Anination);
		mHotsizesTile = (TextView) mSearchMainForegin
				.findViewById(R.id.hotsizes_text);
		mHotsizeZoneTitle = (TextView) mSearchMainForegin
				.findViewById(R.id.hotzone);
		mSearchHotsiZezoneExpanseTitle = (TextView) mSearchMainForegin
				.findViewById(R.id.search_hotsizezoneTitle);
		mSearchForeginShow = (RelativeLayout) mSearchMainForegin
				.findViewById(R.id.search_foregin_show);
		mSearchForeginsHotsize = (RelativeLayout) mSearchMainForegin
				.findViewById(R.id.search_foregins_hotsize);
		tophotApp = (RelativeLayout) mSearchMainForegin
				.findViewById(R.id.top_hotApp);
		tophotzone = (RelativeLayout) mSearchMainForegin.findViewById(R.id.top_hotzone);
		mGridViewAdapter = new GridViewAdapter(getContext(), mSearchSizeZoneGridView);
		mSearchSizeZoneGridView.setAdapter(mGridViewAdapter);
		mHostzoneClose.setOnClickListener(this);

		mHostSizesForegin.setOnHotsSiteItemToucheEable(true);
		mHotZoneForegin.setOnHotsSiteItemToucheEable(true);
		// 2048KG
		mSearch2048KG = (RelativeLayout) mSearchMainForegin
				.findViewById(R.id.search_2048kg_Show);
		mSearch2048KGIcon = (ImageView) mSearchMainForegin
				.findViewById(R.id.search_2048kg_icon);
		mSearch2048KGIcon.setImageResource(R.drawable.icon_2048kg);
		mSearch2048KG.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LtpOperationAsyn.getInstance(getContext()).onClickEvent("2048_kg", "");
				// The target URI comes from the manifest meta-data key kgid2048 and is opened with
				// a plain VIEW intent.
				Uri uri = Uri.parse(Tools.getMetaDataString(getContext(), "kgid2048"));

				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(it);
			}
		});
		mHotAppShow = (RelativeLayout) mSearchMainForegin
				.findViewById(R.id.search_hotApp_Show);
		// The banner is loaded into the same container whose click opens the ad wall.
		LtpAdHelp.getInstances(getContext()).showBannerAd(getContext(), mHotAppShow);
		mHotAppShow.setOnClickListener(mHotAppShowListener);
		// 网络错误处理
		mSearchNewWork_en = mSearchMainForegin.findViewById(R.id.search_network_en);
		mSearchNewWork_en.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getNetWorkStateen(mSearchNewWork_en);
			}
		});
		// Runs once at build time, so data requests start as soon as the page exists.
		getNetWorkStateen(mSearchNewWork_en);
		mVpView.add(mSearchMainForegin);
	}

	/**
	 * Same pattern as getNetWorkState for the foreign page: each missing or stale data set is
	 * requested, and its section is hidden until the callback redraws it.
	 * onRequestHotSizesZonesSeccuss always leaves mHotSizesZones non-null, so after the first
	 * callback zones are requested again only while the helper's isUpdate flag is set.
	 */
	private void getNetWorkStateen(View searchNewWorken) {
		// 先判断 网路状态
		if (SystemUtility.isNetWorking(mContext)) {
			// sizezone hotapp
			if (mHotSizesZones == null || HotSizesZoneHelper.isUpdate) {
				if (tophotApp != null)
					tophotApp.setVisibility(View.GONE);
				getHotSizesZone();
			}
			if (mCampaignEntities == null) {
				getMobvistData(0);
			}
			if (mHotSize == null || HotSizesHelper.isUpdate) {
				if (mSearchForeginsHotsize != null)
					mSearchForeginsHotsize.setVisibility(View.GONE);
				getHotSizes();
			}
			if (searchNewWorken != null)
				searchNewWorken.setVisibility(View.GONE);
		} else {
			if (searchNewWorken != null)
				searchNewWorken.setVisibility(View.VISIBLE);
		}
	}

	private void getHotSizesZone() {
		// The listener is set before the request so that the success callback reaches this view.
		HotSizesZoneHelper.getInstances(getContext()).setOnHotSizesZoneRequestListener(this);
		HotSizesZoneHelper.getInstances(getContext()).getHotSizesZone();
	}

	/**
	 * 初始化中文的
	 */
	private void chinaSectionView() {

		// Runs before the views below exist, so its visibility changes are skipped by the null
		// checks and only the word list is built.
		mHotWorldsMultiple = changedFloatHotWord(true);

		mHotvab = (ScrollView) View
				.inflate(getContext(), R.layout.search_main_hotvab, null);
		mHotvabReferesh = (ImageView) mHotvab
				.findViewById(R.id.search_refresh_hot_word_en);
		// The refresh icon goes through this class's onTouch, which matches it by id.
		mHotvabReferesh.setOnTouchListener(this);
		mHotsizeAnimation=(RelativeLayout) mHotvab.findViewById(R.id.rl);

		mLoadingView = (RelativeLayout) mHotvab.findViewById(R.id.lodding);

		mSearchhotappanimation = (RelativeLayout) mHotvab.findViewById(R.id.search_hotappanimation);
		mRecommentTextView = (TextView) mHotvab.findViewById(R.id.tv_app_recomment);

		multipleTextView = (MultipleTextView) mHotvab.findViewById(R.id.hotrecommendview_cn);
		multipleTextView.setFixedHeight(true);
		multipleTextView.setOnMultipleTVItemClickListener(this);
		multipleTextView.setTextViews(mHotWorldsMultiple);
		mSearchRepeat = (Button) mHotvab.findViewById(R.id.search_repeat_Bt);
		mSearchRepeat.setOnTouchListener(mSearchRepeatListener);
		mSearchChinaShow = (RelativeLayout) mHotvab
				.findViewById(R.id.search_china_show);
		mHotsizeGridLayout = (GridLayout) mHotvab
				.findViewById(R.id.search_hotsizes);
		mHotsizeGridLayout.setOnHotsSiteItemToucheEable(true);

		mSearchNetWorkError = mHotvab.findViewById(R.id.search_neterror);
		mSearchNetWorkError.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重试
				getNetWorkState(mSearchNetWorkError);
			}
		});
		getNetWorkState(mSearchNetWorkError);

		mVpView.add(mHotvab);
	}

	/**
	 * 初始化副热词＋推荐图标性
	 */
	private void initForeginSecondView() {
		// The inflated layout is kept in mHotsizes but never added to mVpView, so it does not
		// appear as a pager page.
		mHotsizes = (RelativeLayout) View.inflate(getContext(),
				R.layout.search_main_hotsizes, null);
		mHotSizenext = (GridLayout) mHotsizes
				.findViewById(R.id.search_hotsizes_gl);
		mHotSizenext.setOnHotsSiteItemToucheEable(true);

	}

	private void initview() {
		// Pages must be built before the pager layout is inflated and the adapter is set, because
		// getCount reads mVpView.
		initViewpagerView();
		View.inflate(getContext(), R.layout.search_main_viewpager, this);
		mViewPager = (ViewPager) findViewById(R.id.search_main_vp);
		mViewPager.setAdapter(new MySearchMainAdapter());

	}

	public void startAnimation(View v, int time) {
		// Slides v in from 800 pixels to the left over 300 ms, starting after time milliseconds;
		// it is not held at the end.
		TranslateAnimation animation = new TranslateAnimation(-800f, 0f, 0f, 0f);
		animation.setDuration(300);
		animation.setFillAfter(false);
		animation.setStartOffset(time);
		v.startAnimation(animation);

	}

	private void getHotSizes() {
		// Each success stores the result, sends the loading check, then posts a clear and refill
		// of the grid for the current language with up to 10 entries.
		HotSizesHelper.getInstances(getContext()).getHotSits(new HotSizesHelper.OnHotSizesLoadSuccess() {
			@Override
			public void onSuccess(HotSizes hotSizes) {
				mHotSize = hotSizes;
				mHandler.sendEmptyMessage(FRESHLOADDING);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if ("zh".equals(mCurrentlanguage)) {
							mHotsizeGridLayout.removeAllViews();
							updateHotSizesView(mHotSize, mHotsizeGridLayout, 10);
						} else {
							mHostSizesForegin.removeAllViews();
							updateHotSizesView(mHotSize, mHostSizesForegin, 10);
						}
					}
				});
			}
		});
	}

	/**
	 * Draws at most maxCount entries when that is positive and smaller than the list. Otherwise
	 * it draws the whole list, capped by the break below. For example, maxCount 10 with 25
	 * entries draws 10, with 6 entries draws 6, and maxCount 0 draws at most 11.
	 */
	private void updateHotSizesView(final HotSizes hotSize, final GridLayout gridLayout,final int maxCount) {

		if (hotSize != null && hotSize.getData() != null) {
			// Drawing is posted again to mHandler, so it runs after the removeAllViews the caller
			// already posted.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					int linecount = hotSize.getData().size();
					if (maxCount > 0 && maxCount < hotSize.getData().size()) {
						linecount = maxCount;
					}
					if (mHotsizesTile != null) {
						mHotsizesTile.setText(hotSize.getType());
					}
					if(mRecommentTextView!=null){
						mRecommentTextView.setText(hotSize.getType());//推荐
					}
					for (int i = 0; i < linecount; i++) {
						Data data = hotSize.getData().get(i);
						// The field is overwritten on every pass; the click handler reads the Data
						// from the clicked view's tag, so every item keeps its own entry.
						hotSizesView = View.inflate(getContext(), R.layout.search_apprecommet_item, null);
						hotSizesView.setTag(data);
						hotSizesView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Data addData = (Data) v.getTag();
								MobclickAgent.onEvent(mContext, "hotsize_click");
								String name="";
								try {
									// Only the analytics label is encoded; the raw URL is what
									// gets opened or searched. If encoding fails, the label stays
									// empty.
									name = URLEncoder.encode(addData.getUrl(), "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								LtpOperationAsyn.getInstance(mContext).onClickEvent
										("hotsize_click",name);
								// Type "0" opens the URL in a browser; any other type sends it to
								// SearchActivity as both word and URL.
								if("0".equals(addData.getType())){
									openBrowser(addData.getUrl());
								}else{
									toSearch(addData.getUrl(), addData.getUrl(), false);
								}
							}
						});

						ImageView iconView = (ImageView) hotSizesView
								.findViewById(R.id.search_app_icon);
						// A default icon shows until the downloaded image replaces it.
						iconView.setImageDrawable(Utilities.getDispatchDefualtIcon(getContext()));

						TextView nameText = (TextView) hotSizesView
								.findViewById(R.id.search_hotSizes_text);
						nameText.setText(data.getName());

						// An empty color falls back to mid grey #606060; otherwise the server
						// string is parsed as the text color.
						nameText
								.setTextColor(TextUtils.isEmpty(data.getColor()) ?
										Color.parseColor("#606060") :
										Color.parseColor(data.getColor()));
						String url = data.getImg();

						ImageDownloader.getInstance(mContext).loadBitmap(url, cache_dir + url, -1, -1, iconView);

						gridLayout.addView(hotSizesView);
						// With a positive maxCount of 10 or less this never triggers; it only
						// caps a full list.
						if(i>=10){
							break;
						}




					}
					// Once items exist, the placeholder sections are hidden and the filled ones
					// shown; the null checks let the same code serve both pages, since each page
					// sets only its own views.
					if(mSearchChinaShow!=null){
						mSearchChinaShow.setVisibility(View.GONE);
					}
					if(mSearchhotappanimation!=null)
						mSearchhotappanimation.setVisibility(View.VISIBLE);
					if(mSearchForeginShow!=null){
						mSearchForeginShow.setVisibility(View.GONE);
					}
					if(mSearchForeginsHotsize!=null){
						mSearchForeginsHotsize.setVisibility(View.VISIBLE);
					}
					if(mSearchHotappHtml5Show!=null)
					mSearchHotappHtml5Show.setVisibility(View.VISIBLE);
				}
			});

		}
	}


	private List<MultipleTextView.MultipleContents> buildData(List<HotwordEntity> hotWord) {
		List<MultipleTextView.MultipleContents> list = new ArrayList<>();
		// Each word gets one of four colors at random, so colors change on every rebuild; word
		// order is kept, which lets a click position index hotWords directly.
		int[] backgroundColor = new int[]{Color.YELLOW, Color.GREEN, Color.BLUE, Color.RED};
		Random random = new Random();
		for (int i = 0; i < hotWord.size(); i++) {
			MultipleTextView.MultipleContents multipleContents = new MultipleTextView.MultipleContents();
			multipleContents.backGroundColor = backgroundColor[random.nextInt(backgroundColor.length)];// 此处随机一个背景颜色~
			multipleContents.text = hotWord.get(i).getHotWord();
			list.add(multipleContents);
		}
		return list;
	}

	public List<MultipleTextView.MultipleContents> changedFloatHotWord(boolean init) {
		// 切换热词~
		//得到热词
		hotWords = SearchHelper.getInstance(mContext).getHotWords();
		List<MultipleTextView.MultipleContents> list = null;
		if (hotWords != null && hotWords.size() > 0) {
			if(mSearchChinaShow!=null)
				mSearchChinaShow.setVisibility(View.GONE);
			if(mHotsizeAnimation!=null)
			mHotsizeAnimation.setVisibility(View.VISIBLE);
			list = buildData(hotWords);

		}else {
			if(mHotsizeAnimation!=null)
				mHotsizeAnimation.setVisibility(View.GONE);
		}
		return list;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the refresh icon is handled, and only on ACTION_DOWN, where it spins and reloads
		// the words; returning true consumes every touch on views using this listener.
		int id = v.getId();
		switch (id) {
			case R.id.search_refresh_hot_word_en:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRotateAnimation(mHotvabReferesh);
					refreshHotVab();
				}
				break;
		}
		return true;
	}

	/**
	 * 刷新热推荐词
	 */
	public void refreshHotVab() {
		// Posted so the rebuild runs on the handler's thread even when the hot-word callback
		// triggers it.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mHotWorldsMultiple = changedFloatHotWord(true);
				// checked once the words are read again
				mHandler.sendEmptyMessage(FRESHLOADDING);
				if (multipleTextView != null) {
					multipleTextView.removeAllViews();
					multipleTextView.setTextViews(mHotWorldsMultiple);
				}
			}
		});
	}

	@Override
	public void onMultipleTVItemClick(View item, int position) {
		// position maps straight into hotWords because buildData keeps order; hotWords is whatever
		// the last changedFloatHotWord call read.
		HotwordEntity hotwordEntity = hotWords.get(position);
		if (hotwordEntity != null) {
			LtpOperationAsyn.getInstance(getContext()).onClickEvent
					("search_hot", "");
			toSearch(hotwordEntity.getHotWord(), hotwordEntity.getWebUrl(), true);
		}
	}

	/**
	 * Starts SearchActivity with the extras word (only when non-null, after removeDiagonal), url,
	 * and engine, which is true only for hot-word clicks. Hot-site touches pass a null word, so
	 * only the URL is sent.
	 */
	private void toSearch(String hotWord, String webUrl, boolean isHotWord) {
		if (hotWord != null) {
			hotWord = StringUtils.removeDiagonal(hotWord);
		}

		Intent intent = new Intent(getContext(), SearchActivity.class);
		if (hotWord != null) {
			intent.putExtra("word", hotWord);
		}
		intent.putExtra("url", webUrl);
		intent.putExtra("engine", isHotWord);
		getContext().startActivity(intent);
	}

	@Override
	public void onRequestHotwordFinish() {
		refreshHotVab();
	}

	@Override
	public void onHotSitesItemTouch(View v, int postion) {
		// postion indexes the stored hot-sites list; the analytics event name is the entry's
		// URL-encoded code.
		if (mHotSize != null) {
			MobclickAgent.onEvent(mContext, "search_HotSites_cn");
			List<Data> list = mHotSize.getData();
			String name="";
			try {
				name = URLEncoder.encode(list.get(postion).getCode(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LtpOperationAsyn.getInstance(mContext).onClickEvent
					(name, "");
			toSearch(null, list.get(postion).getUrl(), false);
		}
	}

	public void openBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		getContext().startActivity(intent);
	}

	/**
	 * 更新热点数据
	 *
	 * @param hotSizesZone
	 * @param gridLayout
	 */
	public void updateHotZonesView(final HotSizesZone hotSizesZone, final GridLayout gridLayout, int maxCount) {
		// Unlike updateHotSizesView, this draws on the caller's thread without posting and has no
		// extra cap: maxCount 5 with 8 zones draws 5, with 3 zones draws 3, and maxCount 0 draws
		// all.
		if (hotSizesZone != null && hotSizesZone.getData() != null) {
			int lineCount = hotSizesZone.getData().size();
			if (maxCount > 0 && maxCount < hotSizesZone.getData().size()) {
				lineCount = maxCount;
			}
			if (mHotsizeZoneTitle != null) {
				// An empty type falls back to the search_siteszone string.
				mHotsizeZoneTitle.setText(TextUtils.isEmpty(hotSizesZone.getType()) ?
						getResources().getString(R.string.search_siteszone) : hotSizesZone.getType());
			}
			for (int i = 0; i < lineCount; i++) {
				// 颜色
				String color = hotSizesZone.getData().get(i).getColor();
				View hotSizesView = View.inflate(getContext(), R.layout.search_apprecommet_item, null);
				ImageView iconView = (ImageView) hotSizesView
						.findViewById(R.id.search_app_icon);
				TextView nameText = (TextView) hotSizesView
						.findViewById(R.id.search_hotSizes_text);
				// The tag holds the zone entry, which the click handler casts to HotData to fill
				// the expansion grid.
				hotSizesView.setTag(hotSizesZone.getData().get(i));
				hotSizesView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks do nothing until a non-empty zone list is stored; otherwise the
						// zone's data goes to the adapter, its name to the panel title, and the
						// panel expands.
						if (mHotSizesZones != null && mHotSizesZones.getData().size() > 0) {
							MobclickAgent.onEvent(mContext, "search_sitesZone");
							HotData hotData = (HotData) v.getTag();
							mGridViewAdapter.setData(hotData);
							String name = "";
							try {
								name = URLEncoder.encode(hotData.getData().getName(), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							LtpOperationAsyn.getInstance(mContext).onClickEvent
									(name, "");
							mSearchHotsiZezoneExpanseTitle.setText(hotData.getData().getName());
							startAnimation(mSearchmainexpansion, true);
						}
					}
				});
				nameText.setText(hotSizesZone.getData().get(i).getName());
				nameText
						.setTextColor(TextUtils.isEmpty(color) ?
								Color.parseColor("#606060") :
								Color.parseColor(color));
				String url = hotSizesZone.getData().get(i).getImg();
				ImageDownloader.getInstance(getContext()).loadBitmap(url, cache_dir + url, -1, -1, iconView);
				gridLayout.addView(hotSizesView);

			}
			if (mSearchForeginShow != null) {
				mSearchForeginShow.setVisibility(View.GONE);
			}
			if (tophotApp != null)
				tophotApp.setVisibility(View.VISIBLE);
			if (mHotAppShow != null)
				mHotAppShow.setVisibility(View.VISIBLE);
			if (mSearchHtml5Show != null)
				mSearchHtml5Show.setVisibility(View.VISIBLE);
			if (mSearch2048KG != null)
				mSearch2048KG.setVisibility(View.VISIBLE);

			if (tophotzone != null)
				tophotzone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Animates the view's layout height between 0 and the measured height of the foreign page over
	 * 200 ms, after first making it visible. Collapsing leaves it visible at height 0. It relies
	 * on mSearchMainForegin, which only the foreign page creates.
	 */
	public void startAnimation(final View view, boolean isEnlarge) {
		view.setVisibility(View.VISIBLE);
		ValueAnimator valueAnimator = null;
		if (isEnlarge) {
			valueAnimator = ValueAnimator.ofInt(0, mSearchMainForegin.getMeasuredHeight());
		} else {
			valueAnimator = ValueAnimator.ofInt(mSearchMainForegin.getMeasuredHeight(), 0);
		}
		valueAnimator.setDuration(200);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int h = (int) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = h;
				view.setLayoutParams(layoutParams);
			}
		});
		valueAnimator.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// Only the expansion panel's close icon is handled; it collapses the panel.
			case R.id.search_SizesZone_close:
				startAnimation(mSearchmainexpansion, false);
				break;
		}
	}

	@Override
	public void onRequestHotSizesZonesSeccuss(final HotSizesZone hotSizesZone) {
		// An empty object is stored before the null check, so after any callback mHotSizesZones is
		// non-null. A non-null result replaces it and is redrawn with at most 5 zones.
		mHotSizesZones = new HotSizesZone();
		if (hotSizesZone != null) {
			mHotSizesZones = hotSizesZone;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mHotZoneForegin != null) {
						mHotZoneForegin.removeAllViews();
						updateHotZonesView(mHotSizesZones, mHotZoneForegin, 5);
						mHandler.sendEmptyMessage(FRESHLOADDING);
					}
				}
			});
		}

	}

	@Override
	public void onRequestHotSizesZonesFailue(int errorCode) {

	}

	/**
	 * Serves the prebuilt views in mVpView; each view object is its own page key, and destroyItem
	 * detaches that same view so it can be re-added intact.
	 */
	class MySearchMainAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mVpView.size();
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(mVpView.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mVpView.get(position);
			container.addView(v);
			return v;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first closes an open expansion panel and consumes the key; only otherwise
				// does the default handling run.
				if (mSearchmainexpansion != null && mSearchmainexpansion.getVisibility() == View.VISIBLE) {
					mSearchmainexpansion.setVisibility(View.GONE);
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
				break;

			default:
				handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	private void getMobvistData(int requestFlag) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Any change in pager scroll state closes the panel; the view is hidden right away, so the
		// collapse animation is not seen.
		if (mSearchmainexpansion != null && mSearchmainexpansion.getVisibility() == View.VISIBLE) {
			startAnimation(mSearchmainexpansion, false);
			mSearchmainexpansion.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	public void startRotateAnimation(View view) {

		// Three full turns around the view's center in 200 ms, not kept after the end.
		RotateAnimation rotateAnimation = new RotateAnimation(0,
				360 * 3,
				Animation.RELATIVE_TO_SELF,
				0.5f,
				Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setFillAfter(false);
		rotateAnimation.setDuration(200);
		view.startAnimation(rotateAnimation);
		rotateAnimation.start();
	}

	public void refreshNetworData() {
			// Re-runs the language-specific refresh: Chinese reloads hot words and rechecks the
			// network; other languages reload the banner when campaigns are held and rerun the
			// foreign network check.
			if (mCurrentlanguage != null && "zh".equals(mCurrentlanguage)) {
				refreshHotVab();
				getNetWorkState(mSearchNetWorkError);
			} else {
				if (mCampaignEntities != null && mCampaignEntities.size() > 0) {
					LtpAdHelp.getInstances(getContext()).showBannerAd(getContext(), mHotAppShow);
				}
				getNetWorkStateen(mSearchNewWork_en);
			}



		if (mCampaignEntities == null) {
			LtpAdHelp.getInstances(getContext()).showBannerAd(getContext(), mHotAppShow);

		}
		if (campaignEntity == null) {
			getMobvistData(0);
		}

	}
	/**
	 * Returns the banner container, which only the foreign page creates, so it is null in the
	 * Chinese layout.
	 */
	public RelativeLayout getHotAppShow(){
		return mHotAppShow;
	}
}
