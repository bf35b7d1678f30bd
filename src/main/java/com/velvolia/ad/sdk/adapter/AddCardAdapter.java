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

	public AddCardAdapter(Context mContext, ArrayList<CardEntity> mList) {
		super();
		this.mList = mList;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		mBitmapUtils = new BitmapUtils(mContext);
	}

	public void notifyAddCardAdapter(ArrayList<CardEntity> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : (CardEntity) mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View conventView, ViewGroup parent) {

		ViewHolder holder = null;
		if (conventView == null) {
			holder = new ViewHolder();
			conventView = mInflater.inflate(R.layout.ad_card_list_item,
					parent, false);
			holder.adCardImg = (ImageView) conventView
					.findViewById(R.id.ad_card_list_item_iv);
			holder.adCardName = (TextView) conventView
					.findViewById(R.id.ad_card_list_item_tv);
			holder.adCardBtn = (CheckBox) conventView
					.findViewById(R.id.ad_card_list_item_btn);
			conventView.setTag(holder);
		} else {
			holder = (ViewHolder) conventView.getTag();
		}
		mBitmapUtils.display(holder.adCardImg, mList.get(i).getIconUrl());
		holder.adCardName.setText(mList.get(i).getName());
		
		String s;
		if (mList.get(i).isAdded() == 1) {
			s= mContext.getResources().getString(
					R.string.ad_card_added);
		}
		else {
			s = mContext.getResources().getString(
					R.string.ad_card_add);
		}
		holder.adCardBtn.setText(s);
		holder.adCardBtn.setChecked(mList.get(i).isAdded() == 1 ? true : false);
		
		final ViewHolder holder2 = holder;
		holder.adCardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (holder2.adCardBtn.isChecked()) {
					mList.get(i).setAdded(1);
					holder2.adCardBtn.setText(mContext.getResources().getString(
							R.string.ad_card_added));
					mOnAddCardListener.onAddedCard(mList.get(i));
				} else {
					mList.get(i).setAdded(0);
					holder2.adCardBtn.setText(mContext.getResources().getString(
							R.string.ad_card_add));
					mOnAddCardListener.onCancelAddedCard(mList.get(i));
				}
			}
		});

		return conventView;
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
