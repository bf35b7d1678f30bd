/*
 * A horizontal progress bar that treats its progress and maximum as kilobytes and writes them as
 * centred black text over the bar, after the normal drawing.
 */
package com.velvolia.launcherpad.upgrade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar over kilobytes that writes "done / all KB" on itself.
 */
public class UpgradeProgressBar extends ProgressBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UpgradeProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is the default style attribute, so a layout that sets no style
        // still gets a bar rather than a spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels: scaledDensity also follows the user's font-size setting.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline (height - ascent - descent) / 2 centres the glyphs vertically, because
        // ascent is negative. For example, height 40, ascent -11 and descent 3 give a baseline of
        // 24.
        canvas.drawText(getProgress() + " / " + getMax() + " KB", getWidth() / 2,
                (getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
    }
}
