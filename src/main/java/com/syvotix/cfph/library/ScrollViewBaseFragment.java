/*
 * A pull-to-refresh scroll screen for one entity. Pulling down reloads mParams from mApiUrl, and
 * pulling up does nothing. The subclass content is inflated from mLayout_View_item and injected
 * with xUtils, then placed at the top of the scroll container. That content is hidden while the
 * base class shows an empty or error view, and shown again otherwise.
 */
package com.syvotix.cfph.library;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syvotix.cfph.library.model.IEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.holoeverywhere.LayoutInflater;
import org.xutils.x;

/**
 * 带下拉刷新控件的基类
 */
public abstract class ScrollViewBaseFragment<T extends IEntity> extends
        PullToRefreshFragment<T, PullToRefreshScrollView> {

    @Override
    public int getMainLayout_View() {
        return R.layout.scrollview_title;
    }

    protected LinearLayout mainContainer;
    View customerView;

    @Override
    public PullToRefreshScrollView onCreatePullToRefreshListView(
            LayoutInflater inflater, View mainView) {
        mainContainer = (LinearLayout) mainView
                .findViewById(R.id.id_scroll_main);
        mListView = (PullToRefreshScrollView) mainView
                .findViewById(R.id.id_scroll_listview);
        addHeadViewBeforSetAdapter(mListView, mainView);
        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {

                        // There is no page index here; each pull-down reloads the whole content.
                        setLastUpdatedLabel(refreshView);
                        // 下拉刷新数据
                        onLoadData(mParams, mApiUrl);

                    }

                    // Left empty, so pulling up starts no load.
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {

                    }

                });

        if (mainContainer != null) {
            customerView = BindItemView(inflater, mainView);
            if (customerView != null) {
                // Index 0 places the content above anything the layout already holds in the
                // container.
                mainContainer.addView(customerView, 0);
            }
        }

        return mListView;
    }

    @Override
    protected boolean onDataEmpty(View v, T listBean) {
        boolean isShow = super.onDataEmpty(v, listBean);
        if (customerView != null) {
            // The content is hidden while the empty or error view is showing, and shown otherwise.
            customerView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }
        return isShow;
    }

    protected View BindItemView(LayoutInflater inflater, View parent) {

        View itemView = null;
        // -1 means no content layout, so null is returned and nothing is added.
        if (mLayout_View_item != -1) {
            itemView = inflater.inflate(mLayout_View_item, null);
            // Binds this fragment's annotated fields and handlers to views inside the inflated
            // content.
            x.view().inject(this, itemView);
        }
        return itemView;
    }

}
