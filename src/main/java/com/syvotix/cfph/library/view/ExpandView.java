package com.syvotix.cfph.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel that toggle() shows or hides. The state is the view's visibility, so hiding it with
 * setVisibility(GONE) counts as collapsed.
 */
public class ExpandView extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(View view, boolean isExpand);
    }

    private OnExpandListener mListener;

    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpandListener(OnExpandListener listener) {
        mListener = listener;
    }

    /**
     * Expands a hidden panel or collapses a shown one, then tells the listener the new state.
     */
    public void toggle() {
        boolean expand = getVisibility() != View.VISIBLE;
        setVisibility(expand ? View.VISIBLE : View.GONE);
        if (mListener != null) {
            mListener.onExpand(this, expand);
        }
    }
}
