/*
 * Exercises LtpFolderSearch against a local MarketServer that is started before each test and
 * stopped after it. The tests cover hot-word chips (from the server, then from the
 * shared-preferences cache), paging them with refresh, a chip opening AppDetailActivity and its
 * market link, and searches started by intent extra, search icon or keyboard action. They also
 * cover the no-match and no-network failure panels. Results come back asynchronously, so the
 * helpers poll the views with waitFor, which runs main-looper work between checks.
 */
package com.velvolia.launcherpad.appdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvolia.launcherpad.appdetail.bean.LtpFolderSearchBean;
import com.velvolia.launcherpad3.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LtpFolderSearchTest {
	/**
	 * The ten hot words the server's first page yields, in order; startWithHotWords and the
	 * refresh test wait for exactly this list.
	 */
	private static final List<String> FIRST_PAGE = Arrays.asList("Calculat", "Quick Notes", "Weather", "Camera",
			"Music Box", "City Maps", "Mail", "Chess", "Notepad Classic", "Radio");
	private MarketServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = new MarketServer();
		mServer.start();
	}

	@After
	public void tearDown() {
		// Guards tearDown when setUp failed before the server was assigned.
		if (mServer != null) {
			mServer.stop();
		}
	}

	/**
	 * Polls every 20 ms for at most 10 s, idling the main looper before each check so results
	 * posted from background threads are delivered. The condition is tried before the deadline
	 * test, so one that becomes true in the last round still passes.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Texts of the TextView children of the hot-word container in child order; children of other
	 * types are skipped.
	 */
	private static List<String> chips(LtpFolderSearch activity) {
		View view = activity.findViewById(R.id.hotrecommendview);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			if (child instanceof TextView) {
				texts.add(((TextView) child).getText().toString());
			}
		}
		return texts;
	}

	private static LtpFolderSearch startWithHotWords() throws Exception {
		final LtpFolderSearch activity = Robolectric.buildActivity(LtpFolderSearch.class).setup().get();
		waitFor(() -> chips(activity).equals(FIRST_PAGE));
		return activity;
	}

	/**
	 * Titles of the search list's adapter items in list order; every item must be an
	 * LtpFolderSearchBean.
	 */
	private static List<String> results(LtpFolderSearch activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.app_search_listview)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((LtpFolderSearchBean) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	/**
	 * Types the key, taps the search icon and waits until the list shows exactly the expected
	 * titles.
	 */
	private static void search(LtpFolderSearch activity, String key, List<String> expected) throws Exception {
		((EditText) activity.findViewById(R.id.ltp_search_edit)).setText(key);
		activity.findViewById(R.id.ltp_search_icon).performClick();
		waitFor(() -> results(activity).equals(expected));
	}

	@Test
	public void hotWordsComeFromTheServerThenFromTheCache() throws Exception {
		// The second activity must fill its chips from the cache written by the first, so the
		// server counts a single hot-app request.
		startWithHotWords();
		startWithHotWords();
		assertEquals(1, mServer.hotAppRequests);
	}

	@Test
	public void refreshPagesTheHotWordsAndAChipOpensItsApp() throws Exception {
		final LtpFolderSearch activity = startWithHotWords();
		View refresh = activity.findViewById(R.id.hot_word_reflush);
		// The next page holds only the four remaining words; a further refresh wraps back to the
		// first page.
		refresh.performClick();
		waitFor(() -> chips(activity).equals(Arrays.asList("Alarm Cl", "Translator", "Puzzle", "Flashlight")));
		refresh.performClick();
		waitFor(() -> chips(activity).equals(FIRST_PAGE));

		((ViewGroup) activity.findViewById(R.id.hotrecommendview)).getChildAt(1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.example.notes", intent.getStringExtra(AppDetailActivity.PKG_NAME));
		final AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
		assertEquals("Quick Notes", ((TextView) detail.findViewById(R.id.app_detail_title)).getText().toString());
		assertEquals("Jot down notes and lists.",
				((TextView) detail.findViewById(R.id.app_detail_description)).getText().toString());
		final ImageView icon = (ImageView) detail.findViewById(R.id.app_detail_icon);
		// The exact-class check rules out BitmapDrawable subclasses, so the wait ends only once
		// the icon holds a plain bitmap drawable.
		waitFor(() -> icon.getDrawable() != null && icon.getDrawable().getClass() == BitmapDrawable.class);
		// The market button starts a market details URI built from the package name.
		detail.findViewById(R.id.app_detail_market).performClick();
		assertEquals("market://details?id=com.example.notes",
				shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void aShortHotWordListShowsWholeAndHasNoSecondPage() throws Exception {
		// Builds three app objects with empty icon and description, adding a comma before every
		// entry but the first.
		StringBuilder apps = new StringBuilder();
		for (String title : new String[] {"Radio", "Chess", "Mail"}) {
			apps.append(apps.length() == 0 ? "" : ",").append("{\"package\":\"com.example.").append(title.toLowerCase())
					.append("\",\"title\":\"").append(title).append("\",\"icon\":\"\",\"description\":\"\"}");
		}
		// A fresh cache entry under "data" with the current "time" lets the activity show these
		// words without asking the server, so the request count stays 0.
		RuntimeEnvironment.getApplication().getSharedPreferences(LtpFolderSearch.CAHCE_NAME, Context.MODE_PRIVATE).edit()
				.putString("data", "{\"apps\":[" + apps + "]}").putLong("time", System.currentTimeMillis()).commit();
		final LtpFolderSearch activity = Robolectric.buildActivity(LtpFolderSearch.class).setup().get();
		waitFor(() -> chips(activity).equals(Arrays.asList("Radio", "Chess", "Mail")));
		activity.findViewById(R.id.hot_word_reflush).performClick();
		// The sleep and idle give any refresh work time to finish, so the unchanged chips show
		// that a list shorter than a page does not page.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Radio", "Chess", "Mail"), chips(activity));
		assertEquals(0, mServer.hotAppRequests);
	}

	@Test
	public void searchByExtraIconAndKeyboardListsTheMatchingApps() throws Exception {
		// The "search" extra starts a search for "note" as soon as the activity opens, with no
		// typing or tap.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LtpFolderSearch.class)
				.putExtra("search", "note");
		final LtpFolderSearch activity = Robolectric.buildActivity(LtpFolderSearch.class, intent).setup().get();
		waitFor(() -> results(activity).equals(Arrays.asList("Quick Notes", "Notepad Classic")));
		ListView list = (ListView) activity.findViewById(R.id.app_search_listview);
		// Row 0 is built straight from the adapter to read its install-state text.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Not installed",
				((TextView) row.findViewById(R.id.folder_search_item_state)).getText().toString());
		assertEquals(View.VISIBLE, list.getVisibility());

		search(activity, "maps", Arrays.asList("City Maps"));

		EditText edit = (EditText) activity.findViewById(R.id.ltp_search_edit);
		edit.setText("radio");
		// The keyboard's search action runs the same search as the icon.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> results(activity).equals(Arrays.asList("Radio")));
	}

	@Test
	public void noMatchShowsTheFailureAndClearingShowsTheHotWords() throws Exception {
		final LtpFolderSearch activity = startWithHotWords();
		((EditText) activity.findViewById(R.id.ltp_search_edit)).setText("zzz");
		activity.findViewById(R.id.ltp_search_icon).performClick();
		waitFor(() -> activity.findViewById(R.id.folder_search_load_failure).getVisibility() == View.VISIBLE);
		assertEquals("No matching apps",
				((TextView) activity.findViewById(R.id.folder_search_tip)).getText().toString());

		((EditText) activity.findViewById(R.id.ltp_search_edit)).setText("");
		assertEquals(View.GONE, activity.findViewById(R.id.folder_search_load_failure).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hot_word_container).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hotrecommendview).getVisibility());
		assertEquals(FIRST_PAGE, chips(activity));
	}

	@Test
	public void withNoNetworkTheMessageShowsAndTheIconWorksAgain() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so connectivity can be restored later; a null active
		// network reads as offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final LtpFolderSearch activity = Robolectric.buildActivity(LtpFolderSearch.class).setup().get();
		waitFor(() -> "Network unavailable".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) activity.findViewById(R.id.ltp_search_edit)).setText("note");
		// Offline, the icon shows the failure panel synchronously, with no wait.
		activity.findViewById(R.id.ltp_search_icon).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.folder_search_load_failure).getVisibility());
		assertEquals("No network connection",
				((TextView) activity.findViewById(R.id.folder_search_tip)).getText().toString());

		// Once online again, the same tap searches the "note" still in the field.
		shadowOf(cm).setActiveNetworkInfo(online);
		activity.findViewById(R.id.ltp_search_icon).performClick();
		waitFor(() -> results(activity).equals(Arrays.asList("Quick Notes", "Notepad Classic")));
	}
}
