package com.velvolia.launcherpad.classification;

import android.content.Context;

import com.velvolia.launcherpad3.R;

/**
 * The folder class of a package, from the table shipped in the array classification_folders:
 * "package id" lines, where a package ending with "." names every package under it.
 */
public class ClassificationHelper {
	private final String[] mTable;

	public ClassificationHelper(Context context) {
		mTable = context.getResources().getStringArray(R.array.classification_folders);
	}

	/** The folder class id, or -1; byPrefix lets the lines naming a package prefix match too. */
	public int findFolderByPkgName(String pkgName, boolean byPrefix) {
		for (String line : mTable) {
			String[] entry = line.split(" ");
			if (entry[0].equals(pkgName) || (byPrefix && entry[0].endsWith(".") && pkgName.startsWith(entry[0]))) {
				return Integer.parseInt(entry[1]);
			}
		}
		return -1;
	}
}
