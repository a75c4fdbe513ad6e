// A stand-in for the PullToRefresh library's PullToRefreshScrollView
// (com.handmark.pulltorefresh.library), written for this project: pull-to-refresh around a
// ScrollView; the child declared inside it in XML goes into the ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        getRefreshableView().addView(child, index, params);
    }
}
