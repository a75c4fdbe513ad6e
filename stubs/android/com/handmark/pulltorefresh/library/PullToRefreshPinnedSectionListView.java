// A stand-in for the PullToRefresh library's PullToRefreshPinnedSectionListView, written for this
// project: a PullToRefreshListView for lists with section rows (its adapter's view types mark
// them); section rows scroll like the other rows.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshPinnedSectionListView extends PullToRefreshListView {

    public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
