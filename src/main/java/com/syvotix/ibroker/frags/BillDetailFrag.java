/*
 * Shows one bill fetched from the bill-detail endpoint and fills the layout from the returned
 * BillBean in LoadUI. Bill types 1, 2 and 3 show an order panel whose header, when tapped, opens a
 * web page for that insurance order. Other types hide that panel, and type 5 adds a
 * withdrawal-progress row. The shared time label row is reused: order bills show the customer
 * discount there, and other bills show the creation time.
 */
package com.syvotix.ibroker.frags;

import android.view.View;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.model.BillBean;

import org.xutils.view.annotation.ContentView;

/**
 * 账单详细
 * 
 */
@ContentView(R.layout.bill_detail)
public class BillDetailFrag extends HoloBaseFragment<BillBean> {

	@Override
	protected void Fragment_Load() {
		mTitle = this.getString(R.string.bill_detail);
		mApiUrl = ConfigUrl.getConfigInstance().getUserBillDetail;
		mParams.put("billId", mKeyID);
	}

	/**
	 * 绑定详情
	 */
	@Override
	protected void LoadUI(BillBean m) {
		// A null bean leaves the layout exactly as inflated.
		if (null == m)
			return;

		// Two decimals, e.g. 12.5 becomes "12.50". Only bill-do-type 1 gets a "+" prefix and an
		// orange background. Any other value takes the unsigned light-blue branch.
		String strBillMoney = String.format("%.02f", m.getBillMoney());
		if (m.getBillDoType() == 1) {
			strBillMoney = "+" + strBillMoney;
			aqClient.id(R.id.bill_bg).backgroundColorId(R.color.orange);
		} else {
			aqClient.id(R.id.bill_bg).backgroundColorId(R.color.light_blue);
		}
		aqClient.id(R.id.bill_amount).text(strBillMoney);
		aqClient.id(R.id.bill_memo).text(m.getMemo());

		if (m.getBillType() == 1 || m.getBillType() == 2
				|| m.getBillType() == 3) {
			aqClient.id(R.id.uc_ico_arrow).visible();

			String urlStr = "";
			if (m.getBillType() == 1) {
				urlStr = ConfigUrl.getConfigInstance().html_car_detail
						+ "?orderId=" + m.getInsuranceOrderUuid();
			} else {
				// Types 2 and 3 open the same detail page as type 1 but add addrStatus=1 to the
				// query.
				urlStr = ConfigUrl.getConfigInstance().html_car_detail
						+ "?orderId=" + m.getInsuranceOrderUuid()
						+ "&addrStatus=1";
			}
			// Copied into a final local so the anonymous click listener can capture it.
			final String detailUrl = urlStr;

			aqClient.id(R.id.bill_pln_head1).clicked(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BillDetailFrag.this.showWebFragment(detailUrl);
						}
					});

			aqClient.id(R.id.bill_pln2).gone();
			aqClient.id(R.id.bill_pln1).visible();

			aqClient.id(R.id.bill_txt_man).text(m.getUserName());
			aqClient.id(R.id.bill_txt_time).text(m.getCreatedAt());
			aqClient.id(R.id.bill_txt_money).text(
					m.getPriceString(m.getSellPrice(), ""));
			// Ratios are printed rounded with no decimals, e.g. 12.6 shows as "13%".
			aqClient.id(R.id.bill_txt_ratio).text(
					String.format("%.0f%%", m.getProductMaxRatio()));
			aqClient.id(R.id.bill_time_lbl).text("客户优惠");
			aqClient.id(R.id.bill_time_txt).text(
					String.format("%.0f%%", m.getPlanUkbRatio()));
		} else {
			aqClient.id(R.id.uc_ico_arrow).gone();
			aqClient.id(R.id.bill_pln1).gone();
			// For types other than 1, 2, 3 and 5, bill_pln2 keeps whatever visibility the layout
			// gives it.
			if (m.getBillType() == 5) {
				aqClient.id(R.id.bill_pln2).visible();
				aqClient.id(R.id.bill_lbl2).text("提现进度");
				aqClient.id(R.id.bill_txt2).text(m.getAuditStatus());
			}
			aqClient.id(R.id.bill_time_lbl).text("创建时间");
			aqClient.id(R.id.bill_time_txt).text(m.getCreatedAt());
		}

	}

}
