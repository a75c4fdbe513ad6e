/*
 * Lets the user pick a customer to quote for. Tapping a customer row sends a request for all of
 * that customer's cars, filtered by customer id, under request code 102. PostBackExt handles the
 * reply in one of three ways: with one car it opens the car insurance web page directly; with
 * several it shows a single-choice dialog; with no rows it offers to open the customer's detail
 * page to add a car. lastCustomer carries the tapped customer from the click to that last prompt.
 * Tapping the head image opens the customer's detail instead.
 */
package com.syvotix.ibroker.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.TypeReference;
import com.syvotix.cfph.library.dialog.MyDialogFrag;
import com.syvotix.cfph.library.model.CarInfoBean;
import com.syvotix.cfph.library.model.CustomerBean;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.model.FiltersBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerRadioListFrag extends CustomerListFrag {

	/**
	 * Assigned just before the multi-car dialog is shown; the item click listener dismisses it, so
	 * it must be set before any item can be tapped.
	 */
	MyDialogFrag chooseDlg;
	/**
	 * Labels each car by plate number, or by "车架号:" plus the frame number when the plate is empty.
	 */
	class CarListAdapter extends ArrayAdapter<CarInfoBean> {

		public CarListAdapter(List<CarInfoBean> carArray) {
			super(getActivity(), android.R.layout.simple_list_item_single_choice, carArray);
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			if (itemView == null) {
				// Inflates car_choose_item rather than the single-choice layout given to super;
				// the cast below needs that layout's root to be a RadioButton.
				itemView = getLayoutInflater().inflate(R.layout.car_choose_item, parent, false);
			}
			RadioButton radio = (RadioButton) itemView;
			CarInfoBean car = getItem(position);
			String txt = car.getCarNo();
			if (StringUtil.isEmpty(txt))
				txt = "车架号:" + car.getCarShelfNo();
			radio.setText(txt);
			return itemView;
		}
	}

	@Override
	protected void Fragment_Load() {
		super.Fragment_Load();

		mIsFirstShow = false;
		mTitle = getString(R.string.customer_choose);
	}

	/**
	 * Left empty so no head group is added above this list.
	 */
	@Override
	protected void InitHeadGroup(View mainView) {
	}

	@Override
	protected void addBtnOnClick(View btn) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isBaojia", true);
		showFragment(CustomerEditFrag.class, bundle);
	}

	CustomerBean lastCustomer;

	@Override
	public View BindItemView(int position, View itemView, ViewGroup parent) {
		View view = super.BindItemView(position, itemView, parent);
		// Copied into a final local so the listeners below keep this row's customer, not whatever
		// the field holds when they fire.
		final CustomerBean bean = mEntityBean;

		aqClient.id(R.id.c_date).gone();
		aqClient.id(R.id.c_head_img).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("_object", bean);
				bundle.putString("_id", bean.getCustomerId());
				showWaitingFragment(CustomerDetailFrag.class, bundle);
			}
		});
		// A whole-row tap starts the car lookup; only the head image goes to the detail page.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saved for the confirm prompt in PostBackExt, which needs the customer when the
				// reply has no cars.
				lastCustomer = bean;
				Map<String, Object> params = new HashMap<String, Object>();
				// Offset 0 with a limit of Integer.MAX_VALUE asks for every car in a single page.
				params.put("offset", 0);
				params.put("limit", Integer.MAX_VALUE);
				FiltersBean filter = new FiltersBean();
				// RuleBean is an inner class, so it is created through the filter instance; the
				// one rule is customerId eq the row's id, sent as a JSON string.
				FiltersBean.RuleBean r = filter.new RuleBean();
				r.field = "customerId";
				r.op = "eq";
				r.data = bean.getCustomerId();
				filter.getRules().add(r);
				params.put("filters", JsonUtil.toJSONString(filter));
				// Request code 102 routes the reply to PostBackExt; the TypeReference makes the
				// reply parse as a list of CarInfoBean.
				PostData(params, ConfigUrl.getConfigInstance().getCustomerCarList, 102, new TypeReference<IListEntity<CarInfoBean>>() {
				}.getType(),
						30000);
			}
		});

		return view;
	}

	@Override
	protected void PostBackExt(IEntity obj, int requestCode) {
		// The rows' long-press delete (101) comes from the customer list, which removes the row.
		super.PostBackExt(obj, requestCode);
		if (requestCode == 102) {
			if (obj != null && obj instanceof IListEntity<?>) {
				@SuppressWarnings("unchecked")
				IListEntity<CarInfoBean> data = (IListEntity<CarInfoBean>) obj;
				if (data != null && data.getRows() != null && data.getRows().size() > 0) {
					final List<CarInfoBean> cars = data.getRows();
					// With one car there is no choice to make, e.g. customer 7 with car 3 opens
					// html_car_insur + "?customerId=7&customerCarId=3".
					if (cars.size() == 1) {
						CarInfoBean car = cars.get(0);
						showWebFragment(ConfigUrl.getConfigInstance().html_car_insur + "?customerId=" + car.getCustomerId() + "&customerCarId=" + car.getCustomerCarId());
					} else {
						// Labels are built in the same order as cars, so a dialog position maps
						// straight to the car at that index.
						ArrayList<String> carsNoList = new ArrayList<String>();
						for (CarInfoBean car : cars) {
							String txt = car.getCarNo();
							if (StringUtil.isEmpty(txt))
								txt = "车架号:" + car.getCarShelfNo();
							carsNoList.add(txt);
						}
						ListView lv = new ListView(getActivity());
						lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The dialog is dismissed before the web page is opened.
								chooseDlg.dismiss();
								CarInfoBean car = cars.get(position);
								showWebFragment(ConfigUrl.getConfigInstance().html_car_insur + "?customerId=" + car.getCustomerId() + "&customerCarId=" + car.getCustomerCarId());
							}
						});
						String[] sList = carsNoList.toArray(new String[carsNoList.size()]);
						lv.setAdapter(new ArrayAdapter<String>(getActivity(),
								R.layout.car_choose_item,
								sList));
						chooseDlg = new MyDialogFrag(lv, "选择车辆");
						chooseDlg.setHideBottom(true);
						chooseDlg.show(getChildFragmentManager());
					}
					// Returning here skips the add-car prompt, which is reached only when the
					// reply is not a list or has no rows.
					return;
				}
			}
			// A null reply also lands here; on confirm, the detail page opens for lastCustomer,
			// which the row tap set before sending request 102.
			Confirm("添加车辆信息后才能报价,去添加？", new ToastUtil.OnDailogClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("_object", lastCustomer);
					bundle.putString("_id", lastCustomer.getCustomerId());
					showFragment(CustomerDetailFrag.class, bundle);
				}
			});
		}
	}

}
