/*
 * A process-wide registry of icon listeners: views register once, and each notifyIconChanged call
 * passes the changed folder to every listener still registered.
 */
package com.velvolia.launcherpad.theme;

import com.velvolia.launcherpad.FolderInfo;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells the views that show a folder's apps that their icons changed.
 */
public class IconControlUtil {

	public interface OnIconChangedListener {
		void onIconChanged(FolderInfo info);
	}

	private static IconControlUtil sInstance;
	/**
	 * The listeners are keys of a WeakHashMap, so a listener nothing else references drops out of
	 * the set by itself.
	 */
	private final Set<OnIconChangedListener> mListeners = Collections
			.newSetFromMap(new WeakHashMap<OnIconChangedListener, Boolean>());

	public static synchronized IconControlUtil getInstance() {
		if (sInstance == null) {
			sInstance = new IconControlUtil();
		}
		return sInstance;
	}

	public void addOnIconChangedListener(OnIconChangedListener listener) {
		mListeners.add(listener);
	}

	/** Called on the main thread. */
	public void notifyIconChanged(FolderInfo info) {
		for (OnIconChangedListener listener : mListeners) {
			listener.onIconChanged(info);
		}
	}
}
