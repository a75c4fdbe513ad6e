/*
 * Shows a first-run guide as swipeable full-screen images, with a row of page dots below them.
 * ImageResource sets the page count, the prebuilt page views and the dots alike. The inner
 * PagerAdapter hands out the prebuilt views. onPageSelected turns the current dot red and shows
 * the enter button only on the last page. The button opens MainAct with the first-start flag and
 * closes the guide.
 */
package com.syvotix.ibroker.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvotix.cfph.library.HoloBaseActivity;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.LocalCookie;

import java.util.ArrayList;

public class GuidAct extends HoloBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager mViewPager;
	private ArrayList<View> mPageViews;
	private ImageView[] mGuidDot;
	private LinearLayout mGroup;
	/**
	 * Its length drives mPageViews, mGuidDot and getCount, so adding an image here adds a page and
	 * a dot together.
	 */
	private int[] ImageResource = new int[] {R.drawable.guid_0, R.drawable.guid_1,
		R.drawable.guid_2, R.drawable.guid_3 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageViews = new ArrayList<View>();
		ImageView view;
		for (int i = 0; i < ImageResource.length; i++) {
			view = new ImageView(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view.setImageResource(ImageResource[i]);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			mPageViews.add(view);
		}
		mGuidDot = new ImageView[ImageResource.length];
		// Inflated without a parent so the dots can be added to it before it becomes the content
		// view.
		View contentview = LayoutInflater.from(this).inflate(R.layout.guid, null); 
		mViewPager = (ViewPager) contentview.findViewById(R.id.id_guidePages);
		mGroup = (LinearLayout) contentview.findViewById(R.id.id_dotGroup);
		// 设置分页点
		for (int i = 0; i < ImageResource.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mGuidDot[i] = imageView;
			// Page 0 is shown first, so its dot starts red and the rest start yellow.
			if (i == 0) {
				mGuidDot[i].setBackgroundResource(R.drawable.page_round_red);
			} else {
				mGuidDot[i].setBackgroundResource(R.drawable.page_round_yellow);
			}
			mGroup.addView(imageView);
		}
		setContentView(contentview);
		
		mViewPager.setAdapter(new GuidAdapter());
		mViewPager.setOnPageChangeListener(this);
		contentview.findViewById(R.id.id_btn_in).setOnClickListener(this);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	private class GuidAdapter extends PagerAdapter {
		
		
		@Override
		public int getCount() {
			return ImageResource.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check matches a page to
			// its view.
			return view == object;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageViews.get(position));
			return mPageViews.get(position);
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mGuidDot.length; i++) {
			mGuidDot[position].setBackgroundResource(R.drawable.page_round_red);
			if (position != i) {
				mGuidDot[i].setBackgroundResource(R.drawable.page_round_yellow);
			}
			
		}
		
		// The last index is size minus one, for example 3 with four images; the enter button is
		// visible only there.
		if (position == mPageViews.size() - 1) {
			findViewById(R.id.id_btn_in).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.id_btn_in).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onClick(View v) {
		// Recorded before MainAct starts, so MainAct's initView is told by the extra whether this
		// was the first start.
		Intent it = new Intent(this, MainAct.class).putExtra("firstStart", LocalCookie.getFirstStart());
		// Recorded after the flag is read into the extra, so the value passed along is the one
		// from before this start.
		LocalCookie.setFirstStart();
		ToastUtil.startActivity(this, it);
		// Finishing removes the guide from the back stack, so Back in MainAct does not return
		// here.
		finish();
	}
	
	@Override
	public void onBackPressed() {
	}
}
