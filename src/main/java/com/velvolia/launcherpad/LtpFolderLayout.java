/*
 * Fills a grid with one inflated cell per ShortcutInfo of a FolderInfo, showing its icon and
 * title, and starts the shortcut's intent when a cell is tapped. bind also registers the view with
 * IconControlUtil. When the bound folder is the one that changed, onIconChanged redraws every
 * cell's icon from the ShortcutInfo in its tag.
 */
package com.velvolia.launcherpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvolia.launcherpad.theme.IconControlUtil;
import com.velvolia.launcherpad3.R;

/**
 * The app cells of an open folder, four to a row. Each cell is tagged with its ShortcutInfo and a
 * tap starts the app.
 */
public class LtpFolderLayout extends GridLayout implements View.OnClickListener,
		IconControlUtil.OnIconChangedListener {
	private FolderInfo mFolderInfo;

	public LtpFolderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bind(FolderInfo info) {
		mFolderInfo = info;
		// Rebinding drops all old cells first, so the grid holds exactly the cells of
		// info.contents, in that order.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (ShortcutInfo shortcut : info.contents) {
			View cell = inflater.inflate(R.layout.folder_app_item, this, false);
			((ImageView) cell.findViewById(R.id.netapp_icon)).setImageBitmap(shortcut.mIcon);
			((TextView) cell.findViewById(R.id.folder_app_title)).setText(shortcut.title);
			cell.setTag(shortcut);
			cell.setOnClickListener(this);
			addView(cell);
		}
		IconControlUtil.getInstance().addOnIconChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tag set in bind is the source of the intent, so a cell always starts the shortcut it
		// shows.
		getContext().startActivity(((ShortcutInfo) v.getTag()).intent);
	}

	@Override
	public void onIconChanged(FolderInfo info) {
		// Compared by identity: a change on another FolderInfo, or one that comes before bind, is
		// ignored.
		if (info != mFolderInfo) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			((ImageView) cell.findViewById(R.id.netapp_icon))
					.setImageBitmap(((ShortcutInfo) cell.getTag()).mIcon);
		}
	}

	public ViewGroup getMainMenuContainers() {
		return this;
	}

	public FolderInfo getFolderInfo() {
		return mFolderInfo;
	}

	public void enableHardwareLayers(boolean enable) {
		// True renders the grid through a hardware layer; false drops the layer.
		setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
	}
}
