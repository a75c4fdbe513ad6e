/*
 * Lists red packets for the local user and lets each unclaimed one be claimed. Fragment_Load sets
 * the request URL and parameters. BindItemView wires a claim button that posts with request code
 * 101 and remembers the packet in lastPkgbean. PostBackExt reads that field to fill a result
 * dialog that is built once and reused.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.dialog.MyDialogFrag;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.FiltersBean;
import com.syvotix.ibroker.model.RedpacketBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class RedpacketFrag extends
		ListViewBaseFragment<IListEntity<RedpacketBean>, RedpacketBean> {

	View footerView;
	MyDialogFrag alertDlg;
	View successView;
	View failView;
	TextView red_memo;
	/**
	 * Packet whose claim was posted last; PostBackExt reads its memo and marks it claimed on
	 * success.
	 */
	RedpacketBean lastPkgbean;

	@Override
	protected void Fragment_Load() {

		mLayout_View_item = R.layout.redpacket_list_item;
		mTitle = getString(R.string.red_packet);
		mApiUrl = ConfigUrl.getConfigInstance().getRedpacketList;
		FiltersBean filter = new FiltersBean();
		FiltersBean.RuleBean r = filter.new RuleBean();
		r.field = "userId";
		r.op = "eq";
		r.data = LocalCookie.getUserID();
		filter.getRules().add(r);
		// userId is sent both as its own parameter and inside the filter rule.
		mParams.put("userId", LocalCookie.getUserID());
		mParams.put("filters", JsonUtil.toJSONString(filter));
	}

	/**
	 * 添加footer
	 */
	@Override
	public void addHeadViewBeforSetAdapter(PullToRefreshListView listView,
			View mainView) {
		listView.getRefreshableView().setDividerHeight(0);
		// The null check adds the footer only once, even if this is called again.
		if (footerView == null) {
			footerView = getLayoutInflater().inflate(R.layout.redpkg_footer);
			listView.getRefreshableView().addFooterView(footerView);
		}

	}

	@Override
	public View BindItemView(int position, View itemView, ViewGroup parent) {

		final RedpacketBean bean = mEntityBean;

		aqClient.id(R.id.news_title).text(bean.getRedPackTitle());
        aqClient.id(R.id.news_content).text(bean.getRedPackRuleMemo());
        
        // Precision zero rounds to a whole number, so 12.6 shows as "13".
        aqClient.id(R.id.red_packvalue).text(String.format("%.00f", bean.getRedPackValue()));
        
        // Status 1 means already claimed and gets a gray, disabled button. Any other status gets
        // an enabled orange button whose click posts the claim.
        if (bean.getRedPackUserStatus() == 1) {
            aqClient.id(R.id.redpag_btn).text("已领取").background(R.drawable.bg_btn_gray).enabled(false);
        } else {
            aqClient.id(R.id.redpag_btn).text("领   取").background(R.drawable.bg_btn_orange).enabled(true).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Stored before posting, since PostBackExt only receives the reply entity and
                    // the request code.
                    lastPkgbean = bean;
                    Map<String, Object> params = new HashMap<String, Object>();

                    params.put("redPackId", bean.getRedPackId());
                    params.put("userId", LocalCookie.getUserID());

                    PostData(params, ConfigUrl.getConfigInstance().getRedPack, 101,
                            IEntity.class);

                }
            });
        }

        return itemView;
	}

	@Override
	protected void PostBackExt(IEntity bean, int requestCode) {

		// Replies that are not successful, or that carry another request code, show nothing.
		if (bean.getState() && requestCode == 101) {

			// The dialog and its panels are inflated on the first successful reply and reused
			// afterwards; the cancel button only dismisses it.
			if (alertDlg == null) {
				View v = getLayoutInflater().inflate(R.layout.red_pkg_alert);
				
				v.findViewById(R.id.red_btn_canncel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertDlg.dismiss();

                        }
                    });
				
				successView = v.findViewById(R.id.red_success_pln);
				failView = v.findViewById(R.id.red_fail_pln);
				red_memo = (TextView) v.findViewById(R.id.red_memo);
				alertDlg = new MyDialogFrag(v, "红包详情");
				alertDlg.setHideBottom(true);
			}

			red_memo.setText(lastPkgbean.getRedPackRuleMemo());
			String strMsg = bean.getMsg();
			// An empty message or "0" shows the failure panel and leaves the list as it is. Any
			// other message marks the packet claimed, reloads the list and shows the success
			// panel.
			if (StringUtil.isEmpty(strMsg)
					|| strMsg.equals("0")) {
				successView.setVisibility(View.GONE);
				failView.setVisibility(View.VISIBLE);

			} else {
				lastPkgbean.setRedPackUserStatus(1);
				isDataRefresh = true;
				onLoadData(mParams, mApiUrl);

				successView.setVisibility(View.VISIBLE);
				failView.setVisibility(View.GONE);
			}
			alertDlg.show(this.getChildFragmentManager());
		}
	}
}
