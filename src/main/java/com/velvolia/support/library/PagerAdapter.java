package com.velvolia.support.library;

/**
 * The support-v4 PagerAdapter under the name the search page uses.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
