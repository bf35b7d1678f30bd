/*
 * Keeps a single indeterminate progress dialog for the whole process. Showing a dialog closes any
 * earlier one first, and dismissing does nothing when no dialog is up.
 */
package com.velvolia.ad.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog the ad SDK shows at a time.
 */
public class ProgressDialogUtils {

	private static ProgressDialogUtils sInstance;

	private ProgressDialog mProgressDialog;

	public static synchronized ProgressDialogUtils getInstance() {
		if (sInstance == null) {
			sInstance = new ProgressDialogUtils();
		}
		return sInstance;
	}

	public void showProgressDialog(Context context, String message) {
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(context, null, message, true);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Clearing the field makes repeated dismiss calls do nothing.
			mProgressDialog = null;
		}
	}
}
