/*
 * Backs the app wall's list: each row shows a campaign's name and description, plus an icon loaded
 * through ImageDownloader. Icons go into the same ad cache folder and use the same hash-code
 * naming as the banner pictures.
 */
package com.velvolia.ad.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.theme.util.ImageDownloader;
import com.velvolia.ad.sdk.R;
import com.velvolia.ad.sdk.entity.CampaignEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用墙的格子: icon, name and description of each campaign.
 */
public class AdAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CampaignEntity> mList = new ArrayList<CampaignEntity>();

	public AdAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setAdvertiseGameData(List<CampaignEntity> list) {
		// The list is kept by reference, not copied, so later changes by the caller appear once
		// the adapter is notified again. LtpAdHelp already hands out copies.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and a reused row gets its icon, name and description set again, so no
		// earlier campaign's text stays behind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ad_search_game_item, parent, false);
		}
		CampaignEntity entity = mList.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.ad_game_icon);
		ImageDownloader.getInstance(mContext).loadBitmap(entity.getIconUrl(),
				mContext.getCacheDir() + "/ad/" + entity.getIconUrl().hashCode(), -1, -1, icon);
		((TextView) convertView.findViewById(R.id.ad_game_name)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.ad_game_description))
				.setText(entity.getDescription());
		return convertView;
	}
}
