/*
 * Shows the user's message categories as a list and tracks which ones were read. Fragment_Load
 * sets the endpoint and item layout, adds the user id when logged in, and loads a per-category map
 * of last-read dates from local storage into userStorage. transform compares each row's latest
 * news date with that map to set IsRead, and BindItemView hides the unread tag on read rows. A row
 * click records that row's date in the map, saves the map, and opens NoticeListFrag for the
 * category.
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

public class MyMsgListFrag extends
		ListViewBaseFragment<IListEntity<NewsPageBean>, NewsPageBean> {
	
	/**
	 * Maps "CategoryId_<category>" to the last news date the user opened. transform and the click
	 * handler share this map, so both must build the key the same way.
	 */
	JSONObject userStorage;
	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.mymsg_list);
		mApiUrl = ConfigUrl.getConfigInstance().getMyMsgList;
		mLayout_View_item = R.layout.news_list_item2;

		if(LocalCookie.isLoginAuth()) {
			mParams.put("userId",LocalCookie.getUserID());
		}
		
		userStorage = LocalStorage.getObjectExt("lastReadNews.dat", JSONObject.class);
		if(userStorage==null)
			userStorage = new JSONObject();
	}

	@Override
	public void addHeadViewBeforSetAdapter(PullToRefreshListView listView,View mainView) {
		listView.getRefreshableView().setDividerHeight(0);//消除分隔线
	}
	
	@Override
	public void transform(IListEntity<NewsPageBean> data) {
		// When the map is empty, nothing has been opened yet, so the rows are left untouched.
		if(data == null || data.getRows() == null || data.getRows().size()<=0 ||
				userStorage == null || userStorage.size()<=0)
			return;
		for(NewsPageBean r : data.getRows())
		{
			if(r==null)
				continue;
			
			String keyStr = "CategoryId_" + r.getCategory();
			if(userStorage.containsKey(keyStr))
			{
				// Converting through toString reads the date whether the stored value came back as
				// a number or as a string.
				long lastTime = Long.valueOf(userStorage.get(keyStr).toString());
				// A row counts as read when the stored date is at least its latest news date. For
				// example, a stored 1000 against a row date of 900 or 1000 marks it read, but
				// against 1200 a newer message has arrived, so the row stays unread.
				if(lastTime>=r.getLastNewsDt())
					r.IsRead = true;
			}
		}
	}

	@Override
	public View BindItemView(int position, View itemView, ViewGroup parent) {
		final NewsPageBean bean = this.mEntityBean;
		
		aqClient.id(R.id.news_title).text(bean.getTitle());
		aqClient.id(R.id.news_content).text(bean.getLastNewsTitle());
		if(bean.getLastNewsDt()>0)
		{
			aqClient.id(R.id.news_date).text(TimeUtil.getTime(new 	Date(bean.getLastNewsDt()))).visible();
		}
		else
		{
			// Rows are recycled, so an earlier item's date is hidden.
			aqClient.id(R.id.news_date).gone();
		}
		
		if(bean.IsRead)
		{
			aqClient.id(R.id.news_read_tag).gone();
		}
		else
		{
			aqClient.id(R.id.news_read_tag).visible();
		}
		
		mImageLoader.loadImage(bean.getImgUrl(),aqClient.id(R.id.news_img).getImageView());
			
		aqClient.id(itemView).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				bean.IsRead = true;
				
				String keyStr = "CategoryId_" + bean.getCategory();
				// The saved value is this row's latest date, so the category shows as unread again
				// once a row with a later date is loaded.
				userStorage.put(keyStr, bean.getLastNewsDt());
				LocalStorage.saveObjectExt(userStorage, "lastReadNews.dat");
				
				Bundle b = new Bundle();
				b.putString("_title", bean.getTitle());
				b.putSerializable("_object", bean);
				
				showFragment(NoticeListFrag.class, b);
			}
		});
		
		return itemView;
	}

}
