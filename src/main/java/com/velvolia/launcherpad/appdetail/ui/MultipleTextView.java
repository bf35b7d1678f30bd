/*
 * A flow layout of word chips. setTextViews and setFolderHotWords add one TextView per
 * MultipleContents, and each chip reports its index to the click listener. setFolderHotWords also
 * moves the refresh view to the end. onMeasure and onLayout walk the visible children with the
 * same wrapping rule, so the measured height fits the rows laid out. mSpacing is the gap between
 * chips and between rows, and also the chips' side padding.
 */
package com.velvolia.launcherpad.appdetail.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvolia.launcherpad.appdetail.LtpFolderSearch;
import com.velvolia.launcherpad.appdetail.bean.AppDetailInfo;
import com.velvolia.launcherpad3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Word chips laid out left to right in rows; a tap tells the listener the chip's position.
 */
public class MultipleTextView extends ViewGroup {
	private int mSpacing;
	private boolean mFixedHeight;
	private View mRefreshView;
	private LtpFolderSearch mLtpFolderSearch;
	private OnMultipleTVItemClickListener mOnItemClickListener;

	public MultipleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8dp in pixels, for example 16 at density 2; chips take half of it as top and bottom
		// padding.
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	/**
	 * With a fixed height the view keeps the height its layout gives it instead of growing with
	 * its rows.
	 */
	public void setFixedHeight(boolean fixed) {
		mFixedHeight = fixed;
		requestLayout();
	}

	public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setRefreshView(View view) {
		mRefreshView = view;
	}

	public void setLtpFolderSearch(LtpFolderSearch search) {
		mLtpFolderSearch = search;
	}

	public void setTextViews(List<MultipleContents> contents) {
		if (contents == null) {
			return;
		}
		for (int i = 0; i < contents.size(); i++) {
			// Chips are added after any already present, and positions count from 0 in each call.
			addView(createChip(contents.get(i), i));
		}
	}

	/**
	 * The folder's hot words: a chip per app, then the refresh chip; the refresh
	 * icon turns once.
	 */
	public void setFolderHotWords(ArrayList<MultipleContents> contents, List<AppDetailInfo> apps, ImageView refreshIcon) {
		for (int i = 0; i < contents.size(); i++) {
			addView(createChip(contents.get(i), i));
		}
		if (mRefreshView != null) {
			// A view can have only one parent, so the refresh view is detached before it is added
			// here.
			if (mRefreshView.getParent() != null) {
				((ViewGroup) mRefreshView.getParent()).removeView(mRefreshView);
			}
			addView(mRefreshView);
		}
		if (refreshIcon != null) {
			// One full turn around the icon's centre over 500 ms.
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(500);
			refreshIcon.startAnimation(rotate);
		}
		if (mLtpFolderSearch != null) {
			// new words are up: the next refresh may fade the refresh chip in again
			LtpFolderSearch.sOnclick = true;
		}
	}

	public void startHotwordAnima(View view) {
		// Fades the given view from 20% to full opacity over 500 ms.
		AlphaAnimation fade = new AlphaAnimation(0.2f, 1f);
		fade.setDuration(500);
		view.startAnimation(fade);
	}

	private TextView createChip(MultipleContents content, final int position) {
		TextView chip = new TextView(getContext());
		chip.setText(content.text);
		chip.setSingleLine();
		chip.setPadding(mSpacing, mSpacing / 2, mSpacing, mSpacing / 2);
		int color = content.backGroundColor;
		if (color != 0) {
			chip.setBackgroundColor(color);
			// Perceived brightness from 0 to 255 picks the text colour; pure red (255,0,0) gives
			// 255*299/1000 = 76, below 128, so its text is white.
			int light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
			chip.setTextColor(light >= 128 ? Color.BLACK : Color.WHITE);
		} else {
			// A colour of 0 is taken as unset, so the default shape and black text are used.
			chip.setBackgroundResource(R.drawable.hot_word_shape_3);
			chip.setTextColor(Color.BLACK);
		}
		chip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onMultipleTVItemClick(v, position);
				}
			}
		});
		return chip;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxWidth = width - getPaddingLeft() - getPaddingRight();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Width at most the inner width, so a chip wider than a row is narrowed to it; the
			// height is unconstrained.
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Wraps only when the row already has a chip, so an oversized chip still gets placed.
			// For example, with 300 px, 120 px chips and 8 px gaps, x goes 0, 128, 256, and the
			// third chip (256+120 > 300) opens a new row.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + mSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		// A fixed height takes the parent's size under EXACTLY or AT_MOST and the content height
		// only when unspecified. Otherwise the content height is used, capped under AT_MOST and
		// replaced under EXACTLY.
		setMeasuredDimension(width, mFixedHeight ? getDefaultSize(height, heightMeasureSpec)
				: resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Must wrap exactly as onMeasure does, or chips would fall outside the measured height.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	public static class MultipleContents {
		public String text;
		public int backGroundColor;
	}

	public interface OnMultipleTVItemClickListener {
		void onMultipleTVItemClick(View view, int position);
	}
}
