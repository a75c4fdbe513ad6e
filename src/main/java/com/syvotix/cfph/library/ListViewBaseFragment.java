/*
 * A paged, pull-to-refresh list screen: pulling down reloads from page 1 and pulling up asks for
 * the next page, and the four-argument onLoadData turns the page index into offset and limit
 * parameters. Successful results go into a lazily created adapter along with the page index and
 * the server total. RefreshList then enables pull-up only while fewer rows are loaded than that
 * total. A failed load resets the adapter and steps the page index back. An empty result is shown
 * as a list header when the list has more than one header, and otherwise as the list's empty view.
 * Subclasses fill each row by overriding BindItemView.
 */
package com.syvotix.cfph.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.syvotix.cfph.library.adapter.MyBaseAdapter;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.ScreenUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

/**
 * 带下拉刷新控件的基类,可以进行分页
 */
public abstract class ListViewBaseFragment<T extends IListEntity<K>, K extends IEntity> extends
        PullToRefreshFragment<T, PullToRefreshListView> {

    protected MyBaseAdapter<K> mAdapter;

    protected K mEntityBean;

    @Override
    public PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater,
                                                               View mainView) {
        mListView = (PullToRefreshListView) mainView.findViewById(R.id.id_pull_listview);

        // The header hook runs while the list has no adapter yet, so subclasses can add header
        // views at this point.
        addHeadViewBeforSetAdapter(mListView, mainView);

        mListView.setAdapter(getAdapter());
        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                        setLastUpdatedLabel(refreshView);
                        // Clears the list's empty view so an old empty state does not cover the
                        // rows while the first page reloads.
                        mListView.getRefreshableView().setEmptyView(null);
                        // 下拉刷新数据
                        mPageIndex = 1;
                        // Because the page index was reset to 1, the offset sent becomes 0.
                        onLoadData(mParams, mApiUrl);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                        setLastUpdatedLabel(refreshView);
                        // 上拉加载更多数据
                        mPageIndex++;
                        // The page index was raised first, so the offset moves one page on; for
                        // example, page 2 with a page size of 20 gives offset 20.
                        onLoadData(mParams, mApiUrl);
                    }

                });
        MainApp.PullListView_AddSound(mListView);
        return mListView;
    }

    /**
     * Created once and reused, so every row, on every page, is built through getItemView.
     */
    protected MyBaseAdapter<K> getAdapter() {
        if (mAdapter == null) {
            mAdapter = new MyBaseAdapter<K>() {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    return getItemView(position, convertView, parent);
                }

            };
        }
        return mAdapter;
    }

    @Override
    public void onHttpFailure(Exception exception) {

        getAdapter().ResetAdapter();
        // Rolls back the page that failed, so the next pull-up asks for the same page again; for
        // example, a failure on page 3 leaves 2, and the next pull-up makes it 3. Page 1 is never
        // lowered.
        if (mPageIndex > 1) {
            mPageIndex--;
        }
        super.onHttpFailure(exception);
    }

    @Override
    public void onHttpStarted() {
        super.onHttpStarted();
        // Before a new request, removes the tagged empty-state header so it does not stay above
        // the fresh rows; this uses the same "more than one header" test that checkAndSetEmptyView
        // uses to decide to add it.
        if (mDataEmptyView != null && mListView != null) {
            ListView lv = mListView.getRefreshableView();
            if (lv != null && lv.getHeaderViewsCount() > 1) {
                View header = lv.findViewWithTag("myEmptyView");
                if (header != null)
                    lv.removeHeaderView(header);
            }
        }
    }

    @Override
    public void onHttpSuccess(T listBean) {
        if (listBean != null && listBean.getState()) {

            // Passes the rows together with the current page and the server total; RefreshList
            // later compares this total with the adapter's count.
            getAdapter().putData(listBean.getRows(), mPageIndex, listBean.getTotal());
        } else {
            getAdapter().ResetAdapter();
        }

        super.onHttpSuccess(listBean);
        // 释放内存
        if (listBean != null && listBean.getState()) {
            if (listBean.getRows() != null) {
                listBean.getRows().clear();
                listBean.setRows(null);
            }
        }
    }

    @Override
    public void onEvent(DataChangeEvent<T> dataEvent) {
        super.onEvent(dataEvent);
        if (dataEvent != null) {
            // Reloads from the first page only when this class's hashCode is among the event
            // targets and the message is "PushMsgArrived".
            if (dataEvent.Targets.contains(getClass().hashCode()) && dataEvent.Result != null && dataEvent.Result.getMsg() != null) {
                // 收到推送消息时重新加载第一页
                if (dataEvent.Result.getMsg().equals("PushMsgArrived")) {
                    mPageIndex = 1;
                    onLoadData(mParams, mApiUrl);
                }
            }
        }
    }

    @Override
    protected void RefreshList(boolean open) {
        if (open) {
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
                    // Pull-up stays on while rows remain; for example, with a total of 45 and 20
                    // rows loaded the mode is BOTH, and at 45 rows only pull-down is left.
                    if (getAdapter().getCount() < getAdapter().getTotal()) {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                }
            });
        }
    }

    @Override
    protected boolean onDataEmpty(View v, T listBean) {

        if (v != null) {
            // The empty state is shown for a returned list whose total is below 1 when the empty
            // resource and flag are set, and always for a null result. The method returns false in
            // every case.
            if (listBean != null && mDataEmptyResId != -1 && mShowEmpty && getAdapter().getTotal() < 1) {
                checkAndSetEmptyView(v);
            } else if (listBean == null) {
                checkAndSetEmptyView(v);
            }
        }
        return false;
    }

    private void checkAndSetEmptyView(View v) {
        if (emptyView == null || v == null) return;
        ViewGroup p = (ViewGroup) v.getParent();
        // The view is taken out of its previous container so it can be added again. AdapterView
        // parents are skipped because AdapterView does not support removeAllViews.
        if (p != null && !(p instanceof AdapterView)) {
            p.removeAllViews();
        }
        v.setVisibility(View.VISIBLE);
        v.setTag("myEmptyView");
        ListView lv = mListView.getRefreshableView();

        // 有头部视图时把空视图作为头部加入,否则使用列表的空视图
        if (lv.getHeaderViewsCount() > 1) {
            // Added only once; the tag set above is what makes a second call find it. The header
            // is given a fixed height of 200 dp.
            if (lv.findViewWithTag("myEmptyView") == null) {
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dip2px(200.0F));
                v.setLayoutParams(lp);
                lv.addHeaderView(v);
            }
        } else if (lv.getFooterViewsCount() <= 1) {
            // With no more than one footer, the base onDataEmpty places the view in the emptyView
            // container, which then becomes the list's empty view.
            super.onDataEmpty(v, null);
            mListView.setEmptyView(emptyView);

        }
    }

    protected View getItemView(int position, View itemView, ViewGroup parent) {

        // While the adapter total is below 1, the view passed in is returned unbound.
        if (mAdapter != null && mAdapter.getTotal() >= 1) {
            // mEntityBean holds this row's item so that BindItemView can read it.
            mEntityBean = mAdapter.getItem(position);

            if (itemView == null) {
                itemView = getLayoutInflater().inflate(mLayout_View_item, parent, false);
            }
            aqClient.recycle(itemView);
            itemView = BindItemView(position, itemView, parent);

        }
        return itemView;
    }

    /**
     * Returns the row unchanged; subclasses override this to fill the row from mEntityBean.
     */
    protected View BindItemView(int position, View itemView, ViewGroup parent) {

        return itemView;
    }

    /**
     * @param apiUrl 请求网络的地址
     * @category 加载网络数据
     */
    @Override
    public void onLoadData(Map<String, Object> params, String apiUrl, boolean isRefresh, long expire) {
        // For example, page 3 with a page size of 20 sends offset 40 and limit 20.
        params.put("offset", (mPageIndex - 1) * mPageSize);
        params.put("limit", mPageSize);
        super.onLoadData(params, apiUrl, isRefresh, expire);
    }

}
