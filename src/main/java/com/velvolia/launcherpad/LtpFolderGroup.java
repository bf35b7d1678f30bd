/*
 * Shows a folder's title in an EditText and lets the user rename it in place. setFolderInfo fills
 * the text, and a tap starts editing and raises the keyboard. An editor action writes the text
 * into the FolderInfo, and cancelTitleEdit restores the stored title. mEditing records whether an
 * edit is open.
 */
package com.velvolia.launcherpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvolia.launcherpad3.R;

/**
 * The folder's title bar. A tap on the title edits it; the keyboard's done key keeps the new
 * title, cancelTitleEdit puts the old one back.
 */
public class LtpFolderGroup extends LinearLayout implements View.OnClickListener,
		TextView.OnEditorActionListener {
	private EditText mTitle;
	private FolderInfo mFolderInfo;
	/**
	 * True from a tap on the title until the edit is kept or cancelled; read through
	 * isFolderTabEditState.
	 */
	private boolean mEditing;

	public LtpFolderGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated layout must hold a folder_title EditText, since both listeners are set on
		// it right away.
		mTitle = (EditText) findViewById(R.id.folder_title);
		mTitle.setOnClickListener(this);
		mTitle.setOnEditorActionListener(this);
	}

	public void setFolderInfo(FolderInfo info) {
		mFolderInfo = info;
		mTitle.setText(info.title);
	}

	@Override
	public void onClick(View v) {
		mEditing = true;
		mTitle.setFocusableInTouchMode(true);
		mTitle.requestFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(mTitle, 0);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action, not only done, keeps the typed text.
		mFolderInfo.title = mTitle.getText().toString();
		endTitleEdit();
		return true;
	}

	public boolean isFolderTabEditState() {
		return mEditing;
	}

	public void cancelTitleEdit() {
		// Needs setFolderInfo first; the text goes back to the title last stored in the
		// FolderInfo.
		mTitle.setText(mFolderInfo.title);
		endTitleEdit();
	}

	private void endTitleEdit() {
		mEditing = false;
		mTitle.setFocusable(false);
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
	}
}
