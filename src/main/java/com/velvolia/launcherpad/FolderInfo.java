package com.velvolia.launcherpad;

import java.util.ArrayList;

/**
 * A folder: its title, its apps and the paging of the net apps dispatched into it.
 */
public class FolderInfo {

	public interface OnRefreshForbidStateChangedListener {
		void refreshForbidStateChanged(int forbidState);
	}

	public CharSequence title;
	public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();
	/** The folder's class on the app server, -1 when it has none. */
	public int classificationFolderId = -1;
	private int mTotal;
	private int mRequestStart;
	private final ArrayList<OnRefreshForbidStateChangedListener> mListeners = new ArrayList<OnRefreshForbidStateChangedListener>();

	public int getTotal() {
		return mTotal;
	}

	public void setTotal(int total) {
		mTotal = total;
	}

	public int getRequestStart() {
		return mRequestStart;
	}

	public void setReqeustStart(int start) {
		mRequestStart = start;
	}

	public void addOnRefreshForbidStateChangedListener(OnRefreshForbidStateChangedListener listener) {
		mListeners.add(listener);
	}

	public void notifyRefreshForbidStateChanged(int forbidState) {
		for (OnRefreshForbidStateChangedListener listener : mListeners) {
			listener.refreshForbidStateChanged(forbidState);
		}
	}
}
