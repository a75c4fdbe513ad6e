/*
 * Shows strategy categories as swipeable tabs, one NewsListFrag per NewsPageBean, with titles in a
 * TabPageIndicator. LoadView first builds the tabs from the list saved in subPages.dat by an
 * earlier run. LoadUI then saves each fetched list from getStrategyList (with userId when logged
 * in) for the next run, and builds tabs only if none exist yet. InitViewPager runs its body once
 * per fragment, guarded by fragmentList.
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.TypeReference;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.view.MyViewPager;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.strategy_list)
public class StrategyListFrag extends HoloBaseFragment<IListEntity<NewsPageBean>> {
	/**
	 * Stays null until the tabs are built; once set, it stops InitViewPager from building them
	 * again.
	 */
	private ArrayList<HoloBaseFragment<?>> fragmentList;
	@ViewInject(R.id.strategy_pager)
	private MyViewPager mViewPager;
	@ViewInject(R.id.strategy_indicator)
	private TabPageIndicator myPageIndicator;
	private List<NewsPageBean> subPages;
	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.strategy_list);
		mApiUrl = ConfigUrl.getConfigInstance().getStrategyList;
		if (LocalCookie.isLoginAuth()) {
			mParams.put("userId", LocalCookie.getUserID());
		}
		aqClient.cache(300000);
	}

	@Override
	protected void LoadUI(IListEntity<NewsPageBean> bean) {
		if (bean != null && bean.getRows() != null
				&& bean.getRows().size() > 0) {
			// Tabs built from the saved list keep it, as the titles are read from subPages.
			if (fragmentList == null) {
				this.subPages = bean.getRows();
			}
			// Saved on every load, even when the tabs are kept, so the next LoadView starts from
			// the newest list.
			LocalStorage.saveObjectExt(bean.getRows(), "subPages.dat");
			InitViewPager();
		}
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		View v = super.LoadView(inflater, container, layout);
		subPages = LocalStorage.getObjectExt(
				"subPages.dat",new TypeReference<List<NewsPageBean>>() {});
		InitViewPager();
		return v;
	}

	private void InitViewPager() {
		// Does nothing when there is no saved file and nothing has been fetched yet, or when the
		// tabs already exist.
		if (fragmentList == null && subPages != null) {
			fragmentList = new ArrayList<HoloBaseFragment<?>>();
			for (NewsPageBean sub : subPages) {
				Bundle b = new Bundle();
				// Each child loads its data only when shown and gets its category bean under
				// "_object".
				b.putBoolean("loadDataOnShow", true);
				b.putSerializable("_object", sub);
				fragmentList.add(
						(Fragment.instantiate(NewsListFrag.class, b)));
			}
			mViewPager.setAdapter(new MyFragmentPagerAdapter());
			myPageIndicator.setViewPager(mViewPager);
		}
	}
	/**
	 * Pages and titles come from two lists read by the same index; they line up because
	 * fragmentList was built in subPages order.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter() {
			// Uses the child fragment manager because the pages live inside this fragment.
			super(getChildFragmentManager());
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return subPages.get(position).getTitle();
		}

		@Override
		public HoloBaseFragment<?> getItem(int position) {
			return fragmentList.get(position);
		}
	}
}
