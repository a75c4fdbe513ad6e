/*
 * Lists the logged-in user's follow-up visits for one customer page by page, and deletes a visit
 * on long press. Fragment_Load sets the list URL and filters, onLoadData adds offset and limit,
 * and LoadUI appends one row per visit, tagged with its visitId. A delete posts visitStatus -1 as
 * request 101; on success the row is removed and deleteCount grows, so the next page's offset
 * moves back by the rows already removed. Tapping a row opens CustomerFollowEditFrag read-only
 * with its bean, and the add buttons open it for a new visit.
 */
package com.syvotix.ibroker.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.VisitsBean;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.FiltersBean;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

////////客户跟进列表///////////////
@ContentView(R.layout.customer_follow)
public class CustomerFollowFrag extends HoloBaseFragment<IListEntity<VisitsBean>> {

	@ViewInject(R.id.c_vinfo_empty)
	private View c_vinfo_empty;
	@ViewInject(R.id.c_vinfo_list)
	private LinearLayout c_vinfo_list;
	@ViewInject(R.id.c_vinfo_edit)
	private LinearLayout c_vinfo_edit;
	@ViewInject(R.id.c_btn_more)
	private Button c_btn_more;

	@Override
	protected void Fragment_Load() {
		mApiUrl = ConfigUrl.getConfigInstance().getCustomerVisitsList;
		mPageIndex = 1;

		FiltersBean filter = new FiltersBean();
		// Two "eq" rules on customerId and userId, serialised to JSON under "filters".
		FiltersBean.RuleBean r = filter.new RuleBean();
		r.field = "customerId";
		r.op = "eq";
		r.data = mKeyID;
		filter.getRules().add(r);
		
		r = filter.new RuleBean();
		r.field = "userId";
		r.op = "eq";
		r.data = LocalCookie.getUserID();
		filter.getRules().add(r);
		

		mParams.put("filters", JsonUtil.toJSONString(filter));
	}

	/**
	 * Visits deleted since the list was last loaded from page 1.
	 */
	private int deleteCount = 0;
	
	@Override
	public void onLoadData(Map<String, Object> params,String apiUrl) {
		// With page size 10, page 3 and 2 deletes: (3-1)*10-2 = 18. A negative result is clamped
		// to 0. Page 1 rebuilds the list, so deletes made before it no longer count.
		if(mPageIndex == 1)
			deleteCount = 0;
		int offset = (mPageIndex -1) * mPageSize - deleteCount;
		if(offset<0){
			offset = 0;
		}
		params.put("offset", offset); 
		params.put("limit", mPageSize);
		
		super.onLoadData(params,apiUrl);
	}
	
	@Override
	public void onHttpFailure(Exception ex) {

		// Undoes the page increment from loadBtnOnClick so the next tap retries the same page;
		// page 1 never drops below 1.
		if(mPageIndex > 1){
			mPageIndex--;
		}
		
		c_btn_more.setEnabled(true);
		c_btn_more.setText("加载更多...");
		
		super.onHttpFailure(ex);
	}
	
	@Override
	protected void LoadUI(IListEntity<VisitsBean> lst) {
		// Page 1 replaces the list, while later pages append to it.
		if(mPageIndex ==1){
			c_vinfo_list.removeAllViews();
		}
		
		if (lst != null && lst.getRows() != null
				&& lst.getRows().size() > 0) {
			
			c_vinfo_empty.setVisibility(View.GONE);
			c_vinfo_edit.setVisibility(View.VISIBLE);

			for (int i=0; i< lst.getRows().size() ; i++) {
				
				final VisitsBean bean = lst.getRows().get(i);

				// Visits already shown are skipped by tag, so overlapping pages do not add the
				// same row twice.
				if(c_vinfo_list.findViewWithTag(bean.getVisitId()) == null){
					
					final View child = getLayoutInflater().inflate(R.layout.customer_follow_item);
					child.setTag(bean.getVisitId());
					// Points aqClient at the new row so the following id lookups fill that row.
					aqClient.recycle(child);
					
					// The icon follows visitTypeId "1" to "7", and any other value keeps the phone
					// icon; visitTypeId must be non-null.
					int imgResid = R.drawable.cf_phone_talk;
					if(bean.getVisitTypeId().equals("1")){////电话联系
						imgResid = R.drawable.cf_phone_talk;
					}else if(bean.getVisitTypeId().equals("2")){////面谈
						imgResid = R.drawable.cf_face_talk;
					}else if(bean.getVisitTypeId().equals("3")){////微信
						imgResid = R.drawable.cf_wechat;
					}else if(bean.getVisitTypeId().equals("4")){////QQ
						imgResid = R.drawable.cf_qq;
					}else if(bean.getVisitTypeId().equals("5")){////短信
						imgResid = R.drawable.cf_message;
					}else if(bean.getVisitTypeId().equals("6")){////邮件
						imgResid = R.drawable.cf_mail;
					}else if(bean.getVisitTypeId().equals("7")){////其他
						imgResid = R.drawable.cf_others;
					}
					

					aqClient.id(R.id.cf_status).image(imgResid);
					aqClient.id(R.id.cf_title).text(bean.getVisitType()+"-"+bean.getVisitProgress());
					aqClient.id(R.id.cf_txt_msg).text(bean.getVisitMemo());

					aqClient.id(R.id.cf_time).text(TimeUtil.converTime(bean.getVisitTime()));
					aqClient.id(R.id.cf_txt_loc).text(bean.getVisitAddr());
					
					aqClient.id(child).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							Bundle bundle = new Bundle();
							bundle.putSerializable("_object", bean);
							showFragment(CustomerFollowEditFrag.class, bundle);
						}
						
					});
					
					aqClient.id(child).longClicked(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							Confirm(R.string.delete_this_tip,new ToastUtil.OnDailogClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,int which) {
									deleteVisit(bean.getVisitId(),child);
								}
							});
							return true;
						}
					});
					
					c_vinfo_list.addView(child);
				}
			}
			
			// Hides "more" once the shown rows reach the server total; for example, 20 shown of 25
			// keeps it visible.
			if(c_vinfo_list.getChildCount() >= lst.getTotal()){
				c_btn_more.setVisibility(View.GONE);
				return;
			}
			// Shown again when a reload brings more rows than are listed.
			c_btn_more.setVisibility(View.VISIBLE);
		}

		// Reached when the reply is empty or more rows remain; resets the button from its loading
		// state.
		c_btn_more.setText("加载更多...");
		c_btn_more.setEnabled(true);
	}
	
	/**
	 * Row waiting for its delete reply; only one is tracked at a time.
	 */
	private View delChild;
	private void deleteVisit(String vid,View child){
		delChild = child;
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("visitId", vid);
		params.put("visitStatus", -1);
		PostData(params,ConfigUrl.getConfigInstance().saveOrUpdateCustomerVisits,101,IEntity.class);
	}
	
	@Override
	protected void PostBackExt(IEntity bean, int requestCode) {

		// On a successful delete the row is removed and, if it was the last one, the empty view is
		// shown; isDataRefresh is set and delChild is cleared.
		if (bean.getState() && requestCode == 101) {
			deleteCount++;
			if(delChild != null && c_vinfo_list.getChildCount() > 0){
				c_vinfo_list.removeView(delChild);
			}
			if(c_vinfo_list.getChildCount()<1){
				c_vinfo_empty.setVisibility(View.VISIBLE);
				c_vinfo_edit.setVisibility(View.GONE);
				
			}
			isDataRefresh = true;
			delChild = null;
		}
	}

	@Event(R.id.c_btn_more)
	private void loadBtnOnClick(final View btn) {
		c_btn_more.setText("加载中...");
		c_btn_more.setEnabled(false);
		// The page is advanced before loading; onHttpFailure steps it back if the load fails.
		mPageIndex++;
		onLoadData();
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,int layout) {
		View v = super.LoadView(inflater, container,layout);
		// The empty view shows until LoadUI receives rows.
		c_vinfo_empty.setVisibility(View.VISIBLE);
		c_vinfo_edit.setVisibility(View.GONE);
		return v;
	}

	/**
	 * Passes only the customer id, without "_object", so the edit page opens in new-visit mode.
	 */
	@Event({R.id.cf_btn_add,R.id.cc_btn_add})
	private void EditBtnOnClick(View btn) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("_id", mKeyID);
		showFragment(CustomerFollowEditFrag.class, bundle);
	}
	
}
