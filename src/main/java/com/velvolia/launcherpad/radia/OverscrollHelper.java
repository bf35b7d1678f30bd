package com.velvolia.launcherpad.radia;

/**
 * Turns the overscroll of a refreshable view into a brief show of the pull indicator.
 */
final class OverscrollHelper {

	/**
	 * Only flings count, a drag past the edge is the pull itself. Both orientations scroll
	 * vertically, so deltaX and scrollX are not read.
	 */
	static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY,
			int scrollY, int scrollRange, boolean isTouchEvent) {
		if (isTouchEvent) {
			return;
		}
		int newScrollY = scrollY + deltaY;
		if (newScrollY < 0) {
			view.overScrolled(true, -newScrollY);
		} else if (newScrollY > scrollRange) {
			view.overScrolled(false, newScrollY - scrollRange);
		}
	}
}
