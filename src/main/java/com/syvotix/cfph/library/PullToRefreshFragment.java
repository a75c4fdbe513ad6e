/*
 * Common base for the pull-to-refresh screens. LoadView inflates the layout, finds the empty
 * container, inflates the error view and, once, the optional data-empty view, and then asks the
 * subclass to create the refresh widget. The no-argument onLoadData only starts the refresh
 * animation, and the four-argument one answers an empty URL with a null success. A success stores
 * the entity, calls LoadUI, ends the refresh and may show an empty state. A failure ends the
 * refresh and shows the error view. RefreshList posts widget changes through the handler.
 */
package com.syvotix.cfph.library;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public abstract class PullToRefreshFragment<T extends IEntity, V extends PullToRefreshBase<? extends View>>
        extends HoloBaseFragment<T> {
    protected int ihashCode = 0;
    protected V mListView;
    /**
     * The row or content layout resource; ScrollViewBaseFragment treats -1 as none.
     */
    protected int mLayout_View_item;

    @Override
    public int getMainLayout_View() {
        return R.layout.listview_title;
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        View winView = super.LoadView(inflater, container, layout);

        emptyView = (LinearLayout) winView.findViewById(R.id.listview_empty);
        mErrorView = inflater.inflate(R.layout.error_view, null);
        // Inflated only when a resource is set and no view exists yet, so later calls keep the
        // same view.
        if (mDataEmptyResId != -1 && mDataEmptyView == null) {
            mDataEmptyView = inflater.inflate(mDataEmptyResId, null);
        }


        mListView = onCreatePullToRefreshListView(inflater, winView);

        return winView;
    }

    public abstract V onCreatePullToRefreshListView(LayoutInflater inflater, View mainView);

    public void setLastUpdatedLabel(PullToRefreshBase<?> refreshView) {
        // Without an activity there is no context to format the time, so the label is left
        // unchanged.
        if (getActivity() == null) return;
        if (refreshView != null) {
            if (refreshView.getLoadingLayoutProxy() != null) {
                // 最后更新时间
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        }
    }

    public V getPullToRefreshListView() {
        return mListView;
    }

    public void addHeadViewBeforSetAdapter(V listView, View mainView) {

    }

    @Override
    public void onHttpFailure(Exception exception) {
        dismissWaitingDialog();
        if (mListView != null)
            RefreshList(false);
        // A null bean sends the error view down the empty-state path.
        onDataEmpty(mErrorView, null);
    }

    @Override
    public void onHttpSuccess(T listBean) {
        dismissWaitingDialog();
        mEntityBean = listBean;
        LoadUI(listBean);
        if (mListView != null) {
            RefreshList(false);
            // The empty check runs only when a data-empty layout exists and showing it is enabled.
            if (mDataEmptyResId != -1 && mDataEmptyView != null&&mShowEmpty) {
                onDataEmpty(mDataEmptyView, listBean);
            }
        }

    }

    protected boolean onDataEmpty(View v, T listBean) {
        boolean isShow = false;
        // Shown for a null bean, or for one whose state is false. In the false case the error view
        // replaces the view passed in; for example, a data-empty view with a failed state shows
        // the error view instead.
        if (emptyView != null && v!=null && (listBean==null|| !listBean.getState())) {
            // 数据返回失败时显示错误视图
            if (listBean != null&&!listBean.getState())
                v = mErrorView;
            ViewGroup p = (ViewGroup) v.getParent();
            if (p != null) {
                // Every child of the old parent is removed, so the view can be added to emptyView.
                p.removeAllViews();
            }
            v.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            emptyView.addView(v);
            emptyView.setVisibility(View.VISIBLE);

            isShow = true;
        }
        return isShow;
    }

    @Override
    public void onLoadData() {
        // Only starts the refresh indicator; the actual request is made through the four-argument
        // overload.
        RefreshList(true);
    }

    protected void RefreshList(boolean open) {
        if (open) {
            // Posting through the handler runs the widget change there, not inside the caller's
            // frame.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    mListView.setRefreshing(false);

                }
            });
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    mListView.onRefreshComplete();

                }
            });
        }
    }

    /**
     * @param apiUrl 请求网络的地址
     * @category 加载网络数据
     */
    @Override
    public void onLoadData(Map<String, Object> params, String apiUrl, boolean isRefresh, long expire) {
        // With no URL there is no request; a null success still ends the refresh and runs the
        // empty-state path.
        if (StringUtil.isEmpty(apiUrl)) {
            onHttpSuccess(null);
            return;
        }
        super.onLoadData(params, apiUrl, isRefresh, expire);


    }
}
