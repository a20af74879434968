/*
 * Adds an inflated text-entry bar along the top of an Activity's content view and gives access to
 * its edit text and confirm button. setResourceId must be called before createLayout to have any
 * effect. createLayout inflates mLayoutID once and keeps returning that same layout until
 * destroyLayout clears it. The bar is inserted behind existing content; setForeground then raises
 * it and focuses the edit text, and mIsForeground records that this has happened.
 */
package kr.co.seltetro.f3render.support;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kr.co.seltetro.f3render.R;

public class F3KeyboardExtraUI {
	ViewGroup		mViewGroup = null;
	LinearLayout	mLinearLayout = null;

	/**
	 * These package resource IDs are the defaults, replaced by setResourceId.
	 */
	int	mLayoutID = R.layout.n2support_extra_edit_text_layout;
	int	mEditTextId = R.id.content_edit_text;
	int	mInputBtnId = R.id.confirm_button;
	boolean	mIsForeground = false;

	public void setResourceId(int layoutId, int editTextId, int inputBtnId)	{
		mLayoutID = layoutId;
		mEditTextId = editTextId;
		mInputBtnId = inputBtnId;
	}

	public void destroyLayout() {
		if (mLinearLayout != null) {
			if (mViewGroup != null) {
				mViewGroup.removeView(mLinearLayout);
				mViewGroup = null;
			}
			mLinearLayout = null;
		}
	}

	public boolean isForeground() {
		return mIsForeground;
	}

	public void setForeground() {
		// mIsForeground is reset only by createLayout, so after the first successful call, later
		// calls do nothing until the layout is created again.
		if ((mLinearLayout != null) && (mViewGroup != null) && (true != mIsForeground))	{
			mIsForeground = true;
			mViewGroup.bringChildToFront(mLinearLayout);
			getEditText().requestFocus();
		}
	}

	public LinearLayout createLayout(Activity activity) {
		if ( mLinearLayout != null ) {
			return mLinearLayout;
		}

		if(activity == null)
			return null;

		ViewGroup	viewGroup = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
		if (viewGroup == null)
			return null;

		// The layout is inflated without a parent, so the LayoutParams passed to addView below
		// decide its size and placement.
		mLinearLayout = (LinearLayout)activity.getLayoutInflater().inflate(mLayoutID, null);
		if (mLinearLayout == null) {
			return null;
		}

		mViewGroup = viewGroup;

		FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP);

		// Index 0 puts the bar first in drawing order, beneath views already in the content frame,
		// until setForeground raises it.
		mViewGroup.addView(mLinearLayout, 0, llParams);
		mLinearLayout.setVisibility(View.VISIBLE);
		mIsForeground = false;
		return mLinearLayout;
	}

	public int getEditTextId() {
		return mEditTextId;
	}

	public int getInputBtnId() {
		return mInputBtnId;
	}

	public LinearLayout getLayout() {
		return mLinearLayout;
	}

	/**
	 * Returns null before createLayout succeeds or after destroyLayout.
	 */
	public View findViewById(int id) {
		return mLinearLayout == null ? null : mLinearLayout.findViewById(id);
	}

	public EditText getEditText() {
		return (EditText)findViewById(getEditTextId());
	}

	public Button getInputBtn() {
		return (Button)findViewById(getInputBtnId());
	}

	/**
	 * Does nothing when the layout is absent or has no view with the button ID.
	 */
	public void setInputBtnListener(View.OnClickListener listener) {
		Button confirmButton = getInputBtn();

		if (confirmButton != null) {
			confirmButton.setOnClickListener(listener);
		}
	}
}
