package com.velvolia.launcherpad;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal bar of the views of its adapter; a tap on one starts the adapter's intent for it.
 */
public class PreviewScrollerBar extends HorizontalScrollView {

	public static abstract class PreviewAdapter {
		public abstract int getCount();

		/** state: 0, the bar shows every item alike. */
		public abstract View getView(View convertView, int position, int state);

		public abstract Intent intentForPosition(int position);
	}

	private final LinearLayout mItems;

	public PreviewScrollerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new LinearLayout(context);
		addView(mItems);
	}

	public void setAdapter(final PreviewAdapter adapter) {
		mItems.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(null, i, 0);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext().startActivity(adapter.intentForPosition(position));
				}
			});
			mItems.addView(item);
		}
	}
}
