/*
 * Reuses WorkTeamFrag's member list and sales summary for another user's team, but with no leader
 * card and with every row read-only.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvotix.ibroker.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 他人团队
 */
public class WorkTeamUserFrag extends WorkTeamFrag {

    @Override
    public void addHeadViewBeforSetAdapter(PullToRefreshListView listView,
            View mainView) {
        listView.getRefreshableView().setDividerHeight(0);
        // Only the stats header is built, labeled 他的队员. With just vheadView and vheadTotal set,
        // onHttpSuccess updates only the member count here.
        if (vheadView == null) {
            vheadView = getLayoutInflater().inflate(R.layout.team_list_head);
            vheadTotal = (TextView) vheadView.findViewById(R.id.team_txt_total);
            TextView team_txt_head = (TextView) vheadView
                    .findViewById(R.id.team_txt_head);
            team_txt_head.setText("他的队员");
            listView.getRefreshableView().addHeaderView(vheadView);
        }
    }

    @Override
    public View BindItemView(int position, View itemView, ViewGroup parent) {
        // The parent binds the row first. The arrow is then hidden, the row click is cleared, and
        // the alias with its click handler is removed from view.
        View view = super.BindItemView(position, itemView, parent);
        // 去掉所有的点击事件
        this.aqClient.id(R.id.uc_ico_arrow1).invisible();
        this.aqClient.id(view).clicked(null);
        this.aqClient.id(R.id.teamuser_alias).gone();

        return view;
    }
}
