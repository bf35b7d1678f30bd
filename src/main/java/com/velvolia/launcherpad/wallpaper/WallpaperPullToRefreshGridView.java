/*
 * Wraps a GridView in PullToRefreshBase. It builds the grid, tells the base when the grid sits at
 * its top or bottom so a pull may begin, and passes the adapter and click listener through. It is
 * the grid's own scroll listener: each onScroll records whether the last item is in view, every
 * event is forwarded to an outside scroll listener, and the last-item listener is called when
 * scrolling settles with that flag set.
 */
package com.velvolia.launcherpad.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.velvolia.launcherpad.radia.PullToRefreshBase;

/**
 * The wallpaper grid: a GridView that can be pulled at its ends, and that reports when the
 * scrolling stops with the last item in view.
 */
public class WallpaperPullToRefreshGridView extends PullToRefreshBase<GridView> implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener mOnScrollListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    /**
     * Set on each onScroll and read when the scroll state turns idle.
     */
    private boolean mLastItemVisible;

    public WallpaperPullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The grid takes its columns and spacing from this view's XML attributes, but not its id.
        GridView gridView = new GridView(context, attrs);
        // Two views with one id would confuse findViewById and saved view state.
        gridView.setId(View.NO_ID);
        // setOnScrollListener below only stores the outside listener, so this registration stays
        // in place.
        gridView.setOnScrollListener(this);
        return gridView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        View first = mRefreshableView.getChildAt(0);
        // An empty grid counts as being at the top. Otherwise, position 0 must be shown and its
        // top must not sit above the top padding.
        return first == null || (mRefreshableView.getFirstVisiblePosition() == 0
                && first.getTop() >= mRefreshableView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
        // Mirrors the start check. An empty grid counts as being at the end; otherwise the last
        // adapter position must be shown and its bottom must lie within the bottom padding.
        return last == null || (mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
                && last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 8 with 4 visible out of 12 gives 8 + 4 >= 12, so true. An empty grid
        // never counts as showing its last item.
        mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops, not on every onScroll frame, so one fling past the end gives
        // one call.
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
