/*
 * Edits an existing customer or creates a new one: name, phone and labels, then saves them.
 * Fragment_Load takes the customer from "_object" and requests every label of the current user
 * with code 102; PostBackExt fills the lower all-labels layout from that reply and preselects the
 * customer's labels. LoadView fills the upper layout with the customer's own labels, and taps in
 * either layout move labels between the two adapters. The title bar's save button runs
 * doCommitAction, which posts the form with code 101; on success PostBack closes this screen and
 * opens CustomerDetailFrag for the saved customer. A contact picker can fill in name and phone.
 */
package com.syvotix.ibroker.frags;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.CustomerBean;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.LabelBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.flowlayout.FlowLayout;
import com.syvotix.cfph.library.view.flowlayout.TagFlowLayout;
import com.syvotix.cfph.library.view.flowlayout.TagView;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.adapter.MyTagAdapter;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.FiltersBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.customer_edit)

public class CustomerEditFrag extends HoloBaseFragment<CustomerBean> {
	@ViewInject(R.id.flowlayout_my)
	private TagFlowLayout flowlayout_my;

	@ViewInject(R.id.flowlayout_all)
	private TagFlowLayout flowlayout_all;

	/**
	 * mTagAdapter holds the customer's chosen labels and is made in LoadView; mTagAdapterAll holds
	 * all the user's labels and stays null until a non-empty label reply arrives.
	 */
	private MyTagAdapter mTagAdapter;
	private MyTagAdapter mTagAdapterAll;
	
	/**
	 * 是否是报价时添加的客户
	 */
	boolean isBaojia;

	@Override
	protected void Fragment_Load() {
		
		// Without "_object" the screen creates a new customer; a present but null object sends the
		// user back.
		if (getArguments().containsKey("_object")) {
			mEntityBean = (CustomerBean) getArguments().getSerializable("_object");
			
			if (mEntityBean == null){
				//逻辑异常，返回上层
				onBackPressed();
				return;
			}

			mKeyID = mEntityBean.getCustomerId();
		}
		
		noticePageAdd(LabelListFrag.class.hashCode(),CustomerListFrag.class.hashCode(),CustomerDetailFrag.class.hashCode(),CustomerRadioListFrag.class.hashCode());
		mTitle = getString(R.string.customer_edit);

		isBaojia = getArguments().getBoolean("isBaojia", false);
		
		// 标签
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset", 0);
		// Offset 0 with limit Integer.MAX_VALUE asks for every label in one page, filtered to the
		// logged-in user's id.
		params.put("limit", Integer.MAX_VALUE);
		FiltersBean filter = new FiltersBean();
		FiltersBean.RuleBean r = filter.new RuleBean();// 实例化一个内嵌类
		r.field = "userId";
		r.op = "eq";
		r.data = LocalCookie.getUserID();
		filter.getRules().add(r);
		
		params.put("filters", JsonUtil.toJSONString(filter));
		
		// Code 102 routes the reply to PostBackExt, and the type reference parses it as a list of
		// LabelBean.
		PostData(params, ConfigUrl.getConfigInstance().getCustomerLabelList, 102, new TypeReference<IListEntity<LabelBean>>() {
		}.getType(), 5);
	}

	@Override
	protected void PostBackExt(IEntity obj,int requestCode) {
		
		// Other codes are ignored; an empty label list leaves flowlayout_all without an adapter
		// and mTagAdapterAll null.
		if (requestCode == 102 && obj != null && obj instanceof IListEntity<?>){
			IListEntity<LabelBean> lables = (IListEntity<LabelBean>)obj;
			if(lables != null){
				if (lables.getRows() != null && lables.getRows().size() > 0) {
					mTagAdapterAll = new MyTagAdapter(R.layout.tag_textview, flowlayout_all);
					flowlayout_all.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
							@Override
							public boolean onTagClick(View view, int position, FlowLayout parent) {
								if (view != null) {
									// Calls the same onEditChange used by the text fields, so a
									// label change counts as an edit.
									onEditChange("", 0, 0, 0);

									// The tapped view sits inside a TagView whose checked state
									// tells the direction: unchecking removes the label from the
									// customer and returns false, checking adds it to the
									// customer.
									TagView btn = (TagView) view.getParent();
									LabelBean lbl = mTagAdapterAll.getItem(position);
									if (!btn.isChecked()) {
										mTagAdapter.remove(lbl);
										mTagAdapterAll.add(lbl);
										return false;
									} else {
										mTagAdapter.add(lbl);
									}
								}
								return true;
							}
						});
					mTagAdapterAll.add(lables.getRows());
					// Preselection is by label id and is set before the adapter is attached.
					if (mEntityBean != null && mEntityBean.getCustomerLabelId() != null){
						mTagAdapterAll.setSelectedList(mEntityBean.getCustomerLabelId());
					}
					flowlayout_all.setAdapter(mTagAdapterAll);
				}
			}
		}
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
		View v = super.LoadView(inflater, container, layout);

		mTagAdapter = new MyTagAdapter(R.layout.tag_button, flowlayout_my);
		flowlayout_my.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				if (view != null) {
					Button btn = (Button) view;
					// Index 2 is the right-hand drawable: the first tap on a tag shows the delete
					// icon there, and a second tap removes the label and, once labels have loaded,
					// puts it back in the all-labels adapter.
					Drawable draw = btn.getCompoundDrawables()[2];
					if (draw != null) {
						LabelBean lbl = mTagAdapter.getItem(position);
						mTagAdapter.remove(position);
						if (mTagAdapterAll != null)
							mTagAdapterAll.add(lbl);
						onEditChange("", 0, 0, 0);
					} else {
						Drawable myImage = getResources().getDrawable(R.drawable.customer_tag_del);
						btn.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null);
					}
				}
				return true;
			}
		});

		flowlayout_my.setAdapter(mTagAdapter);

		CustomerBean bean = mEntityBean;
		if (bean != null){
			aqClient.id(R.id.txt_userName).text(bean.getCustomerName());
			aqClient.id(R.id.txt_phone).text(bean.getCustomerPhone());

			if (bean.getCustomerLabelId() != null){
				List<LabelBean> lst = new ArrayList<LabelBean>();
				// Ids and names are read as parallel lists, e.g. ids [a, b] with names [x, y] give
				// labels a/x and b/y; a shorter name list throws IndexOutOfBoundsException.
				for (int i = 0; i < bean.getCustomerLabelId().size(); i++) {
					LabelBean lbl = new LabelBean();
					lbl.setLabelId(bean.getCustomerLabelId().get(i));
					lbl.setLabelName(bean.getCustomerLabel().get(i));
					lst.add(lbl);
				}
				mTagAdapter.add(lst);
			}
		}

		// Watchers are added after the fields are filled, so the prefill itself calls no
		// onEditChange.
		aqClient.id(R.id.txt_userName).textChanged(this, "onEditChange");
		aqClient.id(R.id.txt_phone).textChanged(this, "onEditChange");
		aqClient.id(R.id.txt_addtag).textChanged(this, "onEditChange");
		// Editing is turned off here and before each save, and turned on again only by a failed
		// reply.
		setCanEdit(false);
		
		return v;
	}

	@Override
	public void setTitle() {
		super.setTitle();
		if (mTitleBar != null){
			mTitleBar.setOKBtnClickListener("保存",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doCommitAction();
				}
			});
		}
	}

	@Event(R.id.choose_btn)
	private void choose_btnOnClick(View btn) {
		//打开手机通讯录
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// Request code 1111 is what onActivityResult checks for the picked contact.
		this.getActivity().startActivityForResult(intent, 1111);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
			Uri contactData = data.getData();
			Cursor cursor = null;
			Cursor phone = null;
			
			ContentResolver contentResolver = getActivity().getContentResolver();
			try {
				// Reads the first row for the name and contact id, then uses only the first phone
				// number for that id. Any exception, such as an empty cursor or missing data, is
				// swallowed, and both cursors are always closed.
				cursor = contentResolver.query(contactData, null, null, null, null);	
				
				cursor.moveToFirst();			
				String username = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				String contactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
				phone = contentResolver.query(Phone.CONTENT_URI,null,Phone.CONTACT_ID   + " = ?", new String[] { contactId },null);
				while (phone.moveToNext()) {
					String usernumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
					aqClient.id(R.id.txt_userName).text(username);
					aqClient.id(R.id.txt_phone).text(StringUtil.getPhoneNumber(usernumber));
					break;
				}
			}
			catch (Exception e) {}
			finally {
				if ( phone != null) {
					phone.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	/**
	 * Kept from the last save so PostBack can build the bean for the detail screen.
	 */
	String cName, phone;
	private void doCommitAction() {
		AppUtil.hideSoftInput(getActivity());
		aqClient.recycle(convertView);
		cName = aqClient.id(R.id.txt_userName).getText().toString().trim();
		phone = aqClient.id(R.id.txt_phone).getText().toString().trim();
		
		// Only the name is required; an empty phone is sent as it is.
		if (StringUtil.isEmpty(cName)){
			ToastUtil.showMessage("请输入客户姓名！");
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("customerName", cName);
		params.put("customerPhone", phone);
		params.put("isAgentCreate", 1);
		
		params.put("userId", LocalCookie.getUserID());
		
		// 标签 (an empty list too, so that removing every label is saved)
		if (mTagAdapter != null) {
			//eg:["2c91cfc0542e894a01542f22891302a7"]
			JSONArray addList = new JSONArray();
			
			// Label ids go as one JSON array string, e.g. two labels give ["id1","id2"] and none
			// gives "[]".
			for (int i = 0; i < mTagAdapter.getCount(); i++) {
				LabelBean lbl = mTagAdapter.getItem(i);
				addList.add(lbl.getLabelId());
			}
			params.put("customerLabelId", addList.toJSONString());
		}

		// 新添加的标签
		String lblName = aqClient.id(R.id.txt_addtag).getText().toString().trim();
		// A typed label is sent as new only when no loaded label has the same name ignoring case,
		// e.g. "VIP" is dropped if "vip" exists; before labels load the loop is skipped and any
		// name counts as new.
		if (!StringUtil.isEmpty(lblName)){
			boolean IsExist = false;
			for (int i = 0; mTagAdapterAll != null && i < mTagAdapterAll.getCount(); i++){
				LabelBean lbl = mTagAdapterAll.getItem(i);
				if (lblName.equalsIgnoreCase(lbl.getLabelName())){
					IsExist = true;
					break;
				}
			}
			if (!IsExist){
				JSONArray newList = new JSONArray();
				newList.add(lblName);
				params.put("customerLabel", newList.toJSONString());
			}
		}

		// Only an existing customer's id is sent; a new customer goes without one.
		if (mEntityBean != null) {
			params.put("customerId", mEntityBean.getCustomerId());
		}

		// 保存客户
		setCanEdit(false);
		PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateCustomer, 101);

	}

	@Override
	protected void PostBack(CustomerBean retbean, int requestCode) {
		
		// A failed reply turns editing back on so the user can retry.
		if (!retbean.getState()) {
			setCanEdit(true);
		} else if (requestCode == 101) {
			// 编辑/新增客户，有客户ID返回
			onBackPressed();
			
			// The detail screen gets a bean built from the submitted name and phone, with the id
			// taken from the reply's msg field, plus the isBaojia flag.
			Bundle bd = new Bundle();
			
			CustomerBean bean = new CustomerBean();
			bean.setCustomerPhone(phone);
			bean.setCustomerName(cName);
			bean.setCustomerId(retbean.getMsg());
			
			bd.putBoolean("isBaojia", isBaojia);
			bd.putSerializable("_object", bean);
			bd.putString("_id", bean.getCustomerId());
			
			showFragment(CustomerDetailFrag.class, bd);
		}
	}
}
