/*
 * Renders drawables into square bitmaps at the launcher's icon size; network app bitmaps are
 * wrapped as drawables and take the same path.
 */
package com.velvolia.launcherpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.velvolia.launcherpad3.R;

/**
 * Draws app icons at the launcher's icon size.
 */
public class IconCache {

	public Bitmap getIcon(Context context, Drawable icon) {
		int size = Utilities.getIconSize(context,
				context.getResources().getDimensionPixelSize(R.dimen.app_icon_size));
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// setBounds changes the drawable that was passed in, and the drawable is stretched to fill
		// the square whatever its own shape.
		icon.setBounds(0, 0, size, size);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	public Bitmap getNetAppsIcon(Launcher launcher, Bitmap bitmap) {
		return getIcon(launcher, new BitmapDrawable(launcher.getResources(), bitmap));
	}
}
