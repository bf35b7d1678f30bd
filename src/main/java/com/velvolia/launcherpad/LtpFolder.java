/*
 * A linear folder view whose bind passes one FolderInfo to its folder group, to the scroll view's
 * folder layout and to the scroll view itself.
 */
package com.velvolia.launcherpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velvolia.launcherpad.radia.PullToRefreshScrollView;
import com.velvolia.launcherpad3.R;

/**
 * The open folder: its title bar above the scrolling panel of its apps.
 */
public class LtpFolder extends LinearLayout {

	public LtpFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bind(FolderInfo info) {
		// Children are found by id on every call, so bind works only after the layout has been
		// inflated.
		getLtpFolderGroup().setFolderInfo(info);
		PullToRefreshScrollView content = (PullToRefreshScrollView) findViewById(R.id.folder_content);
		content.getFolderLayout().bind(info);
		content.setFolderInfo(info, false);
	}

	public LtpFolderGroup getLtpFolderGroup() {
		return (LtpFolderGroup) findViewById(R.id.folder_group);
	}
}
