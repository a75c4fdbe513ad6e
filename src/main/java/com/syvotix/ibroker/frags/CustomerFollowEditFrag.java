/*
 * Shows one customer follow-up visit, either read-only from a VisitsBean passed under "_object" or
 * as a form for a new visit. For a new visit, Fragment_Load requests the visitProgress and
 * visitType dictionaries as request 102, PostBackExt splits the reply into two drop-down adapters,
 * and LoadView wires a shared popup picker, a date-then-time picker chain and defaults for time
 * and location. The save button, added only when no bean was passed, checks the fields and posts
 * them as request 101. A successful reply leaves the page and a failed one turns editing back on.
 * The fields visitProgressId, visitTypeId, mVisitDate and mVisitTime carry picker choices between
 * the listeners and the save step.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.adapter.DropDownAdapter;
import com.syvotix.cfph.library.dialog.MyPopupWindow;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.SysDictsBean;
import com.syvotix.cfph.library.model.VisitsBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.DropDownPicker;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;
import org.holoeverywhere.widget.datetimepicker.time.RadialPickerLayout;
import org.holoeverywhere.widget.datetimepicker.time.TimePickerDialog;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.customer_follow_edit)
public class CustomerFollowEditFrag extends HoloBaseFragment<VisitsBean> {
	////////客户跟进//////////
	private DropDownPicker dropDownList;
	/**
	 * Both stay null until the dictionary reply arrives and are rebuilt on each reply.
	 */
	private DropDownAdapter dropAdapterStatus,dropAdapterWay;
	/**
	 * One popup serves both lists; which list it shows depends on the adapter set on dropDownList
	 * just before show.
	 */
	private MyPopupWindow choosePopup = null;
	/**
	 * Dictionary values picked in the popup and sent on save; they stay null until a matching item
	 * is picked.
	 */
	private String visitTypeId,visitProgressId;
	
	@ViewInject(R.id.cf_txt_time)
	private TextView mTxtTime;
	private DatePickerDialog mDatePickerDialog;
	private TimePickerDialog mTimePickerDialog;
	/**
	 * mVisitDate holds "yyyy-MM-dd" and mVisitTime holds "HH:mm"; when empty they are filled with
	 * the current date or time.
	 */
	private String mVisitDate,mVisitTime;
	
	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.customer_follow);
		// The "_object" argument selects view mode; without it the page creates a new visit.
		if (getArguments().containsKey("_object")) {
			mEntityBean =  (VisitsBean) getArguments().getSerializable("_object");
		}else{
			noticePageAdd(CustomerFollowFrag.class.hashCode(),CustomerListFrag.class.hashCode());
			////////客户跟进//////////////
			Map<String, Object> params = new HashMap<String, Object>();
			JSONArray array = new JSONArray();
			array.add("visitProgress");
			array.add("visitType");
			 
			// Both dictionary types go in one request as a JSON array string:
			// ["visitProgress","visitType"].
			params.put("dictType",array.toJSONString());
			PostData(params, ConfigUrl.getConfigInstance().getDictsList, 102, new TypeReference<IListEntity<SysDictsBean>>(){}.getType(), 3600000);
			
		}
	
	}
	
	@Override
	protected void PostBackExt(IEntity obj, int requestCode) {
		if(requestCode == 102){
			if(obj != null && obj instanceof IListEntity<?>){
				IListEntity<SysDictsBean> lables = (IListEntity<SysDictsBean>)obj;
				if (lables != null && lables.getRows() != null) {
					// Rows go to the adapter matching their dictType, and rows of any other type
					// are dropped; dictType must be non-null because equals is called on it.
					dropAdapterStatus = new DropDownAdapter();
					dropAdapterWay = new DropDownAdapter();
					for (SysDictsBean _item : lables.getRows()) {
						String type = _item.getDictType();
						if(type.equals("visitProgress")){
							dropAdapterStatus.add(_item);
						}else if(type.equals("visitType")){
							dropAdapterWay.add(_item);
						}
					}
				}
			}
		}
		
	}
	
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,int layout) {
		
		View v = super.LoadView(inflater, container,layout);
		
		// In view mode the fields are filled from the bean and content and location are disabled;
		// no picker listeners are attached, so status, way and time cannot be changed.
		if (mEntityBean != null) {
			
			aqClient.id(R.id.cf_txt_content).text(mEntityBean.getVisitMemo()).enabled(false);
			aqClient.id(R.id.cf_txt_time).text(mEntityBean.getVisitTime());
			aqClient.id(R.id.cf_txt_location).text(mEntityBean.getVisitAddr()).enabled(false);
			aqClient.id(R.id.cf_txt_status).text(mEntityBean.getVisitProgress());
			aqClient.id(R.id.cf_txt_way).text(mEntityBean.getVisitType());
			
		}else{////////客户跟进//////////
			
			dropDownList = new DropDownPicker(getActivity());
			
			// The null checks keep existing dialogs when the view is rebuilt for the same
			// fragment.
			if(mDatePickerDialog == null){
				Calendar calendar = Calendar.getInstance();
				int endYear = calendar.get(Calendar.YEAR);
				mDatePickerDialog = DatePickerDialog.newInstance(dataSetListener,
						calendar.get(Calendar.YEAR), // Initial year selection
						calendar.get(Calendar.MONTH), // Initial month selection
						calendar.get(Calendar.DAY_OF_MONTH) // Inital day selection
				);
				
				// Only last year and this year can be chosen: if the current year is Y, the range
				// is Y-1 to Y.
				mDatePickerDialog.setYearRange(endYear -1, endYear);
			}
			
			if(mTimePickerDialog == null){
				// Starts at 00:00 in 24-hour mode; setTime presets it before it is shown.
				mTimePickerDialog = TimePickerDialog.newInstance(timeSetListener,0,0, true);
			}
			
			choosePopup = new MyPopupWindow(getActivity(),dropDownList);
			
			choosePopup.setmPopupOkListener(new View.OnClickListener() {
				public void onClick(View subView) {
					// The picked item's dictType decides whether status or way is updated, so the
					// stored ID and the shown name always change together.
					if(subView !=null && subView instanceof DropDownPicker){
						SysDictsBean item = dropDownList.getSelectItem();
						if(item != null){
							if(item.getDictType().equals("visitProgress")){
								visitProgressId =item.getDictValue();
								aqClient.id(R.id.cf_txt_status).text(item.getDictName());
							}else if(item.getDictType().equals("visitType")){
								visitTypeId =item.getDictValue();
								aqClient.id(R.id.cf_txt_way).text(item.getDictName());
							}
						}
					}
				}

			});
			
			aqClient.id(R.id.cf_visitstatus).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (choosePopup != null && dropDownList != null) {
						// The adapter is swapped in right before showing, so the same picker shows
						// the progress list here and the type list below.
						dropDownList.setAdapter(dropAdapterStatus);
						choosePopup.show(convertView);
					}
				}
			});
			
			aqClient.id(R.id.cf_visitway).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (choosePopup != null && dropDownList != null) {
						dropDownList.setAdapter(dropAdapterWay);
						choosePopup.show(convertView);
					}
				}
			});
			
			aqClient.id(R.id.cf_visittime).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Opens the date picker at the last chosen date, or today on first use;
					// dataSetListener then opens the time picker.
					if(StringUtil.isEmpty(mVisitDate)){
						mVisitDate = TimeUtil.getDateTimeNow("yyyy-MM-dd");
					}
					setTime(mDatePickerDialog,mVisitDate,"yyyy-MM-dd");
					mDatePickerDialog.show(getFragmentManager());
				}
			});
			
			// The default time uses the same "yyyy-MM-dd HH:mm" form that timeSetListener writes,
			// and the default location comes from AppUtil.getLocation.
			aqClient.id(R.id.cf_txt_time).text(TimeUtil.getDateTimeNow("yyyy-MM-dd HH:mm"));
			aqClient.id(R.id.cf_txt_location).text(AppUtil.getLocation().getAddrStr());
			
			// Each field change calls onEditChange on this fragment, looked up by name.
			aqClient.id(R.id.cf_txt_content).textChanged(this, "onEditChange");
			aqClient.id(R.id.cf_txt_time).textChanged(this, "onEditChange");
			aqClient.id(R.id.cf_txt_location).textChanged(this, "onEditChange");
			aqClient.id(R.id.cf_txt_status).textChanged(this, "onEditChange");
			aqClient.id(R.id.cf_txt_way).textChanged(this, "onEditChange");
		}
		
		// Both modes leave here with editing off; PostBack turns it on again only after a failed
		// save.
		setCanEdit(false);
		return v;
	}
	
	/**
	 * Parses dateTime with fmt and presets a picker: a DatePickerDialog sets year, zero-based
	 * month and day on mDatePickerDialog, any other dialog sets hour and minute on
	 * mTimePickerDialog. An empty dateTime does nothing.
	 */
	private void setTime(DialogFragment dialog,String dateTime,String fmt){
		if(!StringUtil.isEmpty(dateTime)){
			Date date = TimeUtil.parseDate(dateTime, fmt);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			if(dialog instanceof DatePickerDialog){
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				mDatePickerDialog.setDate(year, month, day);
			}else{
				int hours=calendar.get(Calendar.HOUR_OF_DAY);
				int minute=calendar.get(Calendar.MINUTE);
				mTimePickerDialog.setStartTime(hours, minute);
			}
		}
	}
	
	/**
	 * Stores the picked date, fills mVisitTime with the current time if it is empty, presets the
	 * time picker from "date time", then opens it so date and time are picked in sequence.
	 */
	DatePickerDialog.OnDateSetListener dataSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year,monthOfYear,dayOfMonth);
			mVisitDate = TimeUtil.formatDate(calendar.getTime(),"yyyy-MM-dd");
			if(StringUtil.isEmpty(mVisitTime)){
				mVisitTime = TimeUtil.getDateTimeNow("HH:mm");
			}
			setTime(mTimePickerDialog,mVisitDate+" "+mVisitTime,"yyyy-MM-dd HH:mm");
			mTimePickerDialog.show(getFragmentManager());
		}
	};
	
	/**
	 * Joins the stored date with the picked hour and minute and writes "date time" to mTxtTime;
	 * for example, hour 9 and minute 5 give "09:05".
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener(){
		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(TimeUtil.parseDate(mVisitDate,"yyyy-MM-dd"));
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE,minute);
			mVisitTime =TimeUtil.formatDate(calendar.getTime(),"HH:mm");
			mTxtTime.setText(mVisitDate+" "+mVisitTime);
		}
	};
	
	@Override
	public void setTitle() {
		super.setTitle();
		// The save button is added only when creating a new visit.
		if (mTitleBar != null && mEntityBean == null){
			mTitleBar.setOKBtnClickListener("保存", new View.OnClickListener() {
				@Override
				public void onClick(View v) {//////////////客户跟进保存///////////////
					doCommitAction();
				}
			});
		}
	}
	
	private void doCommitAction(){
		AppUtil.hideSoftInput(getActivity());
		// Points aqClient at the page root so the following id lookups find this page's fields.
		aqClient.recycle(convertView);
		
		String txt_way = aqClient.id(R.id.cf_txt_way).getText().toString().trim();
		String txt_status = aqClient.id(R.id.cf_txt_status).getText().toString().trim();
		String txt_content = aqClient.id(R.id.cf_txt_content).getText().toString().trim();
		String txt_time = mTxtTime.getText().toString().trim();
		String txt_location = aqClient.id(R.id.cf_txt_location).getText().toString().trim();
		
		// The checks run in order (content, status, way, time) and the first empty one shows its
		// message and nothing is posted; location is not checked.
		if (StringUtil.isEmpty(txt_content)) {
			ToastUtil.showMessage(R.string.input_content);
			
		} else if (StringUtil.isEmpty(txt_status)) {
			ToastUtil.showMessage("请选择跟进状态!");
			
		} else if (StringUtil.isEmpty(txt_way)) {
			ToastUtil.showMessage("请选择跟进方式!");

		} else if (StringUtil.isEmpty(txt_time)) {
			ToastUtil.showMessage("请选择跟进时间!");
			
		}else{////////客户跟进保存///////////////
			
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("customerId", mKeyID);
			params.put("userId", LocalCookie.getUserID());
			params.put("visitTime", txt_time);
			params.put("visitTypeId", visitTypeId);
			params.put("visitType", txt_way);
			params.put("visitProgressId", visitProgressId);
			params.put("visitProgress", txt_status);
			params.put("visitAddr", txt_location);
			params.put("visitMemo", txt_content);
			// Status 1 saves the visit; the list page sends -1 to the same URL to delete one.
			params.put("visitStatus", 1);
			params.put("visitLon",AppUtil.getLocation().getLongitude());
			params.put("visitLat",AppUtil.getLocation().getLatitude());
			
			// Editing stays off while the request runs; PostBack turns it on again if the reply
			// reports failure.
			setCanEdit(false);
			PostData(params,ConfigUrl.getConfigInstance().saveOrUpdateCustomerVisits,101);
		}
	}
	
	@Override
	protected void PostBack(VisitsBean bean, int requestCode) {
		
		// A failed state turns editing back on whatever the request code; only a successful
		// request 101 closes the page.
		if(!bean.getState()){
			setCanEdit(true);
		}else if (requestCode == 101) {////////客户跟进保存返回///////////////
			onBackPressed();
		}
	}
	
}
