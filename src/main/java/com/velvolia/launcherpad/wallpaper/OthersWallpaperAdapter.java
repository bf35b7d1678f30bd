/*
 * Feeds the preview scroller bar one icon-and-label cell per resolved activity in the given list,
 * and builds the launch intent for a chosen entry. Icons load on first bind and are cached on each
 * entry.
 */
package com.velvolia.launcherpad.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvolia.launcherpad.PreviewScrollerBar;
import com.velvolia.launcherpad3.R;

import java.util.List;

public class OthersWallpaperAdapter extends PreviewScrollerBar.PreviewAdapter {
	private final LayoutInflater mInflater;

	private final Intent mIntent;

	private List<DisplayResolveInfo> mList;

	private PackageManager pm;

	public OthersWallpaperAdapter(Context context, Intent intent, List<DisplayResolveInfo> rList) {
		// The copy has its component cleared so it serves as a base that intentForPosition
		// retargets for each entry.
		mIntent = new Intent(intent);
		mIntent.setComponent(null);
		mList = rList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pm = context.getPackageManager();
	}

	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	private void bindView(View view, DisplayResolveInfo info) {
		ImageView iv = (ImageView) view.findViewById(R.id.w_icon);
		TextView tv = (TextView) view.findViewById(R.id.w_lable);
		// The icon is loaded only on first bind and kept on the entry, so a later bind skips the
		// package manager.
		if (info.displayIcon == null) {
			info.displayIcon = info.ri.loadIcon(pm);
		}
		iv.setImageDrawable(info.displayIcon);
		tv.setText(info.displayLabel);
		tv.setTextColor(Color.WHITE);
	}

	public ResolveInfo resolveInfoForPosition(int position) {
		return mList == null ? null : mList.get(position).ri;
	}

	/**
	 * Starts from the entry's own origIntent if it has one, else from the base copy, adds the
	 * forward-result and previous-is-top flags, then targets that entry's activity by package and
	 * class name.
	 */
	public Intent intentForPosition(int position) {
		if (mList == null) {
			return null;
		}

		DisplayResolveInfo dri = mList.get(position);

		Intent intent = new Intent(dri.origIntent != null ? dri.origIntent : mIntent);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		ActivityInfo ai = dri.ri.activityInfo;
		intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
		return intent;
	}

	public View getView(View convertView, int position, int state) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.others_wallpaper_choose, null);
		}
		bindView(convertView, mList.get(position));
		return convertView;
	}
}
