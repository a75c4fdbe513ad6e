/*
 * Shows one team member's detail page and lets the viewer adjust that member's per-product ratios.
 * Fragment_Load sets the endpoint and adds the member's userId from the "_object" argument to the
 * request parameters, and LoadUI fills the header, statistics and one row per product from the
 * returned TeamUserInfo. Each product row gets a ChangeListener, whose picker posts a ratio change
 * with request code 101. lastPicker and lastSet carry the chosen row and label over to PostBack,
 * which writes the label into that row once the response reports success.
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.adapter.DropDownAdapter;
import com.syvotix.cfph.library.dialog.MyPopupWindow;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.model.SysDictsBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.view.DropDownPicker;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.model.TeamUserBean;
import com.syvotix.ibroker.model.TeamUserInfo;
import com.syvotix.ibroker.model.TeamUserProduct;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.team_user_detail)
public class TeamUserFrag extends HoloBaseFragment<TeamUserInfo> {
	@ViewInject(R.id.uc_pln_list)
	private LinearLayout uc_pln_list;

	/**
	 * Supplies the name, phone, photo and userId for every view and request on this page; it is
	 * set only when the arguments carry "_object".
	 */
	LoginUserBean teamUser;
	/**
	 * Set by a row's OK handler and read by PostBack for code 101, so the reply updates the row
	 * that made the request.
	 */
	private TextView lastPicker;
	private String lastSet;
	@Override
	protected void Fragment_Load() {
		mTitle = "我的队员";
		// Request parameters added below are sent to this endpoint when the page loads.
		mApiUrl = ConfigUrl.getConfigInstance().getSpecialtyUserInfo;
		if(getArguments().containsKey("_object")){
			teamUser = (LoginUserBean)getArguments().getSerializable("_object");
			mParams.put("userId", teamUser.getUserId());
		}
		aqClient.cache(1000L);
	}
	@Event(R.id.uc_btn_call)
	private void CallBtnOnClick(View btn) {
		AppUtil.callPhone(getActivity(), teamUser.getPhone());
	}
	
	@Event(R.id.uc_btn_msg)
	private void MsgBtnOnClick(View btn) {
		AppUtil.sendSms(getActivity(),teamUser.getPhone(), "");

	}
	@Event(R.id.uc_order_count)
	private void ordercountOnClick(View btn) {
		Bundle bundle = new Bundle();
		// The same title pattern (member name plus a label) is reused for the bill and team
		// screens; each passes the member's userId as "_id".
		bundle.putString("_title", teamUser.getUserName2()+"的"+getString(R.string.sales_count));
		bundle.putString("_id", teamUser.getUserId());
		showWaitingFragment(OrderCountFrag.class, bundle);
	}
	@Event(R.id.uc_bill_count)
	private void billcountOnClick(View btn) {
		Bundle bundle = new Bundle();
		bundle.putString("_title", teamUser.getUserName2()+"的"+getString(R.string.bill_count));
		bundle.putString("_id", teamUser.getUserId());
		showWaitingFragment(BillCountFrag.class, bundle);
	}
	@Override
	protected void LoadUI(TeamUserInfo bean) {
		if(bean!=null){
			aqClient.id(R.id.uc_txt_name).text(teamUser.getUserName2());
			aqClient.id(R.id.uc_txt_phone).text(teamUser.getPhone());
			int defaultHeadId = R.drawable.user_head_male;
			// Only sex code 2 picks the female placeholder; every other value keeps the male one.
			if(teamUser.getUserSex()==2)
				defaultHeadId = R.drawable.user_head_famale;

			mImageLoader.loadCircleImage(teamUser.getHeaderImg(), aqClient.id(R.id.uc_head_img).getImageView(),defaultHeadId);
			TeamUserBean userBean = bean.getStatistics();
			if(userBean!=null){
				// Patterns with literal text print that text around the number, so 12.5 with
				// "0.00" gives "12.50" and 7 in the order pattern gives the prefix, 7, then the
				// suffix.
				DecimalFormat df = new DecimalFormat("0.00");
				
				DecimalFormat df3 = new DecimalFormat("累计收益:0.00元");
				DecimalFormat df4 = new DecimalFormat("本月单量:0单");
				DecimalFormat df5 = new DecimalFormat("0 人");
				aqClient.id(R.id.u_txt_monthmoney).text(df.format(userBean.getNowUserTotalMoney()));
				aqClient.id(R.id.u_txt_money).text(df3.format(userBean.getUserTotalMoney()));
				aqClient.id(R.id.u_txt_monthorder).text(df.format(userBean.getNowMonthOrderSellEarn()));
				aqClient.id(R.id.u_txt_order).text(df4.format(userBean.getNowMonthOrderSuccessNums()));
				
				aqClient.id(R.id.uc_txt_user_num).text(df5.format(userBean.getTeamInviteNums()));
				// The arrow and click handler appear only when the member has invited someone;
				// otherwise the handler is cleared so one from an earlier load does not stay
				// active.
				if(userBean.getTeamInviteNums()>0){
					aqClient.id(R.id.uc_ico_arrow).visible();
				
					aqClient.id(R.id.uc_look_team).clicked(new OnClickListener() {
						@Override
						public void onClick(View v) {
							 Bundle bundle = new Bundle();
				             bundle.putString("_title", teamUser.getUserName2()+"的团队");
				             bundle.putString("_id", teamUser.getUserId());
				             showFragment(WorkTeamUserFrag.class, bundle);
						}
					});
				}
				else{
					aqClient.id(R.id.uc_ico_arrow).invisible();
					aqClient.id(R.id.uc_look_team).clicked(null);
				}
			}
			List<TeamUserProduct> productList = bean.getRatioMaps();
			// Rows are rebuilt only for a non-empty list and only if the container was injected.
			if(productList!=null&&productList.size()>0&&uc_pln_list!=null){
				uc_pln_list.removeAllViews();

				for (TeamUserProduct p : productList) {
					View convertView = getLayoutInflater().inflate(R.layout.team_price_item);
					// Points later id lookups at the new row, so the calls below fill this row and
					// not the page.
					aqClient.recycle(convertView);
					mImageLoader.loadImage(p.getProductLogo(), aqClient.id(R.id.in_com_icon).getImageView());
					aqClient.id(R.id.in_com_name).text(p.getProductName());
					// Rounds to a whole percent, for example 12.6 becomes "13%".
					TextView tv_ratio_txt = aqClient.id(R.id.in_ratio_txt).text(String.format("%.0f%%", p.getProductRatio())).getTextView();
					// Not stored; the instance stays reachable through the listeners it registers
					// on the row's button and popup.
					new ChangeListener(convertView,tv_ratio_txt,p);
					uc_pln_list.addView(convertView);
				}
				// Back to the page's view, so the header lookups of the next load find their views.
				aqClient.recycle(this.convertView);
			}
		}
	}
	@Override
	protected void PostBack(TeamUserInfo bean, int requestCode) {
		// Runs for any post; only a successful reply to request 101 copies the remembered label
		// into the remembered row.
		if(bean.getState()){
			switch (requestCode) {
			case 101:
				lastPicker.setText(lastSet);
				break;
			}
		}
	}
	/** Lets the user pick a new ratio for one product row and posts the change. */
	private class ChangeListener {
		View MainView;
		TextView mPicker;
		Button settingBtn;
		TeamUserProduct mProductBean;
		private DropDownPicker dropDownList;
		private DropDownAdapter dropAdptCom;
		private MyPopupWindow choosePopup = null;
		private double currentRatio;
		/**
		 * Builds the row's choices, preselects the current ratio and wires the set button to open
		 * the popup, whose OK button sends the change.
		 */
		public ChangeListener(View v, TextView listener,
				TeamUserProduct productBean) {
			super();
			MainView = v;
			mPicker = listener;
			settingBtn = (Button)MainView.findViewById(R.id.in_new_ratio_set);
			
			mProductBean = productBean;

			currentRatio = mProductBean.getProductRatio();
			
			dropDownList = new DropDownPicker(getActivity());
			dropAdptCom = new DropDownAdapter();
			// Both bounds are cut to whole numbers, so min 5.5 and max 8 give the choices 5, 6, 7
			// and 8, each named "n%" with value "n".
			for (int i = (int) mProductBean.getProductMinRatio(); i <= (int) mProductBean
					.getProductMaxRatio(); i++) {
				SysDictsBean dictBean = new SysDictsBean();
				dictBean.setDictName(String.valueOf(i) + "%");
				dictBean.setDictValue(String.valueOf(i));
				dropAdptCom.add(dictBean);
			}
			dropDownList.setAdapter(dropAdptCom);
			// Truncated the same way, so a current ratio of 6.8 preselects 6.
			dropDownList.setSelectValue(String.valueOf((int) currentRatio));

			choosePopup = new MyPopupWindow(getActivity(),
					dropDownList);
			// Keeps the "not available" suffix unless max is above min and above zero; otherwise
			// the title shows the range, for example min 5 and max 8 give 5%-8%.
			String popupTitle = ",暂未开通,请联系团队长";
			if (mProductBean.getProductMaxRatio() > mProductBean
					.getProductMinRatio()
					&& mProductBean.getProductMaxRatio() > 0)
				popupTitle = String.format(",调整范围(%1$.0f%%-%2$.0f%%)",
						mProductBean.getProductMinRatio(),
						mProductBean.getProductMaxRatio());
			choosePopup.setTitle(mProductBean.getProductName()+popupTitle);
			
			settingBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// This convertView is the fragment's page view, since the row view is held in
					// MainView.
					choosePopup.show(convertView);
				}
			});
			
			choosePopup.setmPopupOkListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SysDictsBean selDic = dropDownList.getSelectItem();
					if (selDic!=null) {
						double selection = Double.parseDouble(selDic
								.getDictValue());
						// These are remembered before the comparison, so picking the unchanged
						// value still updates them even though no request is sent.
						lastPicker = mPicker;
						lastSet = selDic.getDictName();
						// Only a different value is posted, and currentRatio takes the new value
						// before the reply arrives.
						if (currentRatio != selection) {
							currentRatio = selection;
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("productId",
									mProductBean.getProductId());
							// The whole-number choice is sent as a double, so "7" goes out as 7.0.
							params.put("productRatio", currentRatio);
							params.put("userId",
									teamUser.getUserId());
							PostData(params, ConfigUrl.getConfigInstance().setSpecialtyUserProductRatio,101);
						}
					}
				}
			});
		}
	
	}
}
