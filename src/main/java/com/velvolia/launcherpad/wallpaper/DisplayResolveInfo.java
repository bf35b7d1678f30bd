package com.velvolia.launcherpad.wallpaper;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * An activity that can take a wallpaper intent, with the label and icon it is shown with.
 */
public class DisplayResolveInfo {
	ResolveInfo ri;
	CharSequence displayLabel;
	/** loaded when first shown */
	Drawable displayIcon;
	/** the intent to start it with, null for the adapter's own */
	Intent origIntent;

	public DisplayResolveInfo(ResolveInfo ri, CharSequence displayLabel, Intent origIntent) {
		this.ri = ri;
		this.displayLabel = displayLabel;
		this.origIntent = origIntent;
	}
}
