/*
 * Lets a broker view and edit one customer's car record, optionally upload photos of the driving
 * licence and ID card, save it, and open a web quote page for the saved car. Fragment_Load takes
 * the record from the arguments and requests the insurer list, which PostBackExt loads into a
 * last-year-insurer dropdown built in LoadView. Field edits mark the form editable through
 * onEditChange, which decides whether the quote button saves first or opens the quote directly. A
 * save goes doCommitAction, then postData, which uploads local photos one at a time through
 * onEvent(ImageUploadEvent) before posting mPostParams. PostBack then closes the page and, for a
 * quote-triggered save, opens the quote.
 */
package com.syvotix.ibroker.frags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.act.ImageViewsAct;
import com.syvotix.cfph.library.adapter.DropDownAdapter;
import com.syvotix.cfph.library.dialog.MyDialogFrag;
import com.syvotix.cfph.library.dialog.MyPopupWindow;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.events.ImageDataEvent;
import com.syvotix.cfph.library.events.ImageUploadEvent;
import com.syvotix.cfph.library.model.CarInfoBean;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.InsuranceProductBean;
import com.syvotix.cfph.library.model.SysDictsBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.DropDownPicker;
import com.syvotix.cfph.library.view.MyViewPager;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.AllCapTransformationMethod;
import com.syvotix.ibroker.comm.ConfigUrl;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * mEntityBean is the car record passed in, or null when none was given. mKeyID is its customer id
 * and is used in the quote URL.
 */
@ContentView(R.layout.customer_info_edit)
public class CustomerInfoEditFrag extends HoloBaseFragment<CarInfoBean> {
	/**
	 * Wraps dropDownList. It is built in LoadView and shown from the last-year row; its OK and
	 * cancel buttons set or clear the chosen insurer.
	 */
	private MyPopupWindow choosePopup = null;

	@Override
	protected void Fragment_Load() {
		noticePageAdd(CustomerInfoFrag.class.hashCode());
		mTitle = getString(R.string.customer_info);

		// Without "_object", mEntityBean stays null, and every later use checks for that.
		if (getArguments().containsKey("_object")) {
			mEntityBean = (CarInfoBean) getArguments().getSerializable(
					"_object");

			mKeyID = mEntityBean.getCustomerId();
		}

		// The response comes back in PostBackExt under request code 102; insuranceType 1 limits
		// the list the server returns.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("insuranceType", 1);
		PostData(params, ConfigUrl.getConfigInstance().getCompanyList, 102,
				(new TypeReference<IListEntity<InsuranceProductBean>>() {
				}).getType(), 3600000);

	}

	/**
	 * carInsurComp and carInsurCompId1 hold the name and id of the chosen last-year insurer. Both
	 * are empty when none is chosen or when "其他" is picked.
	 */
	private DropDownAdapter dropAdptCom;
	private DropDownPicker dropDownList;
	private String carInsurComp, carInsurCompId1;
	@SuppressLint("InflateParams")
	@SuppressWarnings("unchecked")
	@Override
	protected void PostBackExt(IEntity obj, int requestCode) {
		// Relies on LoadView having already created dropAdptCom and dropDownList, since both are
		// used here without a null check.
		if (requestCode == 102) {
			if (obj != null && (obj instanceof IListEntity<?>)) {
				IListEntity<InsuranceProductBean> companysRows = (IListEntity<InsuranceProductBean>) obj;
				List<InsuranceProductBean> companyArray = companysRows
						.getRows();
				// An empty or missing list leaves the dropdown as it was, without even the "其他"
				// entry.
				if (companyArray != null && companyArray.size() > 0) {
					// Clearing first keeps a repeated response from adding every company twice.
					dropAdptCom.clear();
					for (int i = 0; i < companyArray.size(); i++) {
						InsuranceProductBean row = companyArray.get(i);
						if (row != null) {
							SysDictsBean item = new SysDictsBean();
							item.setDictName(row.getProductName());
							item.setDictValue(row.getProductId());
							dropAdptCom.add(item);
						}
					}

					// 其他
					SysDictsBean item = new SysDictsBean();
					// The value "-1" marks this extra entry; the popup's OK listener turns it back
					// into an empty name and id.
					item.setDictName("其他");
					item.setDictValue("-1");
					dropAdptCom.add(item);

					dropDownList.setAdapter(dropAdptCom);

					// The saved insurer can only be preselected once the list exists. Setting both
					// the name and the id here means a save without changes keeps the insurer.
					if (mEntityBean != null && !StringUtil.isEmpty(mEntityBean.getCarInsurCompId1())) {
						dropDownList.setSelectValue(mEntityBean
								.getCarInsurCompId1());
						carInsurComp = dropDownList.getSelectText();
						txt_lastyear.setText(carInsurComp);
						carInsurCompId1 = mEntityBean.getCarInsurCompId1();
					}

				}
			}
		}

	}

	/**
	 * Makes each single digit and each span enclosed in full-width brackets black and bold. For
	 * example, in "Step 2 ［A］" the spans cover "2" and "［A］", and the rest of the text keeps its
	 * style.
	 */
	private void changeTextView(TextView tv) {
		String str = tv.getText().toString();
		SpannableString spannableString = new SpannableString(str);

		// Compiled on first use and kept in rexPatten for later calls.
		if (rexPatten == null)
			rexPatten = Pattern.compile("\\d|［(.*?)］", Pattern.CASE_INSENSITIVE);

		Matcher matcher = rexPatten.matcher(spannableString);
		while (matcher.find()) {
			String url = matcher.group(0);
			int indexStart = matcher.start();
			// Equals matcher.end(), so each span covers exactly the matched text.
			int indexEnd = indexStart + url.length();
			spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),
					indexStart, indexEnd,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		tv.setText(spannableString);
	}

	/**
	 * Any text change marks the form editable, which makes the quote button save before quoting.
	 * While isFromQuoteBtn is true, edits leave the editable state as it is.
	 */
	@Override
	public void onEditChange(CharSequence s, int start, int before, int count) {
		if (!isFromQuoteBtn && !isCanEdit())
			setCanEdit(true);
	}

	/**
	 * True from a checked save started by the quote button until PostBack handles the reply or an
	 * upload fails.
	 */
	private boolean isFromQuoteBtn;
	@Event(R.id.car_ly_head)
	private void car_ly_headOnClick(View btn) {
		if (car_ly_body.getVisibility() == View.VISIBLE)
			car_ly_body.setVisibility(View.GONE);
		else
			car_ly_body.setVisibility(View.VISIBLE);
	}

	/**
	 * Unsaved edits, no record, or a record without a car id all lead to a checked save, and
	 * PostBack opens the quote afterwards. Otherwise the saved car id is quoted at once.
	 */
	@Event(R.id.txt_title_OK)
	private void quoteOnClick(View btn) {
		if (isCanEdit() || mEntityBean == null || StringUtil.isEmpty(mEntityBean.getCustomerCarId()))
			doCommitAction(true);
		else
			showWebQuote(mEntityBean.getCustomerCarId());
	}

	/**
	 * True when a last-year insurer row was confirmed, including "其他", or when the loaded record
	 * had an insurer id.
	 */
	private boolean isXubao;
	private void showWebQuote(String myCarId) {
		// 报价
		String webUrl = ConfigUrl.getConfigInstance().html_car_insur + "?customerId=" + mKeyID + "&customerCarId=" + myCarId;
		
		// The renewal parameters are added only with a real id, so after choosing "其他" the quote
		// URL carries only the two ids.
		if (isXubao && !StringUtil.isEmpty(carInsurCompId1)) {
			webUrl += "&lastYearStatus=1&carInsurCompId1=" + carInsurCompId1;
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("notShare", true);
		bundle.putString("_url", webUrl);

		showWebFragment(bundle);

		// 更新待提交订单列表
		EventBus.getDefault().post(
				new DataChangeEvent<IEntity>(null, CustomerOrderFrag.class
						.hashCode(), OrderListFrag.class.hashCode()));
	}

	/**
	 * Handles the photo picked for the driving licence (1004) or the ID card (1005). The code
	 * matches the one passed to showPhotoDialog by the matching click handler.
	 */
	public void onEvent(ImageDataEvent event) {
		if (event != null && event.ImgFile != null) {
			if (event.EventCode == 1004 || event.EventCode == 1005) {
				// Marks the form edited, so the next quote click saves and uploads the new photo.
				onEditChange("", 0, 0, 0);
				if (event.EventCode == 1004){
					// 车主行驶证
					carInfoPath = "file://" + event.ImgFile.getAbsolutePath();
					mImageLoader.loadImage(carInfoPath, upland_img);
				}
				else {
					// 身份证
					userCardImg = "file://" + event.ImgFile.getAbsolutePath();
					mImageLoader.loadImage(userCardImg, upland_img);
				}
			}
		}
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		View v = super.LoadView(inflater, container, layout);

		// A single picker is created once and shared by the registration date and the transfer
		// date. Years are limited to 1990 through the current year.
		if (mDatePickerDialog == null) {
			Calendar calendar = Calendar.getInstance();
			int endYear = calendar.get(Calendar.YEAR);
			mDatePickerDialog = DatePickerDialog.newInstance(dataSetListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			mDatePickerDialog.setYearRange(1990, endYear);
		}

		changeTextView(aqClient.id(R.id.car_txt_row1).getTextView());

		// 添加选项下拉框

		dropDownList = new DropDownPicker(getActivity());
		// Created empty here. The company list fills it later in PostBackExt.
		dropAdptCom = new DropDownAdapter();

		choosePopup = new MyPopupWindow(getActivity(), dropDownList);
		choosePopup.setmPopupOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View subView) {
				if (subView != null) {
					SysDictsBean item = dropDownList
							.getSelectItem();
					if (item != null) {
						isXubao = true;
						carInsurCompId1 = item.getDictValue();
						carInsurComp = item.getDictName();
						// For example, confirming "其他" sets isXubao to true but leaves both name
						// and id empty, so no insurer is submitted.
						if (carInsurCompId1.equals("-1"))
							carInsurCompId1 = carInsurComp = "";

						txt_lastyear.setText(carInsurComp);

						// Hides the car details because, with isXubao set, the detail fields are
						// no longer required when saving.
						aqClient.id(R.id.ly_car_detail).visibility(View.GONE);
					}

					onEditChange("", 0, 0, 0);

				}
			}
		});

		// Cancelling clears the insurer choice and isXubao, so the detail section is shown and
		// required again.
		choosePopup.setmPopupCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View subView) {
				isXubao = false;
				txt_lastyear.setText("");
				carInsurComp = carInsurCompId1 = "";
				onEditChange("", 0, 0, 0);
				aqClient.id(R.id.ly_car_detail).visibility(View.VISIBLE);
			}
		});

		// Checked means a new car with no plate yet. It clears and disables the plate field,
		// collapses the last-year row and the transfer row, and switches the date caption.
		chk_have_carno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					txt_carno.setText("");

				aqClient.id(R.id.ly_lastyear).height(isChecked ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT);
				aqClient.id(R.id.line_row4).height(isChecked ? 0 : 1);

				aqClient.id(lbl_date).text(isChecked ? "购车日期" : "注册日期");

				aqClient.id(ly_yesorno).visibility(isChecked ? View.GONE : View.VISIBLE);

				// Unchecking restores the detail section only when no last-year insurer is chosen.
				if (isChecked)
					aqClient.id(R.id.ly_car_detail).visibility(View.VISIBLE);
				else
					aqClient.id(R.id.ly_car_detail).visibility(isXubao ? View.GONE : View.VISIBLE);

				txt_carno.setEnabled(!isChecked);
			}
		});
		
		// Both views must be found before setChecked below, because the checkbox listener uses
		// ly_yesorno.
		txt_yesorno = (TextView) v.findViewById(R.id.txt_yesorno);
		ly_yesorno = v.findViewById(R.id.ly_yesorno);

		if (mEntityBean != null) {
			aqClient.id(R.id.txt_userName).text(mEntityBean.getCarOwnerName());
			aqClient.id(R.id.txt_cardid).text(mEntityBean.getCarOwnerCard());
			
			String linceNo = mEntityBean.getCarNo();
			
			aqClient.id(R.id.txt_carno).text(linceNo);
			
			// newCarNoStatus 0 means a new car, the same mapping doCommitAction uses when sending.
			chk_have_carno.setChecked(mEntityBean.getNewCarNoStatus() == 0);
			
			userCardImg = mEntityBean.getCarOwnerCard1();
			if (!StringUtil.isEmpty(userCardImg)) {
				mImageLoader.loadImage(userCardImg,aqClient.id(R.id.car_img_owner1).getImageView());
			}

			carInfoPath = mEntityBean.getTravelCard1();

			// Assignment inside the condition: isXubao becomes true exactly when the record has an
			// insurer id.
			if (isXubao = !StringUtil.isEmpty(mEntityBean.getCarInsurCompId1()))
				aqClient.id(R.id.ly_car_detail).visibility(View.GONE);
			else
				aqClient.id(R.id.ly_car_detail).visibility(View.VISIBLE);

			// Trade status 2 with a time means the car was transferred, and the date is shown.
			// Otherwise txt_yesorno keeps its layout text.
			if (mEntityBean.getCarTradeStatus() == 2
					&& !StringUtil.isEmpty(mEntityBean.getCarTradeTime()))
				txt_yesorno.setText(mEntityBean.getCarTradeTime());

		}

		ly_yesorno.setOnClickListener(yesorno_plnOnClick);
		
		// 上传身份证照片
		aqClient.id(R.id.car_img_owner1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				if (!StringUtil.isEmpty(userCardImg))
					bundle.putString("imgUrl", userCardImg);

				// The clicked view becomes the target that onEvent(ImageDataEvent) fills when
				// result 1005 arrives.
				upland_img = (ImageView) v;
				mToastUtil.showPhotoDialog(v, 2, 1005, bundle);

			}
		});
		
		// This only changes how the text is displayed; doCommitAction uppercases the values it
		// submits.
		txt_carno.setTransformationMethod(new AllCapTransformationMethod());
		aqClient.id(R.id.txt_cardid).getEditText().setTransformationMethod(new AllCapTransformationMethod());
		
		// Hooked up after the fields are filled, so loading the record does not mark the form as
		// edited.
		aqClient.id(R.id.txt_userName).textChanged(this, "onEditChange");
		aqClient.id(R.id.txt_cardid).textChanged(this, "onEditChange");
		aqClient.id(R.id.txt_carno).textChanged(this, "onEditChange");

		// 切换器响应
		InfoAdapter mViewPagerAdapter = new InfoAdapter();
		// Page 0 is the licence photo and page 1 is the car detail form; see InfoAdapter.
		mViewPager.setAdapter(mViewPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Highlights the header of the selected page and swaps which FAQ panel is visible.
				if (position == 0) {
					aqClient.id(car_txt_head1).textColorId(R.color.orange);
					aqClient.id(car_txt_head2).textColorId(R.color.txtcolor_222);
					aqClient.id(ly_img_faq_pln).visible();
					aqClient.id(ly_faq_pln).gone();
				} else {
					aqClient.id(car_txt_head2).textColorId(R.color.orange);
					aqClient.id(car_txt_head1).textColorId(R.color.txtcolor_222);
					aqClient.id(ly_img_faq_pln).gone();
					aqClient.id(ly_faq_pln).visible();
				}
			}
		});

		// Starts in the saved state, so a record that has a car id goes straight to the quote.
		setCanEdit(false);
		return v;
	}

	/**
	 * The title-bar button saves without checks, and resetting isFromQuoteBtn stops that save from
	 * opening a quote.
	 */
	@Override
	public void setTitle() {
		super.setTitle();
		if (mTitleBar != null)
			mTitleBar.setOKBtnClickListener("保存", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doCommitAction(false);
				}
			});

		isFromQuoteBtn = false;
	}

	/**
	 * Collects the form into mPostParams and, when doCheck is true, checks the required fields. It
	 * then locks editing and starts the upload-then-save chain in postData.
	 */
	private void doCommitAction(boolean doCheck) {
		AppUtil.hideSoftInput(getActivity());
		aqClient.recycle(convertView);

		String cName = aqClient.id(R.id.txt_userName).getText().toString()
				.trim();
		String cardid = aqClient.id(R.id.txt_cardid).getText().toString()
				.trim();
		String carNo = txt_carno.getText().toString().trim();

		// Stay empty when the detail page was never instantiated, because txt_brand is null until
		// InfoAdapter inflates it.
		String carTypeNo = "";
		String carShelfNo = "";
		String carEngineNo = "";
		String carRegTime = "";

		// 车身信息
		if (txt_brand != null) {
			carTypeNo = txt_brand.getText().toString().trim();
			carShelfNo = txt_carid.getText().toString().trim();
			carEngineNo = txt_engineid.getText().toString().trim();
			carRegTime = txt_date.getText().toString().trim();
		}

		// 检查数据合法性
		boolean isNewCar = chk_have_carno.isChecked();

		if (mPostParams != null)
			mPostParams.clear();

		// 增加状态
		mPostParams = new HashMap<String, Object>();
		// Defaults mean no last-year insurer and no transfer; the steps below overwrite them when
		// they apply.
		mPostParams.put("carInsurStatus1", 0);
		mPostParams.put("carInsurCompId1", "");
		mPostParams.put("carTradeStatus", 1);
		mPostParams.put("carTradeTime", "");
		
		// A new car never sends an insurer, even if one was chosen before the checkbox was ticked.
		if (!isNewCar && !StringUtil.isEmpty(carInsurCompId1)){
			mPostParams.put("carInsurStatus1", 1);
			mPostParams.put("carInsurCompId1", carInsurCompId1);
		}
		
		// A driving licence photo replaces every manual check, and a save from the title bar skips
		// them as well.
		if (doCheck && StringUtil.isEmpty(carInfoPath)) {

			if (StringUtil.isEmpty(carNo) && !isNewCar) {
				ToastUtil.showMessage("请输入车牌号！");
				return;
			}

			// Equivalent to isNewCar || !isXubao. For example, a used car with a chosen insurer
			// skips the detail checks, but a used car without one must fill all four fields.
			if ((!isNewCar && !isXubao) || isNewCar) {

				if (StringUtil.isEmpty(carRegTime)) {
					ToastUtil.showMessage(isNewCar ? "请选择购车日期！" : "请选择注册日期！");
					return;
				}

				if (StringUtil.isEmpty(carTypeNo)) {// 品牌
					ToastUtil.showMessage("请输入品牌型号！");
					return;
				}

				if (StringUtil.isEmpty(carShelfNo)) {
					ToastUtil.showMessage("请输入车架号！");
					return;
				}

				if (StringUtil.isEmpty(carEngineNo)) {
					ToastUtil.showMessage("请输入发动机号！");
					return;
				}

			}

		}
		
		mPostParams.put("carOwnerName", cName);
		mPostParams.put("carOwnerCard", cardid.toUpperCase());
		mPostParams.put("carTypeNo", carTypeNo.toUpperCase());
		mPostParams.put("carShelfNo", carShelfNo.toUpperCase());
		mPostParams.put("carEngineNo", carEngineNo.toUpperCase());

		mPostParams.put("carRegTime", carRegTime);
		// 0 for a new car and 1 for a used one, matching how LoadView reads the value back.
		mPostParams.put("newCarNoStatus", (isNewCar ? 0 : 1));

		// A new car always sends an empty plate.
		if (!isNewCar && !StringUtil.isEmpty(carNo))
			mPostParams.put("carNo", carNo.toUpperCase());
		else
			mPostParams.put("carNo", "");
		
		// 车辆交易状态
		if (!isNewCar && txt_yesorno != null) {
			// Empty or "否" means no transfer, so the defaults stay; any other text is taken as the
			// transfer date.
			String carTradeTime = txt_yesorno.getText().toString().trim();
			if (!StringUtil.isEmpty(carTradeTime) && !carTradeTime.equals("否")){
				mPostParams.put("carTradeStatus", 2);
				mPostParams.put("carTradeTime", carTradeTime);
			}
				
		}

		// Without a record, no customer id or car id is sent.
		if (mEntityBean != null) {
			mPostParams.put("customerId", mEntityBean.getCustomerId());
			if (!StringUtil.isEmpty(mEntityBean.getCustomerCarId()))
				mPostParams.put("customerCarId", mEntityBean.getCustomerCarId());
		}

		// 提交
		mPostParams.put("status", 1);

		// Only a save that passed the quote button's checks opens the quote page afterwards.
		isFromQuoteBtn = doCheck;
		// Locks the form during the request; PostBack or a failed upload unlocks it again.
		setCanEdit(false);

		// 先上传行驶证照片
		postData();

	}

	private String carInfoPath,userCardImg;
	/**
	 * Built by doCommitAction, extended by the upload callbacks, and cleared in PostBack.
	 */
	Map<String, Object> mPostParams;

	/**
	 * Each call does one step. It uploads the licence photo (target 1001) if it is local,
	 * otherwise the ID card photo (target 1002) if that is local, otherwise it posts the save
	 * under code 101. With both photos local, the steps run upload 1001, upload 1002, then save.
	 */
	private void postData() {
		if (!StringUtil.isEmpty(carInfoPath) && !carInfoPath.startsWith("http")) {

			if (carInfoPath.startsWith("file://"))
				carInfoPath = carInfoPath.substring("file://".length());

			// 先上传
			showPostDialog();
			AppUtil.doUploadImgAction(getActivity(), new File(carInfoPath),1001);
		} 
		else if (!StringUtil.isEmpty(userCardImg) && !userCardImg.startsWith("http")) {

			if (userCardImg.startsWith("file://"))
				userCardImg = userCardImg.substring("file://".length());

			// 先上传
			showPostDialog();
			AppUtil.doUploadImgAction(getActivity(), new File(userCardImg),1002);
		}
		else
			PostData(mPostParams, ConfigUrl.getConfigInstance()
					.saveOrUpdateCustomerCar, 101);
	}

	/**
	 * Handles only targets 1001 and 1002. On success the local path becomes the server URL and
	 * goes into mPostParams before the chain continues. On failure the dialog is closed, the quote
	 * flow dropped and editing re-enabled, so the user can save again.
	 */
	public void onEvent(ImageUploadEvent event) {
		if (event != null
				&& (event.Target == 1001 || event.Target == 1002)) {// 上传行驶证照片
			if (event.UpFile != null) {
				if (event.Target == 1001){
					// postData treats a path starting with "http" as already uploaded, so storing
					// the URL moves the chain on to the next photo or to the save.
					carInfoPath = event.UpFile.getUrl();
					mPostParams.put("travelCard1", carInfoPath);
				}
				else{
					userCardImg = event.UpFile.getUrl();
					mPostParams.put("carOwnerCard1", userCardImg);
				}
				
				postData();
			} else {
				dismissWaitingDialog();
				isFromQuoteBtn = false;
				setCanEdit(true);
				ToastUtil.showMessage(R.string.action_error, event.ErrorCode);
			}
		}
	}

	private DatePickerDialog mDatePickerDialog;
	/**
	 * Writes the picked date as yyyy-MM-dd into whichever field isPasssTime selects. Calendar.set
	 * takes the zero-based month given by the picker.
	 */
	private DatePickerDialog.OnDateSetListener dataSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePickerDialog dialog, int year,
				int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);

			if (!isPasssTime)
				aqClient.id(R.id.txt_date).text(
						TimeUtil.formatDate(calendar.getTime(), "yyyy-MM-dd"));
			else
				dlg_passtime.setText(TimeUtil.formatDate(calendar.getTime(),
						"yyyy-MM-dd"));
		}
	};

	/**
	 * Handles the reply to the save. The map is cleared whether the save succeeded or failed.
	 */
	@Override
	protected void PostBack(CarInfoBean bean, int requestCode) {

		if (mPostParams != null)
			mPostParams.clear();

		// On failure the form stays open and editable, so the user can retry.
		if (!bean.getState()) {
			isFromQuoteBtn = false;
			setCanEdit(true);
		} else {

			if (requestCode == 101) {
				// After leaving the page, the reply's message is used as the customer car id for
				// the quote.
				onBackPressed();

				if (isFromQuoteBtn)
					showWebQuote(bean.getMsg());
			}

			isFromQuoteBtn = false;
		}

	}
	
	@Event(R.id.ly_lastyear)
	private void lastyear_plnOnClick(View btn){
		// Shows the insurer popup anchored to the fragment's root view.
		choosePopup.show(convertView);
	}

	@Event(R.id.car_btn_faq)
	private void car_btn_faq_OnClick(View btn) {
		Bundle bundle = new Bundle();

		bundle.putBoolean("image_browse_from_bbs", true);
		ArrayList<String> urlList = new ArrayList<String>();
		// Shows the FAQ image for new cars or for used cars, matching the checkbox.
		if (chk_have_carno.isChecked())
			urlList.add("drawable://" + R.drawable.insur_car_faq_new);
		else
			urlList.add("drawable://" + R.drawable.insur_car_faq_old);

		bundle.putStringArrayList("image_browse_extras", urlList);

		ToastUtil.startActivity(getActivity(), ImageViewsAct.class, bundle);
	}

	@Event(R.id.ly_head3_pln)
	private void ly_head3_plnOnClick(View btn) {

		// Toggles between the two pages: 0 goes to 1, and 1 becomes 2, which wraps to 0.
		int page = mViewPager.getCurrentItem() + 1;
		if (page > 1)
			page = 0;
		mViewPager.setCurrentItem(page);

	}

	@ViewInject(R.id.car_ly_body)
	private View car_ly_body;// 车辆信息

	@ViewInject(R.id.car_txt_head1)
	private TextView car_txt_head1;

	@ViewInject(R.id.car_txt_head2)
	private TextView car_txt_head2;

	@ViewInject(R.id.pager_detail)
	private MyViewPager mViewPager;

	@ViewInject(R.id.ly_img_faq_pln)
	private View ly_img_faq_pln;

	@ViewInject(R.id.ly_faq_pln)
	private View ly_faq_pln;

	@ViewInject(R.id.txt_carno)
	private EditText txt_carno;// 车牌号
	
	@ViewInject(R.id.chk_have_carno)
	private CheckBox chk_have_carno;// 新车

	@ViewInject(R.id.txt_lastyear)
	private TextView txt_lastyear;// 去年保险公司

	/**
	 * These are filled in lazily by the transfer dialog and the detail page, and stay null until
	 * those are first built.
	 */
	private RadioGroup rgCar_pass;
	private TextView dlg_passtime;
	Pattern rexPatten;
	
	/**
	 * Set only when InfoAdapter inflates the detail page; doCommitAction checks txt_brand for null
	 * before reading any of them.
	 */
	private EditText txt_brand;// 品牌号
	private EditText txt_carid;// 车架号
	private EditText txt_engineid;// 发动机号
	private TextView txt_date;// 注册日期
	private TextView txt_yesorno, lbl_date;
	private View ly_yesorno;
	
	/**
	 * The image view that the next ImageDataEvent result is loaded into, set by whichever photo
	 * was clicked last.
	 */
	private ImageView upland_img;

	/**
	 * Two pages, each inflated once and reused. Position 0 shows the licence photo (page2) and
	 * position 1 shows the car detail form (page1).
	 */
	public class InfoAdapter extends PagerAdapter {
		Context mContext = getActivity();
		RelativeLayout page1;// 车辆详细信息
		View page2;// 行驶证照片

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the view that instantiateItem returns for the same position: page2 for 0 and
			// page1 for 1.
			if (position == 0)
				container.removeView(page2);
			else
				container.removeView(page1);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;

			if (position == 1) {
				if (page1 == null) {
					page1 = (RelativeLayout) getLayoutInflater().inflate(
							R.layout.car_detail_item);

					// Stores the form fields in the fragment so that doCommitAction can read them.
					txt_brand = (EditText) page1.findViewById(R.id.txt_brand);
					txt_date = (TextView) page1.findViewById(R.id.txt_date);
					txt_carid = (EditText) page1.findViewById(R.id.txt_carid);
					txt_engineid = (EditText) page1
							.findViewById(R.id.txt_engineid);
					lbl_date = (TextView) page1.findViewById(R.id.lbl_date);
					
					txt_brand.setTransformationMethod(new AllCapTransformationMethod());
					txt_engineid.setTransformationMethod(new AllCapTransformationMethod());
					txt_carid.setTransformationMethod(new AllCapTransformationMethod());
					
					if (mEntityBean != null) {
						aqClient.id(txt_brand).text(
								mEntityBean.getCarTypeNo());

						aqClient.id(txt_carid).text(
								mEntityBean.getCarShelfNo());
						aqClient.id(txt_date).text(
								mEntityBean.getCarRegTime());
						aqClient.id(txt_engineid).text(
								mEntityBean.getCarEngineNo());
					}

					// Added after the record is filled in, so loading does not mark the form as
					// edited.
					aqClient.id(txt_brand).textChanged(CustomerInfoEditFrag.this, "onEditChange");
					aqClient.id(txt_carid).textChanged(CustomerInfoEditFrag.this, "onEditChange");
					aqClient.id(txt_date).textChanged(CustomerInfoEditFrag.this, "onEditChange");
					aqClient.id(txt_engineid).textChanged(CustomerInfoEditFrag.this, "onEditChange");

					txt_date.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Opens the picker on the current date, or on today when the field is
							// empty. Clearing isPasssTime sends the result to txt_date.
							String regDate = txt_date.getText().toString();
							if (StringUtil.isEmpty(regDate))
								regDate = TimeUtil.getDateTimeNow("yyyy-MM-dd");
							Date date = TimeUtil.parseDate(regDate, "yyyy-MM-dd");
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);

							int year = calendar.get(Calendar.YEAR);
							int month = calendar.get(Calendar.MONTH);
							int day = calendar.get(Calendar.DAY_OF_MONTH);

							mDatePickerDialog.setDate(year, month, day);
							isPasssTime = false;
							mDatePickerDialog.show(getFragmentManager());

						}
					});

				} // if(page1 == null)

				v = page1;

			} else {
				if (page2 == null) {
					page2 = getLayoutInflater().inflate(R.layout.car_img_item);
					final ImageView img = (ImageView) page2
							.findViewById(R.id.car_driver_card1);

					// Tapping anywhere on the page opens the photo dialog with code 1004 and the
					// current image, if any.
					page2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							if (!StringUtil.isEmpty(carInfoPath))
								bundle.putString("imgUrl", carInfoPath);

							upland_img = img;
							mToastUtil.showPhotoDialog(v, 2, 1004, bundle);

						}
					});

					// Shows the saved or newly picked licence photo, or a placeholder upload
					// image.
					if (!StringUtil.isEmpty(carInfoPath)){
						mImageLoader.loadImage(carInfoPath, img);
					}
					else{
						mImageLoader.loadImage("drawable://"+ R.drawable.img_upload_driver, img);
					}
				}

				v = page2;
			}

			// Each page is added to the container when instantiated and removed again in
			// destroyItem.
			container.addView(v);
			return v;
		}
	}

	/**
	 * Holds the transfer date being edited in the dialog; it is empty when there is no transfer.
	 */
	private String strPassYear;
	private MyDialogFrag editPassDlg;
	/**
	 * Chooses where dataSetListener writes: true for the dialog's transfer time, false for the
	 * registration date.
	 */
	private boolean isPasssTime;
	
	@SuppressLint("InflateParams")
	private View.OnClickListener yesorno_plnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View btn) {
			strPassYear = txt_yesorno.getText().toString().trim();
			// "否" in the row means no transfer, so it becomes an empty date.
			if (strPassYear.equals("否"))
				strPassYear = "";

			if (editPassDlg == null) {
				View v = getLayoutInflater().inflate(
						R.layout.carinfo_edit_yesorno);

				rgCar_pass = (RadioGroup) v.findViewById(R.id.car_pass_yesorno);
				dlg_passtime = (TextView) v.findViewById(R.id.car_txt_passtime);
				dlg_passtime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the picker on the current date when no transfer date is set yet.
						if (StringUtil.isEmpty(strPassYear))
							strPassYear = TimeUtil.getDateTimeNow();

						Date date = TimeUtil.parseDate(strPassYear, "yyyy-MM-dd");
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH);
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						
						mDatePickerDialog.setDate(year, month, day);
						isPasssTime = true;
						mDatePickerDialog.show(getFragmentManager());
					}
				});

				rgCar_pass
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// "Yes" shows the time field filled from strPassYear; "no" hides
								// it.
								if (checkedId == R.id.car_pass_yes){
									dlg_passtime.setVisibility(View.VISIBLE);
									dlg_passtime.setText(strPassYear);
								}
								else
									dlg_passtime.setVisibility(View.GONE);
							}
						});

				// The radio state is set only when the dialog is first built, after its listener, so
				// that "yes" for an existing transfer date also shows and fills the time field.
				rgCar_pass.check(R.id.car_pass_no);

				if (!StringUtil.isEmpty(strPassYear))
					rgCar_pass.check(R.id.car_pass_yes);

				editPassDlg = new MyDialogFrag(v, "是否过户");

				editPassDlg
						.setDialogCloseListener(dlgCloseListener);
			}

			// The same dialog is shown each time, with the radio state it had last.
			editPassDlg.show(getChildFragmentManager());
		}
	};

	/**
	 * Copies the dialog's result into txt_yesorno, where doCommitAction reads it when saving.
	 */
	MyDialogFrag.DialogCloseListener dlgCloseListener = new MyDialogFrag.DialogCloseListener() {
		@Override
		public boolean onClosed(View mainView) {
			if (mainView != null) {
				onEditChange("", 0, 0, 0);
				String passtime = dlg_passtime.getText().toString().trim();

				// "Yes" without a time shows a message and returns false without changing
				// txt_yesorno.
				if (rgCar_pass.getCheckedRadioButtonId() == R.id.car_pass_yes) {
					if (StringUtil.isEmpty(passtime)) {
						ToastUtil.showMessage("请选择过户时间！");
						return false;
					}
					
					txt_yesorno.setText(passtime);
				}
				else{
					// "否" is stored, which doCommitAction reads as no transfer.
					txt_yesorno.setText("否");
				}
			}

			// With a null mainView, true is returned and nothing changes.
			return true;
		}
	};

}
