/*
 * Reuses the customer list as a multi-select picker. An incoming "chooseList" argument seeds the
 * selection, and each row's checkbox shows whether that customer id is in it. Tapping a row flips
 * the box and adds or removes the bean. The OK button starts disabled, is enabled on the first
 * tap, and posts the whole list on the EventBus before going back.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.syvotix.cfph.library.model.CustomerBean;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.ibroker.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 客户选择列表
 * 
 */
public class CustomerChooseListFrag extends CustomerListFrag {

	/**
	 * Selected customers, matched by customer id. It stays null when no "chooseList" argument is
	 * given, and then taps change only the checkboxes.
	 */
	private ArrayList<CustomerBean> chooseList;

	@Override
	protected void Fragment_Load() {
		super.Fragment_Load();
		// 禁用及时刷新数据
		this.mIsFirstShow = false;
		mTitle = this.getString(R.string.customer_choose);

		if (this.getArguments().containsKey("chooseList")) {
			this.chooseList = (ArrayList<CustomerBean>) this.getArguments()
					.getSerializable("chooseList");
		}
	}

	/**
	 * 设置标题 显示确定按钮
	 */
	@Override
	public void setTitle() {
		super.setTitle();

		if (mTitleBar != null) {
			this.mTitleBar.setOKBtnClickListener("确定",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Posts the list object itself, so the receiver gets the same instance
							// the picker changed. A null list is posted as well.
							EventBus.getDefault().post(
									CustomerChooseListFrag.this.chooseList);
							CustomerChooseListFrag.this.onBackPressed();
						}
					});
		}
	}

	@Override
	protected void InitHeadGroup(View mainView) {
		// Keeps OK disabled until the first row tap.
		this.mTitleBar.getBtn_Ok().setEnabled(false);
	}

	/**
	 * Linear search by customer id. It returns -1 for an empty id or a missing list.
	 */
	private int getIndex(String cid) {
		if (StringUtil.isEmpty(cid) || this.chooseList == null)
			return -1;

		CustomerBean bean;
		for (int i = 0; i < this.chooseList.size(); i++) {
			bean = this.chooseList.get(i);
			if (bean.getCustomerId().equals(cid)) {
				return i;
			}
		}
		return -1;
	}

	private void itemAddOrDel(CustomerBean bean, boolean isAdd) {
		if (null == this.chooseList)
			return;

		// Any entry with this id is removed first, so adding never duplicates a customer.
		// Re-adding moves it to the end.
		int index = getIndex(bean.getCustomerId());
		if (index > -1) {
			this.chooseList.remove(index);
		}

		// 添加项目
		if (isAdd) {
			this.chooseList.add(bean);
		}
	}

	@Override
	public View BindItemView(int position, View convertView, ViewGroup parent) {
		convertView = super.BindItemView(position, convertView, parent);

		final CustomerBean bean = this.mEntityBean;

		aqClient.id(R.id.c_date).gone();
		aqClient.id(R.id.chk_choose)
				.checked(getIndex(bean.getCustomerId()) > -1).visible();

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox chk = (CheckBox) v.findViewById(R.id.chk_choose);
				if (null == chk)
					return;
				boolean isChecked = chk.isChecked();
				chk.setChecked(!isChecked);
				// The box's state before the flip decides the action: unchecked before means add,
				// checked before means remove.
				itemAddOrDel(bean, isChecked ? false : true);
				if (!mTitleBar.getBtn_Ok().isEnabled())
					mTitleBar.getBtn_Ok().setEnabled(true);
			}
		});

		return convertView;
	}
}
