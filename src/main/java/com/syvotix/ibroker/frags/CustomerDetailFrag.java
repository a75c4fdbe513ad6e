/*
 * Shows one customer's details: name, phone, head image and label tags, with a three-page pager of
 * info, follow-up and order child fragments below. Fragment_Load reads the customer passed under
 * "_object" and sets the id and parameters for the detail request, and LoadUI repaints the header
 * and pager for each non-null bean it receives. LoadView also calls LoadUI with the cached
 * argument, so the screen shows that customer at once. Changing the head image is a chain: the
 * photo dialog leads to an ImageDataEvent, which starts an upload, whose ImageUploadEvent posts
 * the new URL with code 101, and PostBack applies it. Both events are matched to this instance by
 * comparing their code with hashCode().
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.events.ImageDataEvent;
import com.syvotix.cfph.library.events.ImageUploadEvent;
import com.syvotix.cfph.library.model.CarInfoBean;
import com.syvotix.cfph.library.model.CustomerBean;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.MyViewPager;
import com.syvotix.cfph.library.view.flowlayout.FlowLayout;
import com.syvotix.cfph.library.view.flowlayout.TagAdapter;
import com.syvotix.cfph.library.view.flowlayout.TagFlowLayout;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.customer_detail)
public class CustomerDetailFrag extends HoloBaseFragment<CustomerBean> {
	@ViewInject(R.id.flowlayout_my)
	private TagFlowLayout flowlayout_my;
	@ViewInject(R.id.textView1)
	private TextView textView1;
	@ViewInject(R.id.textView2)
	private TextView textView2;
	@ViewInject(R.id.textView3)
	private TextView textView3;
	@ViewInject(R.id.c_pager)
	private MyViewPager mViewPager;

	private ArrayList<HoloBaseFragment<?>> fragmentList;

	/**
	 * Starts as the customer from the "_object" argument and is replaced by each non-null bean
	 * given to LoadUI; the child pages receive it in their bundle.
	 */
	CustomerBean mainCustomer;

	@Override
	protected void Fragment_Load() {
		noticePageAdd(CustomerListFrag.class.hashCode());
		
		mTitle = getString(R.string.customer_detail);
		mApiUrl = ConfigUrl.getConfigInstance().getCustomerDetail;
		
		// If "_object" is absent or null, mKeyID keeps whatever value it already had, and that
		// value is sent as "customerId".
		if (getArguments().containsKey("_object")){
			mainCustomer = (CustomerBean) getArguments().getSerializable("_object");
			if (mainCustomer != null){
				mKeyID = mainCustomer.getCustomerId();
			}
		}
		
		mParams.put("customerId", mKeyID); // 客户Id
		// The car list asked for here is what InitViewPager later hands to the info page.
		mParams.put("carInfo", 1); //客户车辆信息
	}

	@Override
	protected void LoadUI(CustomerBean bean) {
		// A null bean leaves the screen as it was.
		if (bean != null){
			mainCustomer = bean;
			InitView(bean);
			// The first call builds the pager; later calls only refresh page 0 with the car list.
			InitViewPager();
		}
	}
	
	private void InitView(CustomerBean bean) {
		aqClient.id(R.id.txt_userName).text(bean.getCustomerName());
		aqClient.id(R.id.txt_phone).text(bean.getCustomerPhone());
		// With no URL the layout's default image stays; the URL is also stored as the image view's
		// tag.
		if (!StringUtil.isEmpty(bean.getHeadImg())) {
			mImageLoader.loadImage(bean.getHeadImg(), aqClient.id(R.id.c_head_img).tag(bean.getHeadImg()).getImageView(), 
					R.drawable.customer_head);
		}

		// Each label string becomes one inflated tag_button; inflating with attachToRoot false
		// leaves adding the view to the flow layout.
		TagAdapter<String> mAdapter = new TagAdapter<String>(bean.getCustomerLabel()) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {
				Button tv = (Button) getLayoutInflater().inflate(R.layout.tag_button, flowlayout_my, false);
				tv.setText(s);
				return tv;
			}
		};
		
		flowlayout_my.setAdapter(mAdapter);
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
		View v=super.LoadView(inflater, container, layout);

		// Tags on this screen are for display only; labels are changed in CustomerEditFrag.
		flowlayout_my.setClickable(false);
		
		// Null when no "_object" argument was passed.
		if (mainCustomer != null){
			// 缓存中取数据，加载。
			LoadUI(mainCustomer);
		}

		return v;
	}
	
	@Event(R.id.btn_quote)
	private void quoteOnClick(View btn){
		// 报价操作
		EventBus.getDefault().post(new DataChangeEvent<>(110, null));
	}
	
	@Event(R.id.head_img)
	private void head_imgOnClick(View btn){
		//图片选择。
		Bundle bundle = new Bundle();
		// Passes the current URL under "imgUrl" when the view has a tag, asks for cropping, and
		// gives hashCode() as the code that onEvent checks.
		if (btn.getTag() != null)
			bundle.putString("imgUrl", btn.getTag().toString());
		bundle.putBoolean("isCrop", true);
		mToastUtil.showPhotoDialog(btn, 2, hashCode(),bundle);
	}

	public void onEvent(ImageDataEvent event) {
		// Events carrying another code belong to other screens and are ignored; the upload reuses
		// the same code, which the upload handler then checks as Target.
		if (event != null && event.ImgFile != null && event.EventCode == hashCode()) {
			showPostDialog();
			//上传图片
			AppUtil.doUploadImgAction(getActivity(), event.ImgFile, event.EventCode);
		}
	}
	
	public void onEvent(ImageUploadEvent event) {
		if (event != null && event.Target == hashCode()) {
			// The new URL waits in tempHeaderImgUrl until the server accepts it; code 101 routes
			// that reply to PostBack.
			if (event.UpFile != null) {
				//tip: tempHeaderImgUrl  替换显示。且修改本地mEntityBean的信息和头像
				tempHeaderImgUrl = event.UpFile.getUrl();
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("headImg", tempHeaderImgUrl);
				params.put("customerId", mKeyID);
				PostData(params, ConfigUrl.getConfigInstance().updateCustomerHeadImg , 101);
			} else {
				// A null UpFile means the upload failed, so the wait dialog closes and the error
				// code is shown.
				dismissWaitingDialog();
				ToastUtil.showMessage(R.string.action_error, event.ErrorCode);
			}
		}
	}
	
	/**
	 * Holds the uploaded URL between the upload and the server's reply; emptied once applied.
	 */
	private String tempHeaderImgUrl;
	@Override
	protected void PostBack(CustomerBean bean, int requestCode) {
		//tip: tempHeaderImgUrl  替换显示。修改本地mEntityBean的信息和头像
		if (bean.getState() && requestCode == 101){
			// Writes the URL into mEntityBean and repaints through LoadUI, which also makes that
			// bean mainCustomer.
			mEntityBean.setHeadImg(tempHeaderImgUrl);
			LoadUI(mEntityBean);
			tempHeaderImgUrl = "";
		}
	}
	
	@Event({R.id.rl_usermessage, R.id.btn_update})
	private void EditBtnOnClick(View btn) { // 编辑
		Bundle bundle = new Bundle();
		// The editor reads the customer from "_object".
		bundle.putSerializable("_object", mEntityBean);
		showFragment(CustomerEditFrag.class, bundle);
	}
	
	@Event(R.id.btn_call)
	private void CallBtnOnClick(View btn) {
		
		// With no phone number neither a call nor an SMS is started; the message button below uses
		// the same check.
		if (StringUtil.isEmpty(mEntityBean.getCustomerPhone())){
			ToastUtil.showMessage("请填写客户电话");
		}else{
			AppUtil.callPhone(getActivity(), mEntityBean.getCustomerPhone());
		}
	}
	
	@Event(R.id.btn_msg)
	private void MsgBtnOnClick(View btn) {
		if (StringUtil.isEmpty(mEntityBean.getCustomerPhone())){
			ToastUtil.showMessage("请填写客户电话");
		}else{
			AppUtil.sendSms(getActivity(), mEntityBean.getCustomerPhone(), "");
		}
	}
	
	@Event({R.id.textView1,R.id.textView2,R.id.textView3})
	private void PagerHeaderOnClick(View v)
	{
		// Each header's tag must hold a page index as text, e.g. a tag "1" selects the second
		// page; a tag that is not a number throws NumberFormatException.
		int tag = Integer.parseInt(v.getTag().toString()); 
		mViewPager.setCurrentItem(tag);
	}
	
	private void InitViewPager() {
		
		if (fragmentList == null) {
			fragmentList = new ArrayList<HoloBaseFragment<?>>();
			//通过 Bundle 传递参数；
			Bundle mBundle = new Bundle();
			// All three pages share one bundle with the id, the customer and "loadDataOnShow" set
			// to true.
			mBundle.putString("_id", mKeyID);
			mBundle.putSerializable("_object", mainCustomer);
			mBundle.putBoolean("loadDataOnShow", true);//在显示时加载数据
			
			fragmentList.add(Fragment.instantiate(CustomerInfoFrag.class, mBundle)); // 信息
			fragmentList.add(Fragment.instantiate(CustomerFollowFrag.class, mBundle)); // 跟进
			fragmentList.add(Fragment.instantiate(CustomerOrderFrag.class, mBundle)); // 订单
			
			// Nested pages are managed by the child fragment manager.
			mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}else{
			// Refreshes page 0 by wrapping the car list in an IListEntity with code 200 and
			// passing it to the info page as if its own request had succeeded.
			if (mainCustomer != null && mainCustomer.getCarInfo() != null && mainCustomer.getCarInfo().size() > 0){
				//重新给pagerView0给值
				IListEntity<CarInfoBean> carBean = new IListEntity<CarInfoBean>();
				carBean.setRows(mainCustomer.getCarInfo());
				carBean.setCode(200);
				
				// Index 0 is CustomerInfoFrag because of the order the pages were added.
				CustomerInfoFrag frm = (CustomerInfoFrag) fragmentList.get(0);
				frm.onHttpSuccess(carBean);
			}
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the header highlight in step with swipes as well as header taps.
			ToggleView(index);
		}
	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Serves pages straight from the given list, so the count is its size, three here.
		 */
		ArrayList<HoloBaseFragment<?>> list;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<HoloBaseFragment<?>> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public HoloBaseFragment<?> getItem(int position) {
			return list.get(position);
		}

	}

	void ToggleView(int index) {

		// The header for the selected index gets the focused style and tab_head_bg, the other two
		// the normal style and no background; an index outside 0 to 2 changes nothing.
		if (index == 0) {
			textView1.setTextAppearance(getActivity(), R.style.orderhead_focused);
			textView2.setTextAppearance(getActivity(), R.style.orderhead_normal);
			textView3.setTextAppearance(getActivity(), R.style.orderhead_normal);

			textView1.setBackgroundResource(R.drawable.tab_head_bg);
			textView2.setBackgroundResource(0);
			textView3.setBackgroundResource(0);
		} else if (index == 1) {

			textView2.setTextAppearance(getActivity(), R.style.orderhead_focused);
			textView1.setTextAppearance(getActivity(), R.style.orderhead_normal);
			textView3.setTextAppearance(getActivity(), R.style.orderhead_normal);

			textView2.setBackgroundResource(R.drawable.tab_head_bg);
			textView1.setBackgroundResource(0);
			textView3.setBackgroundResource(0);
		} else if (index == 2) {

			textView3.setTextAppearance(getActivity(), R.style.orderhead_focused);
			textView1.setTextAppearance(getActivity(), R.style.orderhead_normal);
			textView2.setTextAppearance(getActivity(), R.style.orderhead_normal);

			textView3.setBackgroundResource(R.drawable.tab_head_bg);
			textView1.setBackgroundResource(0);
			textView2.setBackgroundResource(0);
		}

	}
}
