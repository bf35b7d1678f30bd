/*
 * Holds the launcher's ClassificationHelper and builds the sorted list of launchable apps, each
 * with its label, rendered icon and start intent.
 */
package com.velvolia.launcherpad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.velvolia.launcherpad.classification.ClassificationHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The launcher's data: the installed apps and the folder classes of packages.
 */
public class LauncherModel {
	private final ClassificationHelper mClassificationHelper;

	public LauncherModel(Context context) {
		mClassificationHelper = new ClassificationHelper(context);
	}

	public ClassificationHelper getClassificationHelper() {
		return mClassificationHelper;
	}

	/** The launchable activities of the installed apps, ordered by label. */
	public ArrayList<ShortcutInfo> loadAllApps(Context context, IconCache iconCache) {
		PackageManager pm = context.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Copied into a new list so that it can be sorted in place.
		ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>(pm.queryIntentActivities(main, 0));
		// DisplayNameComparator orders the apps by the labels the PackageManager loads.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		ArrayList<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
		for (ResolveInfo app : apps) {
			ShortcutInfo shortcut = new ShortcutInfo();
			shortcut.title = app.loadLabel(pm);
			shortcut.mIcon = iconCache.getIcon(context, app.loadIcon(pm));
			// Each intent is a copy of the MAIN/LAUNCHER query aimed at the exact component.
			// NEW_TASK with RESET_TASK_IF_NEEDED brings an already running app's task to the
			// front, as a home screen does.
			shortcut.intent = new Intent(main).setComponent(
					new ComponentName(app.activityInfo.packageName, app.activityInfo.name))
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			shortcuts.add(shortcut);
		}
		return shortcuts;
	}
}
