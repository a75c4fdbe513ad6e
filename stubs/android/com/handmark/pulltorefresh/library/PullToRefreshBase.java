// A stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
// written for this project: a vertical LinearLayout holding a loading header, the refreshable view
// (made in code by the subclass) and a loading footer. Pulling down at the top (or up at the bottom,
// as the Mode allows) past a threshold, or setRefreshing(..), starts a refresh and tells the
// OnRefreshListener2; onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may be pulled to refresh. */
    public enum Mode {
        PULL_FROM_START, BOTH;

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        /** A refresh from the start: a pull-down, or setRefreshing(..). */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** A refresh from the end: a pull-up. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_THRESHOLD_DP = 60;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final ILoadingLayout loadingLayoutProxy;
    private final int touchSlop;
    private final int pullThreshold;

    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private OnRefreshListener2<T> onRefreshListener;

    private float downY;
    /** 1 while pulling down from the start, -1 while pulling up from the end, else 0. */
    private int pullDirection;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                PULL_THRESHOLD_DP, getResources().getDisplayMetrics());

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新");
        footerLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多");
        loadingLayoutProxy = new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                headerLayout.setLastUpdatedLabel(label);
                footerLayout.setLastUpdatedLabel(label);
            }

            @Override
            public void setTextColor(ColorStateList color) {
                headerLayout.setTextColor(color);
                footerLayout.setTextColor(color);
            }
        };

        // The three-argument super.addView does not come back to an overriding addView.
        super.addView(headerLayout, -1,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableViewWrapper, -1,
                new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Makes the view that is refreshed; called once, from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** The FrameLayout around the refreshable view, where subclasses may put an empty view. */
    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    /** Sets label and colour on both the header and the footer. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public void setMode(Mode mode) {
        this.mode = mode != null ? mode : Mode.PULL_FROM_START;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    /**
     * Shows the header and starts a refresh from the start, as a pull would; does nothing while a
     * refresh runs.
     */
    public void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            startRefresh(false);
        }
    }

    /** Ends the refresh and hides the header and footer; the listener is not called. */
    public void onRefreshComplete() {
        refreshing = false;
        pullDirection = 0;
        headerLayout.hide();
        footerLayout.hide();
    }

    /** Starts a refresh from the end, as a pull-up would, when Mode allows it and none runs. */
    protected void pullUpFromEnd() {
        if (!refreshing && mode.permitsPullFromEnd()) {
            startRefresh(true);
        }
    }

    private void startRefresh(boolean fromEnd) {
        refreshing = true;
        pullDirection = 0;
        (fromEnd ? footerLayout : headerLayout).showRefreshing();
        if (onRefreshListener != null) {
            if (fromEnd) {
                onRefreshListener.onPullUpToRefresh(this);
            } else {
                onRefreshListener.onPullDownToRefresh(this);
            }
        }
    }

    /** Whether the refreshable view shows its very top, so that a pull-down may start. */
    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    /** Whether the refreshable view shows its very bottom, so that a pull-up may start. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPullStart(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullDirection = 0;
                break;
        }
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch (e.g. an empty list): follow it from here.
                downY = ev.getY();
                pullDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0) {
                    checkPullStart(dy);
                }
                if (pullDirection != 0) {
                    (pullDirection > 0 ? headerLayout : footerLayout)
                            .showPulling(Math.abs(dy) >= pullThreshold);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pullDirection != 0) {
                    boolean fromEnd = pullDirection < 0;
                    pullDirection = 0;
                    if (Math.abs(dy) >= pullThreshold) {
                        startRefresh(fromEnd);
                    } else {
                        (fromEnd ? footerLayout : headerLayout).hide();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pullDirection = 0;
                headerLayout.hide();
                footerLayout.hide();
                return true;
        }
        return false;
    }

    private void checkPullStart(float dy) {
        if (dy > touchSlop && isReadyForPullStart()) {
            pullDirection = 1;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pullDirection = -1;
        }
    }

    /** The header or footer: a state text and an optional last-updated text, gone when idle. */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {

        private static final String REFRESHING_LABEL = "正在加载…";

        private final String pullLabel;
        private final String releaseLabel;
        private final TextView stateText;
        private final TextView lastUpdatedText;

        LoadingLayout(Context context, String pullLabel, String releaseLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            setPadding(pad, pad, pad, pad);
            stateText = new TextView(context);
            stateText.setGravity(Gravity.CENTER);
            lastUpdatedText = new TextView(context);
            lastUpdatedText.setGravity(Gravity.CENTER);
            lastUpdatedText.setVisibility(GONE);
            addView(stateText, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            addView(lastUpdatedText, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            setVisibility(GONE);
        }

        void showPulling(boolean pastThreshold) {
            stateText.setText(pastThreshold ? releaseLabel : pullLabel);
            setVisibility(VISIBLE);
        }

        void showRefreshing() {
            stateText.setText(REFRESHING_LABEL);
            setVisibility(VISIBLE);
        }

        void hide() {
            setVisibility(GONE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedText.setText(label);
            lastUpdatedText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void setTextColor(ColorStateList color) {
            if (color != null) {
                stateText.setTextColor(color);
                lastUpdatedText.setTextColor(color);
            }
        }
    }
}
