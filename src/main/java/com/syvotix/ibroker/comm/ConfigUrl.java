/*
 * Holds the app's endpoint URLs as instance fields, plus one static chart-axis helper. The URL
 * fields are built from the server bases in BaseConfigUrl when the object is constructed. The
 * single instance is created lazily, and in debug builds the stored release flag is first read
 * from LocalCookie. setRelease switches both server bases between test and production string
 * resources, stores the flag, and rebuilds the instance so every field is computed again.
 */
package com.syvotix.ibroker.comm;

import com.syvotix.cfph.library.http.BaseConfigUrl;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.ibroker.R;

import java.text.DecimalFormat;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.util.AxisAutoValues;
import lecho.lib.hellocharts.util.FloatUtils;

public class ConfigUrl extends BaseConfigUrl {
	private static ConfigUrl myInstance;
	
	/**
	 * Returns the same cached instance as getConfigInstance, typed as the base class.
	 */
	public static BaseConfigUrl getInstance(){
		return getConfigInstance();
	}
	
	public static ConfigUrl getConfigInstance(){
		if(myInstance==null){
			if(LogUtil.isDebug){
				// Only debug builds take the flag saved by setRelease; otherwise the inherited
				// value stands.
				IsRelease=LocalCookie.getCookieB("IsRelease");
			}
			myInstance=new ConfigUrl();
		}
		return myInstance;
	}
		
	public static void setRelease(boolean isRelease){
		IsRelease=isRelease;
		// false selects the test hosts and true the production hosts; both bases always change
		// together.
		if(!IsRelease){
			WebServerUrl=StringUtil.getString(R.string.host_test_domain);
			JavaWebServerUrl=StringUtil.getString(R.string.host_test_domain2);
		}else{
			WebServerUrl=StringUtil.getString(R.string.host_domain);
			JavaWebServerUrl=StringUtil.getString(R.string.host_domain2);
		}
		// Saving the flag lets getConfigInstance restore it in a later debug session.
		LocalCookie.setCookieB("IsRelease", IsRelease);
		// A new instance is required because the URL fields are set only when an object is
		// constructed. Code still holding the old instance keeps the old URLs.
		myInstance=new ConfigUrl();
	}
	
	public ConfigUrl(){
	}
		
	//==================用户相关===========//
	public String signUpOrlogIn=getWebServerUrl("/api/user/login");
	
	//==================资讯相关===========//
	public String getIndexInfo=getWebServerUrl("/api/news/index");
	
	public String getStrategyList=getWebServerUrl("/api/news/strategy");
	public String getNewsList=getWebServerUrl("/api/news/category/news");
	public String getMyMsgList=getWebServerUrl("/api/news/announcement");
	
	public String saveOrUpdateUser=getWebServerUrl("/api/broker/save");
	
	/**
	 * Package-private prefix fields; customerService is the prefix that GetCustomerService appends
	 * an id to.
	 */
	String getDetailInfo=getWebServerUrl("/news/view/");
	String customerService=getWebServerUrl("/news/customer/service/");
	
	/**
	 * Read as-is from a string resource and not joined to either server base, so setRelease does
	 * not change it.
	 */
	public String getQrcodeAddrUrl=StringUtil.getString(R.string.QrcodeAddr);
	
	/**
	 * Each page URL comes from a page id kept in a string resource.
	 */
	public String getAboutTeamUrl=GetDetailInfo(StringUtil.getString(R.string.UrlId_AboutTeam));
	public String getIncomeLowUrl=GetDetailInfo(StringUtil.getString(R.string.UrlId_IncomeLow));
	public String getWithdrawCashUrl=GetDetailInfo(StringUtil.getString(R.string.UrlId_WithdrawCash));
	
	//==================客户相关===========//
	public String getCustomerList=getJavaWebServerUrl("/web/customer/queryForPageList.xhtml");	
	public String saveOrUpdateCustomer=getJavaWebServerUrl("/web/customer/saveOrUpdateCustomer.xhtml");
	public String updateCustomerHeadImg=getJavaWebServerUrl("/web/customer/updateCustomerHeadImg.xhtml");
	public String getCustomerDetail=getJavaWebServerUrl("/web/customer/queryCustomerBaseInfo.xhtml");
	public String getCustomerLabelList=getJavaWebServerUrl("/web/customer/queryForLabelPageList.xhtml");
	public String saveOrUpdateLabel=getJavaWebServerUrl("/web/customer/saveOrUpdateLabel.xhtml");
	public String saveOrUpdateLabelExt=getJavaWebServerUrl("/web/customer/saveOrUpdateLabelCustomer.xhtml");
	
	public String getCustomerCarList=getJavaWebServerUrl("/web/customer/queryForCustomerCarPageList.xhtml");	
	public String saveOrUpdateCustomerCar=getJavaWebServerUrl("/web/customer/saveOrUpdateCustomerCar.xhtml");
	public String getCustomerVisitsList=getJavaWebServerUrl("/web/customer/queryForCustomerVisitsPageList.xhtml");	
	public String getCustomerInsuranceList=getJavaWebServerUrl("/web/insurance/queryForInsurancePageList.xhtml");	
	public String deleteInsuranceOrder=getJavaWebServerUrl("/web/insurance/deleteInsuranceOrder.xhtml");	
	public String getOrderProductsList=getJavaWebServerUrl("/web/insurance/queryForInsuranceOffersList.xhtml");
	public String saveOrUpdateInsuranceRatio=getJavaWebServerUrl("/web/insurance/saveOrUpdateInsuranceRatio.xhtml");
	public String getShareOrderUrl=getJavaWebServerUrl("/web/insurance/initOrderShare.xhtml");	
	
	//专享版
	public String setSpecialtyUserProductRatio=getJavaWebServerUrl("/web/specialty/setSpecialtyUserProductRatio.xhtml");	
	public String queryUserTeamInfo=getJavaWebServerUrl("/web/user/queryUserTeamInfo.xhtml");	
	public String queryUserTeamSellTj=getJavaWebServerUrl("/web/user/queryUserTeamSellTj.xhtml");	
	
	
	//==================数据字典相关===========//
	public String getDictsList=getJavaWebServerUrl("/web/common/getDictCustom.xhtml");	
	public String getSysBankList=getJavaWebServerUrl("/web/common/getBacks.xhtml");
	
	public String getCompanyList=getJavaWebServerUrl("/web/insurance/queryForProductList.xhtml");	
	public String saveOrUpdateCustomerVisits=getJavaWebServerUrl("/web/customer/saveOrUpdateCustomerVisits.xhtml");
	public String getCitysList=getJavaWebServerUrl("/web/common/getCitys.xhtml");
	public String getProvincesList=getJavaWebServerUrl("/web/common/getProvinces.xhtml");
	public String getUserInfo=getJavaWebServerUrl("/web/user/queryUserInfo.xhtml");	
	public String getSpecialtyUserInfo=getJavaWebServerUrl("/web/specialty/querySpecialtyUserInfo.xhtml");	
	public String html_car_insur=getJavaWebServerUrl("/car_insur/car_insur_plan.html");	
	public String html_car_detail=getJavaWebServerUrl("/car_insur/car_insur_detail.html");	
	public String getMyTeamList=getJavaWebServerUrl("/web/user/queryForPageList.xhtml");	
	public String updateUserRemarkName=getJavaWebServerUrl("/web/user/updateUserRemarkName.xhtml");	
	public String getMyTaskList=getJavaWebServerUrl("/web/userTask/queryUserTaskList.xhtml");	
	public String getMyTeamMaybeList=getJavaWebServerUrl("/web/user/queryForWechatUserPageList.xhtml");	
	public String getRedpacketList=getJavaWebServerUrl("/web/redPack/queryRedPackList.xhtml");	
	public String getRedPack=getJavaWebServerUrl("/web/redPack/getRedPack.xhtml");	
	public String bindBankCard=getJavaWebServerUrl("/web/user/saveOrUpdateUserBackCard.xhtml");	
	public String getMyBankCardList=getJavaWebServerUrl("/web/user/queryUserBackCardList.xhtml");	
	public String applyUserEarn=getJavaWebServerUrl("/web/userEarn/applyForAdvanceMoney.xhtml");	
	public String getUserEarn=getJavaWebServerUrl("/web/userEarn/queryUserNowAdvanceMoney1.xhtml");	
	public String getUserQrcodeAddr=getJavaWebServerUrl("/web/user/updateUserQrcodeAddr.xhtml");	
	public String getUserBillList=getJavaWebServerUrl("/web/userEarn/queryUserBillPageList.xhtml");	
	public String getUserBillDetail=getJavaWebServerUrl("/web/userEarn/queryUserBillDetail.xhtml");	
	public String updateCustomerBindStatus=getJavaWebServerUrl("/web/customer/updateCustomerBindStatus.xhtml");
	public String getBillStatistics=getJavaWebServerUrl("/web/statistics/queryStatistics.xhtml");

	//==================利益图表===========//
	public static int getAutoGeneratedAxisValues(float start, float stop, int steps, List<AxisValue> axisYValues){
	    // The chart library chooses the rounded tick values between start and stop for about the
	    // given number of steps. Each tick is labelled and appended to axisYValues as an
	    // AxisValue. The return value is the character length of the longest label.
	    AxisAutoValues autoValues = new AxisAutoValues();
	    FloatUtils.computeAutoGeneratedAxisValues(start, stop, steps, autoValues);
	    
	    String lblAxis;
	    DecimalFormat  decFmt;
	    
		int maxYlblLen = 0;
		// When the library yields no values, nothing is added and 0 is returned.
		if(autoValues!=null&&autoValues.values!=null){
			for (int i = 0; i < autoValues.values.length; i++) {
				float f =autoValues.values[i];
				
				 // Values from 10000 up are shown in units of 万 with digit grouping and up to two
				 // decimals. For example, 125000 gives 12.5万 and 1234567 gives 123.46万.
				 if (f>=10000) {
					decFmt=new DecimalFormat("#,##0.##万");
					lblAxis = decFmt.format(f / 10000);	
				 }else{
            		 // Smaller values, including negative ones, are shown with no decimals, so
            		 // 2500.6 gives 2501.
            		 lblAxis=String.format("%.00f",f);
				 }
				
				if (lblAxis.length() > maxYlblLen) {
						maxYlblLen = lblAxis.length();
				}
				axisYValues.add((new AxisValue(f)).setLabel(lblAxis));
			}
		}
		return maxYlblLen;
	}
	
	//==================个人设置===========//
	public String GetCustomerService(String id){
		// Plain concatenation: the id follows straight after the prefix built from
		// /news/customer/service/.
		return customerService+id;
	}
}
