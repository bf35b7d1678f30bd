/*
 * Builds its layout in code: a FrameLayout holding a result list and a WebView, with one of them
 * hidden. In engine mode it takes the query proxy named "Google" from QueryFactory, registers
 * itself and starts the query with "word". Results arrive one by one through onQueryResult, and a
 * tap swaps the list for the WebView showing that result's url. onDestroy detaches the listener,
 * so results arriving later do not reach a finished activity.
 */
package com.velvolia.launcherpad.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.velvolia.launcherpad.webquery.OnQueryResultListener;
import com.velvolia.launcherpad.webquery.QueryFactory;
import com.velvolia.launcherpad.webquery.QueryProxy;
import com.velvolia.launcherpad.webquery.QueryResult;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * With "engine" the "word" is searched through the web query engine and its results listed, a
 * tap showing the result's page; otherwise the page at "url" is shown.
 */
public class SearchActivity extends Activity implements OnQueryResultListener, AdapterView.OnItemClickListener {

	private ListView mResultList;
	private WebView mWebView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * A row's position indexes the same result here, because onQueryResult appends to this list
	 * and to the adapter together.
	 */
	private List<QueryResult> mResults = new ArrayList<QueryResult>();
	private QueryProxy mQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		mResultList = new ListView(this);
		mWebView = new WebView(this);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing the
		// links to another app.
		mWebView.setWebViewClient(new WebViewClient());
		root.addView(mResultList);
		root.addView(mWebView);
		setContentView(root);

		Intent intent = getIntent();
		if (intent.getBooleanExtra("engine", false)) {
			mWebView.setVisibility(View.GONE);
			mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
			mResultList.setAdapter(mAdapter);
			mResultList.setOnItemClickListener(this);
			mQuery = QueryFactory.getInstance("Google");
			mQuery.setOnQueryResultListener(this);
			mQuery.queryStart(intent.getStringExtra("word"));
		} else {
			mResultList.setVisibility(View.GONE);
			mWebView.loadUrl(intent.getStringExtra("url"));
		}
	}

	@Override
	public void onQueryResult(String query, QueryResult result) {
		mResults.add(result);
		mAdapter.add(result.getResultTitle());
	}

	@Override
	public void onQueryError(String query, int error) {
		// Every error code gives the same toast; results already listed stay.
		Toast.makeText(this, R.string.search_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mResultList.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(mResults.get(position).getResultUrl());
	}

	@Override
	protected void onDestroy() {
		if (mQuery != null) {
			mQuery.setOnQueryResultListener(null);
		}
		super.onDestroy();
	}
}
