/*
 * Lists people the signed-in user may know, requested with that user's ID, and shows each one's
 * nickname, area and round avatar. LoadView places a fixed header above the list once.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.WeChatUserBean;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;

import org.holoeverywhere.LayoutInflater;

/**
 * 可能认识
 */
public class WorkTeamMaybeFrag extends
        ListViewBaseFragment<IListEntity<WeChatUserBean>, WeChatUserBean> {

    @Override
    protected void Fragment_Load() {
        mLayout_View_item = R.layout.team_maybe_list_item;
        // 标题
        mTitle = getString(R.string.work_team_maybe);
        mApiUrl = ConfigUrl.getConfigInstance().getMyTeamMaybeList;
        // Only the signed-in user's ID is sent, with no filter JSON as in WorkTeamFrag. The title
        // above is always replaced, even if one was passed in.
        mParams.put("userId", LocalCookie.getUserID());
    }

    private View vheadView = null;

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container,
            int layout) {
        View v = super.LoadView(inflater, container, layout);
        // The root view must be a LinearLayout or the cast throws. The header goes in at index 0,
        // above the list, and the null check stops a later call from adding it twice.
        if (vheadView == null) {
            vheadView = inflater.inflate(R.layout.team_maybe_list_head);
            LinearLayout ly = (LinearLayout) v;
            ly.addView(vheadView, 0);
        }

        return v;
    }

    @Override
    public View BindItemView(int position, View itemView, ViewGroup parent) {
        final WeChatUserBean bean = this.mEntityBean;
        this.aqClient.id(R.id.news_title).text(bean.getNickName());
        this.aqClient.id(R.id.news_content).text(bean.getLiveArea());
        // Sex value 2 picks the female default avatar for the round image; any other value keeps
        // the male one.
        int defaultHeadId = R.drawable.user_head_male;
        if (bean.getSex() == 2) {
            defaultHeadId = R.drawable.user_head_famale;
        }
        this.mImageLoader.loadCircleImage(bean.getHeaderImg(),
                this.aqClient.id(R.id.news_img).getImageView(), defaultHeadId);

        return itemView;
    }
}
