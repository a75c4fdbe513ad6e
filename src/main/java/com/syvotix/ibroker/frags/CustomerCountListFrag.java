/*
 * Builds a ranking list. The server applies the parent-user filter and the earnings sort, and each
 * row then shows the member's name, last month's earnings and a round avatar. Rows at positions 0
 * to 2 get award badges.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;

import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.FiltersBean;

/**
 * 业绩排名
 * 
 */
public class CustomerCountListFrag extends
		ListViewBaseFragment<IListEntity<LoginUserBean>, LoginUserBean> {

	@Override
	protected void Fragment_Load() {
		mLayout_View_item = R.layout.team_list_item;
		mTitle = this.getString(R.string.customer_count);

		// The team members of the current user, highest last-month earnings first.
		mApiUrl = ConfigUrl.getConfigInstance().getMyTeamList;
		FiltersBean filter = new FiltersBean();
		FiltersBean.RuleBean r = filter.new RuleBean();
		r.field = "parentUserId";
		r.op = "eq";
		r.data = LocalCookie.getUserID();
		filter.getRules().add(r);
		mParams.put("filters", JsonUtil.toJSONString(filter));
		// sidx and sord name the sort field and the direction. The badges in BindItemView follow
		// list position, so they match the ranking only when the server honours this order.
		mParams.put("sidx", "monthOrderEarn");
		mParams.put("sord", "desc");
	}

	@Override
	public View BindItemView(int position, View convertView, ViewGroup parent) {
		LoginUserBean bean = this.mEntityBean;
		aqClient.id(R.id.news_title).text(bean.getUserName());

		// Two decimals, e.g. 1234.5 shows as "上月收益: 1234.50元".
		aqClient.id(R.id.news_content).text(
				String.format("上月收益: %.02f元", bean.getMonthOrderEarn()));

		mImageLoader.loadCircleImage(bean.getHeaderImg(), aqClient
				.id(R.id.news_img).getImageView());

		// Positions are zero-based, so position 0 gets the first-place badge.
		if (position == 0) {
			aqClient.id(R.id.news_img_tag).image(R.drawable.team_award_1)
					.visible();
		} else if (position == 1) {
			aqClient.id(R.id.news_img_tag).image(R.drawable.team_award_2)
					.visible();
		} else if (position == 2) {
			aqClient.id(R.id.news_img_tag).image(R.drawable.team_award_3)
					.visible();
		} else {
			// Rows past the third hide the badge, which also clears one left on a reused row view.
			aqClient.id(R.id.news_img_tag).gone();
		}
		return convertView;
	}

}
