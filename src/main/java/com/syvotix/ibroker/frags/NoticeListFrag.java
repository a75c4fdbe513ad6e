/*
 * Lists the notices of one category, which is passed as the bean under "_object", as MyMsgListFrag
 * does. Pushed events are filtered so that only a push for this category reaches the base handler.
 * Each row binds its title, optional content, date and image, then takes one of three behaviours.
 * keyType 1 opens the order list, a redirect row opens the web view, and any other row stays
 * unclickable while its button expands or collapses long content through AllBtnClick.
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

public class NoticeListFrag extends
		ListViewBaseFragment<IListEntity<NewsPageBean>, NewsPageBean> {

	private NewsPageBean categoryBaen;
	
	@Override
	protected void Fragment_Load() {
		mLayout_View_item = R.layout.news_list_item3;
		mApiUrl = ConfigUrl.getConfigInstance().getNewsList;
		if(LocalCookie.isLoginAuth()) {
			mParams.put("userId",LocalCookie.getUserID());
		}
		
		if(getArguments().containsKey("_object")) {
			categoryBaen = (NewsPageBean) getArguments().getSerializable("_object");
			mParams.put("category",categoryBaen.getCategory());
		}
	}
	
	@Override
	public void onEvent(DataChangeEvent dataEvent) {
		// Events name their receivers by class hash code, and any event not addressed to this
		// class is dropped. For example, with category "5", only an event whose message is
		// "PushMsgArrived" and whose code is 5 is passed to super. The category must parse as an
		// int.
		if (dataEvent == null || !dataEvent.Targets
				.contains(getClass().hashCode()))
			return;
		
		// only refresh when a pushed message of this category arrives
		if(dataEvent.Result!=null && dataEvent.Result.getMsg()!=null && 
				categoryBaen!=null &&
				dataEvent.Result.getMsg().equals("PushMsgArrived") && 
				dataEvent.Result.getCode() == Integer.parseInt(categoryBaen.getCategory()))
			super.onEvent(dataEvent);
	}

	@Override
	public void addHeadViewBeforSetAdapter(PullToRefreshListView listView,View mainView) {
		listView.getRefreshableView().setDividerHeight(0);//消除分隔线
	}

	@Override
	public View BindItemView(int position, final View itemView, ViewGroup parent) {
		final NewsPageBean bean = this.mEntityBean;
		
		aqClient.id(R.id.news_title).text(bean.getTitle());
		
		final TextView tvContent=aqClient.id(R.id.news_content).getTextView();
		final TextView tvLook_btn=aqClient.id(R.id.news_look_btn).getTextView();
		
		if(StringUtil.isEmpty(bean.getContent())){
			tvContent.setVisibility(View.GONE);
		}else{
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText(bean.getContent());
		}

		if(bean.getCreatedAt()>0)
		{
			aqClient.id(R.id.news_date).text(TimeUtil.getTime(new 	Date(bean.getCreatedAt()))).visible();
		}
		else
		{
			// Rows are recycled, so an earlier item's date is hidden.
			aqClient.id(R.id.news_date).gone();
		}
		
		if(StringUtil.isEmpty(bean.getImgUrl())){
			aqClient.id(R.id.news_img).gone();
		}else{
			ImageView vheadBanner = aqClient.id(R.id.news_img).visible().getImageView();
			BannerAutoFit(vheadBanner, (float) 0.333333333333, true, 40);//自动适应大小
			mImageLoader.loadImage(bean.getImgUrl(),vheadBanner);
		}
		
		// Rows are recycled, so a toggle listener and label left by a previous item are reset before
		// the branches below decide again.
		tvLook_btn.setOnClickListener(null);
		tvLook_btn.setText("查看详情");
		
		// keyType 1 rows link to an order: the whole row opens OrderListFrag with keyId as the
		// order number, and the button is shown as plain, non-clickable text.
		if(bean.getKeyType() == 1)
		{
			aqClient.id(itemView).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("orderNum", bean.getKeyId());
					showFragment(OrderListFrag.class, b);
				}
			});
			
			tvLook_btn.setClickable(false);
			tvLook_btn.setTextColor(getResources().getColor(R.color.txtcolor_222));
		}
		else
		{
			// Redirect rows open the web view from anywhere on the row, so the button only serves
			// as a label.
			if(bean.isIsRedirect()) {
				aqClient.id(itemView).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showWebFragment(bean);
					}
				});
				
				tvLook_btn.setClickable(false);
				tvLook_btn.setTextColor(getResources().getColor(R.color.txtcolor_222));
			}
			else
			{
				// Clears any row listener left by a recycled item, since these rows only act
				// through the button.
				aqClient.id(itemView).clicked(null);
				
				// With no content there is nothing to expand, so the button is greyed out and does
				// nothing.
				if(tvContent.getVisibility() != View.VISIBLE)
				{
					tvLook_btn.setClickable(false);
					tvLook_btn.setTextColor(getResources().getColor(R.color.grey_ccc));
				}
				else
				{
					tvLook_btn.setClickable(true);
					
					// line count is only known after layout
					tvContent.post(new Runnable(){
						@Override
						public void run() {
							// Only content longer than three lines is cut to three lines and given
							// the toggle. Shorter content leaves the button grey, with no
							// listener, because the listener was cleared above.
							if(tvContent.getLineCount()>3)
							{
								tvContent.setMaxLines(3);
								
								AllBtnClick clickCls = new AllBtnClick(tvContent);
								tvLook_btn.setOnClickListener(clickCls);
								
								tvLook_btn.setTextColor(getResources().getColor(R.color.txtcolor_222));
							}
							else
							{
								tvLook_btn.setTextColor(getResources().getColor(R.color.grey_ccc));
							}
						}});
				}	
				
			}
			
		}
		
		return itemView;
	}
	
	/**
	 * Toggles one content TextView between expanded and collapsed by reading the button's current
	 * label. The label strings here must therefore match the one set in BindItemView.
	 */
	private class AllBtnClick implements View.OnClickListener 
	{
		TextView m_txt;

		public AllBtnClick(TextView txt) {
			m_txt = txt;
		}

		@Override
		public void onClick(View v) {
			if(null != m_txt)
			{
				TextView btn = (TextView)v;
				if(btn.getText().toString().equals("查看详情"))
				{
					btn.setText("收起内容");
					// Expanding raises the cap to 1000 lines; collapsing sets it to two.
					m_txt.setMaxLines(1000);
				}
				else
				{
					btn.setText("查看详情");
					m_txt.setMaxLines(2);
				}

				// Asks for a new layout so the row's height follows the new line cap.
				m_txt.requestLayout();
			}
		}
	
	}
}
