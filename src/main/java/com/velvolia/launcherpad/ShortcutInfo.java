package com.velvolia.launcherpad;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app in a folder: the intent that starts it, its icon and its title.
 */
public class ShortcutInfo {
	public Intent intent;
	public Bitmap mIcon;
	public CharSequence title;
}
