package com.velvolia.launcherpad.wallpaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list, which the caller may fill later and then call
 * notifyDataSetChanged.
 */
public class WallpaperViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public WallpaperViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
