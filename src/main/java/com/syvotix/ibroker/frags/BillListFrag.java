/*
 * Lists the current user's bills by sending the bill-list endpoint a JSON filter that matches
 * userId to the logged-in user. Each row shows the memo, the date split into month-day and
 * hour-minute parts, an in or out icon and a signed amount. Tapping a row opens BillDetailFrag
 * with the bill id stored under "_id".
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.BillBean;
import com.syvotix.ibroker.model.FiltersBean;

import java.util.Date;

import org.holoeverywhere.LayoutInflater;

/**
 * 账单列表
 * 
 */
public class BillListFrag extends
		ListViewBaseFragment<IListEntity<BillBean>, BillBean> {

	@Override
	protected void Fragment_Load() {
		mLayout_View_item = R.layout.bill_list_item;
		mTitle = this.getString(R.string.my_bill);
		mApiUrl = ConfigUrl.getConfigInstance().getUserBillList;
		// 加载我的账单列表数据
		FiltersBean filter = new FiltersBean();
		// RuleBean is an inner class, so it has to be created through a FiltersBean instance.
		FiltersBean.RuleBean r = filter.new RuleBean();
		r.field = "userId";
		r.op = "eq";
		r.data = LocalCookie.getUserID();
		filter.getRules().add(r);

		// The whole filter travels as one JSON string parameter rather than as separate fields.
		mParams.put("filters", JsonUtil.toJSONString(filter));
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int getLayout) {
		View rootView = super.LoadView(inflater, container, getLayout);
		// Removes the dividers between bill rows.
		this.mListView.getRefreshableView().setDividerHeight(0);
		return rootView;
	}

	@Override
	public View BindItemView(int position, View convertView, ViewGroup parent) {
		// Copied to a final local so the click listener keeps this row's bean.
		final BillBean bean = this.mEntityBean;
		aqClient.id(R.id.news_content).text(bean.getMemo());
		// 设置时间
		String timeStr = bean.getCreatedAt();
		// When createdAt is empty, neither time field is set.
		if (!StringUtil.isEmpty(timeStr)) {
			Date dt = TimeUtil.parseDate(timeStr);
			aqClient.id(R.id.bill_time1).text(
					TimeUtil.formatDate(dt, "M月d日"));
			aqClient.id(R.id.bill_time2).text(
					TimeUtil.formatDate(dt, "HH:mm"));
		}
		String strAdd = "+";
		int defaultHeadId = R.drawable.bill_in;
		// Only bill-do-type 2 counts as outgoing and shows no sign. Any other value gets "+" and
		// the incoming icon, e.g. 8 becomes "+8.00".
		if (bean.getBillDoType() == 2) {
			strAdd = "";

			defaultHeadId = R.drawable.bill_out;
		}

		aqClient.id(R.id.news_img).image(defaultHeadId);
		aqClient.id(R.id.bill_amount).text(
				strAdd + String.format("%.02f", bean.getBillMoney()));

		// 点击事件
		aqClient.id(convertView).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("_id", bean.getBillId());
				BillListFrag.this.showWaitingFragment(BillDetailFrag.class,
						data);
			}
		});
		return convertView;
	}

}
