package com.velvolia.launcherpad.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * A wallpaper thumbnail: as wide as its grid cell and as tall as the screen's shape makes it.
 */
public class WallpaperImageView extends ImageView {

    public WallpaperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * metrics.heightPixels / metrics.widthPixels);
    }
}
