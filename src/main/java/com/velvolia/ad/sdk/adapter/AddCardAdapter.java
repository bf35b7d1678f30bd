/*
 * Binds a list of CardEntity records to rows that hold an icon, a name and a checkbox which
 * toggles each card's added state. getView reuses rows through ViewHolder tags and fills them from
 * the current list. A checkbox click writes the new state back into the entity and reports it to
 * the OnAddCardListener. notifyAddCardAdapter swaps in a new list and redraws.
 */
package com.velvolia.ad.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velvolia.ad.sdk.R;
import com.velvolia.ad.sdk.entity.CardEntity;

import java.util.ArrayList;

public class AddCardAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context mContext;

	private ArrayList<CardEntity> mList;

	private BitmapUtils mBitmapUtils;

	private OnAddCardListener mOnAddCardListener;

	public AddCardAdapter(Context context, ArrayList<CardEntity> list) {
		super();
		this.mList = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mBitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Keeps the caller's list reference, so later edits to that list appear on the next redraw.
	 */
	public void notifyAddCardAdapter(ArrayList<CardEntity> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Child views are inflated and cached only for a fresh row; a recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ad_card_list_item,
					parent, false);
			holder.adCardImg = (ImageView) convertView
					.findViewById(R.id.ad_card_list_item_iv);
			holder.adCardName = (TextView) convertView
					.findViewById(R.id.ad_card_list_item_tv);
			holder.adCardBtn = (CheckBox) convertView
					.findViewById(R.id.ad_card_list_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mBitmapUtils.display(holder.adCardImg, mList.get(position).getIconUrl());
		holder.adCardName.setText(mList.get(position).getName());
		
		// Both the button text and the check state come from isAdded() == 1; any other value
		// counts as not added.
		String buttonText;
		if (mList.get(position).isAdded() == 1) {
			buttonText= mContext.getResources().getString(
					R.string.ad_card_added);
		}
		else {
			buttonText = mContext.getResources().getString(
					R.string.ad_card_add);
		}
		holder.adCardBtn.setText(buttonText);
		holder.adCardBtn.setChecked(mList.get(position).isAdded() == 1);
		
		final ViewHolder holder2 = holder;
		// The listener is set again on every bind, because a recycled row would otherwise keep its
		// previous position.
		holder.adCardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A CheckBox has already toggled by the time onClick runs, so isChecked() gives
				// the new state. mOnAddCardListener is called without a null check, so it must be
				// set before the list can be clicked.
				if (holder2.adCardBtn.isChecked()) {
					mList.get(position).setAdded(1);
					holder2.adCardBtn.setText(mContext.getResources().getString(
							R.string.ad_card_added));
					mOnAddCardListener.onAddedCard(mList.get(position));
				} else {
					mList.get(position).setAdded(0);
					holder2.adCardBtn.setText(mContext.getResources().getString(
							R.string.ad_card_add));
					mOnAddCardListener.onCancelAddedCard(mList.get(position));
				}
			}
		});

		return convertView;
	}
	class ViewHolder {
		ImageView adCardImg;
		TextView adCardName;
		CheckBox adCardBtn;
	}

	public void setOnAddCardListener(OnAddCardListener onAddcardListener) {
		mOnAddCardListener = onAddcardListener;
	}

	public interface OnAddCardListener {
		void onAddedCard(CardEntity addEntity);

		void onCancelAddedCard(CardEntity addEntity);
	}

}
