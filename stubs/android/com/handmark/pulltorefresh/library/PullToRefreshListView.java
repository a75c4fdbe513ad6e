// A stand-in for the PullToRefresh library's PullToRefreshListView
// (com.handmark.pulltorefresh.library), written for this project: pull-to-refresh around a
// HoloEverywhere ListView. Besides a pull-up, scrolling the list so that its last row comes into
// view starts a refresh from the end when the Mode allows one.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import org.holoeverywhere.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean lastRowVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                ListView lv = (ListView) view;
                int rows = totalItemCount - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
                boolean visible = rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (visible && !lastRowVisible) {
                    pullUpFromEnd();
                }
                lastRowVisible = visible;
            }
        });
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Shows the view in place of the list while the adapter is empty; the view is moved from
     * where it was into this widget.
     */
    public void setEmptyView(View emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        if (emptyView != null && emptyView.getParent() != wrapper) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        getRefreshableView().setEmptyView(emptyView);
    }
}
