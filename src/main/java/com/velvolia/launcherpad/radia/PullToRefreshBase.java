/*
 * Subclasses supply the refreshable view and say when it sits at its start or end; this class does
 * all the touch handling. onInterceptTouchEvent records the down position and, once a move passes
 * the touch slop toward an edge the mode allows and the view is ready there, picks the header or
 * footer as mPullingIndicator and takes over the gesture. onTouchEvent then sizes that indicator
 * from half the finger travel and, on release, either starts a refresh or hides it. mRefreshing
 * blocks new pulls until onRefreshComplete, and OverscrollHelper feeds flings to overScrolled for
 * a brief peek.
 */
package com.velvolia.launcherpad.radia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A container that puts a header indicator above and a footer indicator below its refreshable
 * view T. Pulling T past its start or end (as the Mode allows) stretches that indicator; let go
 * after a full indicator height and the listener is asked to refresh until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * isPullable compares the mode with the edge being pulled, so only one edge can ever pull and
	 * DISABLED matches neither.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END
	}

	/** Both pull along the vertical axis. */
	public enum Orientation {
		VERTICAL, RADIA
	}

	/** The indicators spin while a refresh runs. */
	public enum AnimationStyle {
		ROTATE
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected Context mContext;
	protected T mRefreshableView;
	/** 0 lets a pull start a refresh; any other value (3 in PullToRefreshScrollView) forbids it. */
	protected int mForbidRefresh;

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mPullToRefreshEnabled = true;
	private boolean mOverScrollEnabled = true;
	private boolean mShowIndicator = true;
	private boolean mRefreshing;
	private View mHeaderLayout;
	private View mFooterLayout;
	/** The indicator of the pull in progress, null when none. */
	private View mPullingIndicator;
	/**
	 * The y of the last ACTION_DOWN; both the slop test and the pull length are measured from it.
	 */
	private float mInitialMotionY;
	private int mTouchSlop;
	/**
	 * 48dp in pixels, for example 144 at density 3: the indicators' layout height, the pull needed
	 * to refresh and, doubled, the largest stretch.
	 */
	private int mIndicatorSize;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
		this(context, mode);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mIndicatorSize = (int) (48 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLayout = new ProgressBar(context);
		mFooterLayout = new ProgressBar(context);
		mHeaderLayout.setVisibility(GONE);
		mFooterLayout.setVisibility(GONE);
		// super.addView is required because addView is overridden to forward into the refreshable
		// view. The order header, view, footer puts the indicators at top and bottom, and weight 1
		// with height 0 gives the view all remaining space.
		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorSize));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorSize));
	}

	public abstract Orientation getPullToRefreshScrollDirection();

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Children declared in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		mPullToRefreshEnabled = enable;
	}

	/** Whether a fling past an edge of the refreshable view briefly shows that edge's indicator. */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
	}

	public void setShowIndicator(boolean showIndicator) {
		mShowIndicator = showIndicator;
	}

	public boolean getShowIndicator() {
		return mShowIndicator;
	}

	/**
	 * Setting one listener kind clears the other, so refresh calls exactly one of them.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh as a pull at the mode's edge would; doScroll also shows that indicator. */
	public void setRefreshing(boolean doScroll) {
		// A call while already refreshing does nothing, so the listener hears once per refresh.
		if (!mRefreshing) {
			// Only PULL_FROM_END uses the footer; every other mode, DISABLED included, uses the
			// header.
			View indicator = mMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
			if (doScroll) {
				showIndicator(indicator, mIndicatorSize);
			}
			refresh(indicator);
		}
	}

	public void onRefreshComplete() {
		// Both indicators are hidden because the refresh may have come from either edge; the
		// height left from the last show is reset by showIndicator before the next one.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderLayout.setVisibility(GONE);
			mFooterLayout.setVisibility(GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mInitialMotionY = event.getY();
			// Drops a pull left over from the previous gesture, so a new one starts only after
			// passing the slop again.
			mPullingIndicator = null;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startPullIfReady(event.getY() - mInitialMotionY);
		}
		// Returning true once a pull has started makes the ViewGroup take the gesture from the
		// refreshable view; the child gets a cancel and later events go to onTouchEvent.
		return mPullingIndicator != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The finger travel is halved: with a 144-pixel indicator, a 200-pixel move gives 100,
		// below the refresh threshold, and 288 pixels are needed to reach it.
		float pull = Math.abs(event.getY() - mInitialMotionY) / 2;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = event.getY();
			// The down is claimed only when some edge can be pulled, so the rest of the gesture
			// comes here when no child took it.
			return isPullable(true) || isPullable(false);
		case MotionEvent.ACTION_MOVE:
			if (mPullingIndicator == null) {
				startPullIfReady(event.getY() - mInitialMotionY);
			} else {
				// The stretch is capped at twice the indicator height, 288 pixels for a 144-pixel
				// indicator.
				showIndicator(mPullingIndicator, (int) Math.min(pull, 2 * mIndicatorSize));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View indicator = mPullingIndicator;
			mPullingIndicator = null;
			if (indicator != null) {
				// On release a refresh starts only after a full indicator height of pull and while
				// mForbidRefresh is 0; the indicator is first shrunk back to its normal height.
				if (pull >= mIndicatorSize && mForbidRefresh == 0) {
					showIndicator(indicator, mIndicatorSize);
					refresh(indicator);
				} else {
					indicator.setVisibility(GONE);
				}
			}
			return true;
		default:
			return false;
		}
	}

	/** Called by OverscrollHelper when a fling runs amount pixels past an edge. */
	void overScrolled(boolean atStart, int amount) {
		// Ignored while a finger pull is running or when the mode does not allow a pull at that
		// edge.
		if (mOverScrollEnabled && mPullingIndicator == null && isPullable(atStart)) {
			final View indicator = atStart ? mHeaderLayout : mFooterLayout;
			showIndicator(indicator, Math.min(amount, mIndicatorSize));
			// After 300 ms the indicator is hidden, unless a refresh started or a finger pull took
			// that indicator in the meantime.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!mRefreshing && mPullingIndicator != indicator) {
						indicator.setVisibility(GONE);
					}
				}
			}, 300);
		}
	}

	private boolean isPullable(boolean atStart) {
		// With mode PULL_FROM_START, isPullable(true) is true while nothing is refreshing, and
		// isPullable(false) is always false.
		return mPullToRefreshEnabled && !mRefreshing
				&& mMode == (atStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
	}

	private void startPullIfReady(float dy) {
		// A positive dy means the finger moved down, which pulls the header at the start; a
		// negative dy pulls the footer. Either way the move must exceed the touch slop.
		if (dy > mTouchSlop && isPullable(true) && isReadyForPullStart()) {
			mPullingIndicator = mHeaderLayout;
		} else if (dy < -mTouchSlop && isPullable(false) && isReadyForPullEnd()) {
			mPullingIndicator = mFooterLayout;
		}
	}

	private void showIndicator(View indicator, int height) {
		// With indicators turned off nothing is shown, but a pull still measures its length and
		// can start a refresh.
		if (mShowIndicator) {
			// Changing the height in place only takes effect after requestLayout.
			indicator.getLayoutParams().height = height;
			indicator.setVisibility(VISIBLE);
			indicator.requestLayout();
		}
	}

	private void refresh(View indicator) {
		// Set before the listener runs, so a listener that calls onRefreshComplete right away
		// clears it instead of being overridden.
		mRefreshing = true;
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (indicator == mHeaderLayout) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
