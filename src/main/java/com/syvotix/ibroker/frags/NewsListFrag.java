/*
 * Lists news items, narrowed to one category when a NewsPageBean is passed under "_object", and
 * adds the user id when logged in. If that category has an image, a clickable banner is added as a
 * list header before the adapter is set. Both the banner and each row open the web view for their
 * bean.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

public class NewsListFrag extends
		ListViewBaseFragment<IListEntity<NewsPageBean>, NewsPageBean> {
	
	/**
	 * The category passed in the arguments. It stays null when none was given, and then no banner
	 * is shown.
	 */
	private NewsPageBean categoryBaen;
	
	@Override
	protected void Fragment_Load() {
		mLayout_View_item = R.layout.news_list_item;
		mApiUrl = ConfigUrl.getConfigInstance().getNewsList;
		aqClient.cache(300000);
		
		if(LocalCookie.isLoginAuth()) {
			mParams.put("userId",LocalCookie.getUserID());
		}
		
		if(getArguments().containsKey("_object")) {
			categoryBaen = (NewsPageBean) getArguments().getSerializable("_object");
			mParams.put("category",categoryBaen.getCategory());
		}
	}
	
	private ImageView vheadBanner = null;
	@Override
	public void addHeadViewBeforSetAdapter(PullToRefreshListView listView,View mainView) {
		listView.getRefreshableView().setDividerHeight(0);//消除分隔线
		
		if(categoryBaen!=null && !StringUtil.isEmpty(categoryBaen.getImgUrl()))
			InitHeadGroup(listView,categoryBaen);
	}
	
	private void InitHeadGroup(PullToRefreshListView mainView,final NewsPageBean bean) {
		// Because this checks the field, repeated calls add the header only once; later calls keep
		// the first banner and its listener.
		if(vheadBanner==null) {
			vheadBanner = new ImageView(getActivity());		
			vheadBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BannerAutoFit(vheadBanner, (float) 0.333333333333, true, 0);
			
			// The image comes from the field, not the parameter. InitHeadGroup is only called with
			// categoryBaen, so both refer to the same bean.
			mImageLoader.loadImage(categoryBaen.getImgUrl(), vheadBanner,800,800);
			
			vheadBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWebFragment(bean);
				}
			});
			mainView.getRefreshableView().addHeaderView(vheadBanner);	
		}
	}

	@Override
	public View BindItemView(int position, View itemView, ViewGroup parent) {
		final NewsPageBean bean = this.mEntityBean;
		
		aqClient.id(R.id.news_title).text(bean.getTitle());
		aqClient.id(R.id.news_content).text(bean.getContent());
		// A row with no creation date skips setting the date text.
		if(bean.getCreatedAt()>0)
		{
			aqClient.id(R.id.news_date).text(TimeUtil.getTime(new 	Date(bean.getCreatedAt()))).visible();
		}
		
		mImageLoader.loadImage(bean.getImgUrl(),aqClient.id(R.id.news_img).getImageView());
		
		aqClient.id(itemView).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWebFragment(bean);
			}
		});
		
		return itemView;
	}

}
