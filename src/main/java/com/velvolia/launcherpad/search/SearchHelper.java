package com.velvolia.launcherpad.search;

import android.content.Context;

import com.velvolia.ad.sdk.util.XLog;
import com.velvolia.launcherpad.search.http.HotSizesHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the hot words of the search server for the current language.
 */
public class SearchHelper {

	private static final String HOT_WORDS_URL = "http://search.example/hotwords?lang=";

	private static SearchHelper sInstance;

	private volatile List<HotwordEntity> mHotWords;
	// Held weakly, so a page whose screen is gone is not kept by this singleton.
	private List<WeakReference<OnRequestHotWordFinishListener>> mListeners = new CopyOnWriteArrayList<WeakReference<OnRequestHotWordFinishListener>>();

	public interface OnRequestHotWordFinishListener {
		void onRequestHotwordFinish();
	}

	public static synchronized SearchHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SearchHelper();
		}
		return sInstance;
	}

	/**
	 * Asks the server for the hot words on a worker thread. The listeners are told when the
	 * request finishes, also when it failed; the words of an earlier request then stay.
	 */
	public void init() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONArray array = new JSONObject(HotSizesHelper.request(HOT_WORDS_URL
							+ Locale.getDefault().getLanguage())).getJSONArray("data");
					List<HotwordEntity> hotWords = new ArrayList<HotwordEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject word = array.getJSONObject(i);
						hotWords.add(new HotwordEntity(word.getString("word"), word.getString("url")));
					}
					mHotWords = hotWords;
				} catch (Exception e) {
					XLog.e(XLog.getTag(), "hot words request failed: " + e);
				}
				for (WeakReference<OnRequestHotWordFinishListener> reference : mListeners) {
					OnRequestHotWordFinishListener listener = reference.get();
					if (listener != null) {
						listener.onRequestHotwordFinish();
					} else {
						mListeners.remove(reference);
					}
				}
			}
		}.start();
	}

	public List<HotwordEntity> getHotWords() {
		return mHotWords;
	}

	public void addOnRequestHotWordFinishListener(OnRequestHotWordFinishListener listener) {
		mListeners.add(new WeakReference<OnRequestHotWordFinishListener>(listener));
	}
}
