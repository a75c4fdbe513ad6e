/*
 * Shows the user center: profile header, verification status, team icon and earnings figures, plus
 * rows that open other screens. On load it requests getUserInfo for the logged-in user. LoadUI
 * then saves the returned bean back into LocalCookie and fills the header and figures. The title
 * bar and pull-to-refresh header are both coloured light orange, and the title bar carries a
 * settings button.
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvotix.cfph.library.ScrollViewBaseFragment;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.ImgUploader;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.comm.RiseNumber;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.DecimalFormat;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class UserFrag extends ScrollViewBaseFragment<LoginUserBean> {
	@ViewInject(R.id.u_txt_monthmoney) private TextView u_txt_monthmoney;
	@ViewInject(R.id.u_txt_monthorder) private TextView u_txt_monthorder;
	
	
	@Override
	protected void Fragment_Load() {
		// userId is added only when logged in. mEntityBean is taken from the cookie right away, so
		// handlers such as bankCardOnClick have data before the request returns.
		mIsFirstShow = true;
		mTitle = " ";
		mLayout_View_item = R.layout.user_center;
		mApiUrl = ConfigUrl.getConfigInstance().getUserInfo;
		if (LocalCookie.isLoginAuth())
			mParams.put("userId", LocalCookie.getUserID());
		mEntityBean = LocalCookie.getLoginInfo();
	}
	
	@Event(value = R.id.uc_item_name,type = View.OnClickListener.class)
	private void name_pln_OnClick(View btn){
		showFragment(QrcodeFrag.class);
	}
	
	
	@Event(value = R.id.uc_head_img,type = View.OnClickListener.class)
    private void head_plnOnClick(View btn){
		showFragment(UserEditFrag.class);
	}
	
	@Event(value = R.id.uc_item_validate,type = View.OnClickListener.class)
    private void validateOnClick(View btn){
		// Opening the verification screen is blocked while ImgUploader.IsUpload is set; LoadUI
		// shows "照片上传中" in that state.
		if (!ImgUploader.IsUpload)
			showFragment(UserValidateFrag.class);
	}
	
	@Event(value = R.id.uc_item_ordercount,type = View.OnClickListener.class)
    private void ordercountOnClick(View btn){
		Bundle bundle = new Bundle();
		bundle.putString("_id", LocalCookie.getUserID());
		
		showWaitingFragment(OrderCountFrag.class,bundle);
	}
	
	@Event(value = R.id.uc_item_billcount,type = View.OnClickListener.class)
	private void billcountOnClick(View btn){
		Bundle bundle = new Bundle();
		bundle.putString("_id", LocalCookie.getUserID());
		
		showWaitingFragment(BillCountFrag.class,bundle);
	}
	
	@Event(value = R.id.uc_item_bankcard,type = View.OnClickListener.class)
    private void bankCardOnClick(View btn){
		// Only a verification value of 3 opens the bank card list, the same value that turns the
		// status text green in LoadUI.
		if(this.mEntityBean.getCardVerifiy() == 3)
			showFragment(BankCardListFrag.class);
		else
			ToastUtil.showMessage("必须实名认证后才能提现！");
	}
	
	@Event(value = R.id.txt_bill,type = View.OnClickListener.class)
    private void txt_billOnClick(View btn){
		showFragment(BillListFrag.class);
	}
	
	@Event(value = R.id.txt_team,type = View.OnClickListener.class)
    private void txt_teamOnClick(View btn){
		Bundle bundle = new Bundle();
		bundle.putString("teamleader", "teamleader");
		
		showFragment(WorkTeamFrag.class,bundle);
	}
	
	@Event(value = R.id.txt_order_lst,type = View.OnClickListener.class)
    private void txt_order_lstOnClick(View btn){
		showFragment(OrderListFrag.class);
	}

	@Override
	protected void LoadUI(LoginUserBean bean) {
		if (bean != null){
			// The fresh server copy replaces the cookie's login info, so other screens reading
			// LocalCookie see updated values.
			LocalCookie.updateLoginInfo(bean);
			aqClient.id(R.id.uc_txt_name).text(bean.getUserName());
			int defaultHeadId = R.drawable.user_head_male;
			if (bean.getUserSex() == 2)
				defaultHeadId = R.drawable.user_head_famale;
			
			mImageLoader.loadCircleImage(bean.getHeaderImg(),aqClient.id(R.id.uc_head_img).getImageView(),defaultHeadId);
			
			
			// Status text defaults to orange. Value 3 turns it green; otherwise, if an upload is
			// running, the text is replaced with the upload notice.
			aqClient.id(R.id.uc_txt_confirm).textColorId(R.color.orange);
			aqClient.id(R.id.uc_txt_confirm).text(bean.getCardVerifiyStr());
			if (bean.getCardVerifiy() == 3)
				aqClient.id(R.id.uc_txt_confirm).textColorId( R.color.green);
			else if (ImgUploader.IsUpload)
				aqClient.id(R.id.uc_txt_confirm).text("照片上传中");
			// Leader value 0 shows the team icon; any other value shows the leader icon.
			if (bean.getLeader() == 0)
				aqClient.id(R.id.uc_head_leader_img).image( R.drawable.team_ico);
			else
				aqClient.id(R.id.uc_head_leader_img).image(R.drawable.user_leader);
			
			DecimalFormat p1 = new DecimalFormat("0.00");
			// Non-pattern characters in these formats are printed literally. For example, 1234.5
			// becomes "累计收益:1234.50元", and 7 becomes "本月单量:7单".
			DecimalFormat fmt3 = new DecimalFormat("累计收益:0.00元");
			DecimalFormat fmt4 = new DecimalFormat("本月单量:0单");
			
			// The two top figures go through RiseNumber with the two-decimal format, while the two
			// lower texts are set directly.
			new RiseNumber((float)bean.getNowUserTotalMoney(),u_txt_monthmoney, p1);
			aqClient.id(R.id.u_txt_money).text(fmt3.format(bean.getUserTotalMoney()));
			new RiseNumber((float)bean.getNowMonthOrderSellEarn(),u_txt_monthorder,p1);
			aqClient.id(R.id.u_txt_order).text(fmt4.format(bean.getNowMonthOrderSuccessNums()));
		}
	}

	@Override
	public void addHeadViewBeforSetAdapter(PullToRefreshScrollView listView,View mainView) {
		// Colours the pull-to-refresh header light orange with white text, matching the title bar
		// set in setTitle.
		listView.getHeaderLayout().setBackgroundColor(getResources().getColor(R.color.light_orange));
		listView.getLoadingLayoutProxy().setTextColor(getResources().getColorStateList(R.color.white));
	}
	
	@Override
    public void setTitle() {
        super.setTitle();
        // After the base title setup, the title bar gets the orange background and no bottom line,
        // and its right button opens settings.
        if (mTitleBar != null) {
        	setTitleBackground(getResources().getColor(R.color.light_orange));
        	View vline = mTitleBar.findViewById(R.id.bottom_line);
        	if (vline != null)
        		vline.setVisibility(View.GONE);
        	mTitleBar.setRightButton(R.drawable.uc_setting, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showFragment(SysSettingFrag.class);
				}});
        }
    }
}
