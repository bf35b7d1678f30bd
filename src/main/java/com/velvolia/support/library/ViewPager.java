package com.velvolia.support.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support-v4 ViewPager under the name the search page uses.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
