/*
 * A paged, pull-to-refresh list like the plain list base, built on a pinned-section list. Its
 * adapter reports two view types and takes each row's type from PinnedSection entities; type 1
 * rows are pinned. Loads pass through onLoadData, which turns the page index into offset and
 * limit. On success the rows go to the adapter, and RefreshList keeps pull-up on while rows
 * remain. On failure the page index is rolled back and the error view is shown. Empty and error
 * views become a list header when headers exist, and otherwise go to the empty container.
 */
package com.syvotix.cfph.library;

import android.view.View;
import android.view.ViewGroup;

import com.syvotix.cfph.library.adapter.MyBaseAdapter;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.PinnedSection;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public abstract class PinnedSectionListViewBaseFragment<T extends IListEntity<K>, K extends IEntity>
        extends PullToRefreshFragment<T, PullToRefreshPinnedSectionListView> {

    protected MyBaseAdapter<K> mAdapter;

    protected K mEntityBean;

    @Override
    public int getMainLayout_View() {
        return R.layout.pinnedsectionlistview;
    }

    @Override
    public PullToRefreshPinnedSectionListView onCreatePullToRefreshListView(
            LayoutInflater inflater, View mainView) {
        mListView = (PullToRefreshPinnedSectionListView) mainView
                .findViewById(R.id.id_pull_listview);

        // Runs before setAdapter, so subclasses can add header views while the list has no
        // adapter.
        addHeadViewBeforSetAdapter(mListView, mainView);

        mListView.setAdapter(getAdapter());
        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                        setLastUpdatedLabel(refreshView);

                        // Clears the old empty view so it does not cover the list during the
                        // reload.
                        mListView.getRefreshableView().setEmptyView(null);

                        // 下拉刷新数据
                        mPageIndex = 1;
                        // With the page index reset to 1, the offset becomes 0.
                        onLoadData(mParams, mApiUrl);

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                        setLastUpdatedLabel(refreshView);
                        // 上拉加载更多数据
                        mPageIndex++;
                        // The next page is requested; page 2 with a page size of 20 gives offset
                        // 20.
                        onLoadData(mParams, mApiUrl);

                    }

                });

        MainApp.PullListView_AddSound(mListView);
        return mListView;
    }

    protected MyBaseAdapter<K> getAdapter() {
        if (mAdapter == null) {
            // Created once, so every row goes through getItemView and the section logic below.
            mAdapter = new PinnedSectionAdapter();
        }
        return mAdapter;
    }

    private class PinnedSectionAdapter extends MyBaseAdapter<K> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getItemView(position, convertView, parent);
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only rows of view type 1 stay pinned at the top while scrolling.
            return viewType == 1;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types are declared, so the types returned by getItemViewType must be 0 or
            // 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            IEntity model = getItem(position);
            // A PinnedSection entity supplies its own view type; any other entity uses the base
            // adapter's type.
            return model != null && model instanceof PinnedSection ? ((PinnedSection) model)
                    .getViewType() : super.getItemViewType(position);
        }
    }

    @Override
    public void onHttpFailure(Exception exception) {

        getAdapter().ResetAdapter();
        if (mPageIndex > 1) {
            // Steps back from the page that failed, so the next pull-up retries it; page 1 is left
            // unchanged.
            mPageIndex--;
        }
        if (emptyView != null && mErrorView != null) {
            // The error view is shown before the base handler runs, through the same header or
            // empty-view path used for empty data.
            checkAndSetEmptyView(mErrorView);
        }
        super.onHttpFailure(exception);
    }

    @Override
    public void onHttpSuccess(T listBean) {
        if (listBean != null && listBean.getState()) {

            // The total sent here is compared with the row count in RefreshList.
            getAdapter().putData(listBean.getRows(), mPageIndex, listBean.getTotal());
        } else {
            getAdapter().ResetAdapter();
        }
        super.onHttpSuccess(listBean);
        // 释放内存
        if (listBean != null && listBean.getState()) {
            if (listBean.getRows() != null) {
                // Cleared only after super.onHttpSuccess has used the rows.
                listBean.getRows().clear();
                listBean.setRows(null);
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
                    // Example: with a total of 30 and 20 rows the mode is BOTH; once 30 rows are
                    // loaded only pull-down is left.
                    if (getAdapter().getCount() < getAdapter().getTotal()) {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                }
            });
        }
    }

    private void checkAndSetEmptyView(View v) {
        // More than one header means the view is shown as a header; otherwise the base class puts
        // it in the emptyView container.
        if (mListView.getRefreshableView().getHeaderViewsCount() > 1) {
            ListView lv = mListView.getRefreshableView();
            ViewGroup p = (ViewGroup) v.getParent();
            // Detached from its previous parent first so addHeaderView can take it. A view that is
            // already a header of this list is taken out of its headers and put back once.
            if (p != null && p != lv) {
                p.removeView(v);
            }
            lv.removeHeaderView(v);
            lv.addHeaderView(v);
        } else {
            // Passing null makes the base onDataEmpty show the view.
            super.onDataEmpty(v, null);
            mListView.setEmptyView(emptyView);
        }
    }


    @Override
    protected boolean onDataEmpty(View v, T listBean) {
        // Shown only when an empty layout was given and inflated, the flag is on, and the total is
        // below 1. The method always returns false.
        if (mDataEmptyResId != -1 && mDataEmptyView != null && mShowEmpty && getAdapter().getTotal() < 1) {
            checkAndSetEmptyView(mDataEmptyView);
        }
        return false;
    }

    protected View getItemView(int position, View itemView, ViewGroup parent) {

        // The list needs a view for every row, so one is inflated whenever none is recycled.
        if (itemView == null) {
            itemView = getLayoutInflater().inflate(mLayout_View_item, parent, false);
        }
        if (mAdapter != null && mAdapter.getTotal() >= 1) {
            mEntityBean = mAdapter.getItem(position);
            // Rows whose entity state is false are returned without being bound.
            if (mEntityBean.getState()) {
                aqClient.recycle(itemView);
                itemView = BindItemView(position, itemView, parent);
            }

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
        // For example, page 4 with a page size of 10 sends offset 30 and limit 10.
        params.put("offset", (mPageIndex - 1) * mPageSize);
        params.put("limit", mPageSize);
        super.onLoadData(params, apiUrl, isRefresh, expire);
    }

}
