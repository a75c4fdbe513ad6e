package com.syvotix.cfph.library.view.flowlayout;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * Holder of one tag in a TagFlowLayout: the adapter's view is its only child. It carries the
 * checked state and shows it as state_checked, which a child with duplicateParentState draws.
 */
public class TagView extends FrameLayout implements Checkable {
	private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

	private boolean mChecked;

	public TagView(Context context) {
		super(context);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) mergeDrawableStates(state, CHECKED_STATE);
		return state;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
