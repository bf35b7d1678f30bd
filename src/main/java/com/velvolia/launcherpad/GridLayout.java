/*
 * A four-column grid: onMeasure gives each visible child a fixed cell width and sums the row
 * heights. onLayout walks the children in the same order to place them, so the two loops must stay
 * in step. A flag set from outside lets the grid take every touch away from its items.
 */
package com.velvolia.launcherpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows of equal columns, each row as high as its highest child.
 */
public class GridLayout extends ViewGroup {

	private static final int COLUMNS = 4;

	private boolean mHotsSiteItemTouchEnable = true;

	public interface OnHotSitesItemTouchListener {
		void onHotSitesItemTouch(View v, int postion);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While switched off, the grid keeps touches from its items.
	 */
	public void setOnHotsSiteItemToucheEable(boolean enable) {
		mHotsSiteItemTouchEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true while disabled routes every touch to the grid itself, so the children
		// never receive it.
		return !mHotsSiteItemTouchEnable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division drops the remainder: 362 px of content gives 90 px cells and leaves 2
		// px unused at the right.
		int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int height = getPaddingTop() + getPaddingBottom();
		int rowHeight = 0;
		int column = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Width is forced to the cell, while height comes from the child's own layout height
			// within this grid's height spec.
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (++column == COLUMNS) {
				height += rowHeight;
				rowHeight = 0;
				column = 0;
			}
		}
		// The last, unfinished row is added here: six visible children form rows of four and two,
		// giving two row heights. resolveSize then fits the sum to the parent's height spec.
		setMeasuredDimension(width, resolveSize(height + rowHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		int top = getPaddingTop();
		int rowHeight = 0;
		int column = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no cell, as in onMeasure, so the positions match the measured
			// rows.
			if (child.getVisibility() == GONE) {
				continue;
			}
			int left = getPaddingLeft() + column * cellWidth;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (++column == COLUMNS) {
				top += rowHeight;
				rowHeight = 0;
				column = 0;
			}
		}
	}
}
