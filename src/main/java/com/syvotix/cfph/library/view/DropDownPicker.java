/*
 * Adds a single wheel, built in code, to the inflated time_layout and binds it to a
 * DropDownAdapter of SysDictsBean entries. setAdapter must come before any selection read:
 * getSelectItem looks up the adapter item at the wheel's current index, and the value and text
 * getters both go through it. setSelectValue moves the wheel to the first entry whose dictionary
 * value matches.
 */
package com.syvotix.cfph.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.adapter.ArrayWheelAdapter;
import com.syvotix.cfph.library.adapter.DropDownAdapter;
import com.syvotix.cfph.library.model.SysDictsBean;

public class DropDownPicker extends RelativeLayout {
	private LinearLayout mainView;
	private DropDownAdapter dropAdapter;
	private MyWheelView wv_drop;

	/**
	 * Holds the last listener passed to setChangedListener, which also hands it to the wheel's
	 * addChangingListener.
	 */
	private OnWheelChangedListener ChangedListener;
	
	public DropDownPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewLayout(context);
	}

	public DropDownPicker(Context context) {
		this(context, null);
	}
	
	
	public void setLabel(String txtlbl) {
		 if(wv_drop!=null){
			 wv_drop.setLabel(txtlbl);
		 }
	}

	private void initViewLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.time_layout, this, true);
		mainView = (LinearLayout) findViewById(R.id.main_pln);
		wv_drop = new MyWheelView(context);
		addToMainView(wv_drop, LinearLayout.LayoutParams.MATCH_PARENT, 0);
	}
	
	public void setAdapter(DropDownAdapter adp) {
		// The old adapter is detached and cycling turned off first; a null or empty adapter then
		// leaves the wheel without one while dropAdapter still records it.
		wv_drop.setAdapter(null);
		wv_drop.setCyclic(false);
		
		dropAdapter = adp;
		
		if (adp != null && adp.getItemsCount() > 0) {
			wv_drop.setAdapter(adp);
			wv_drop.setCurrentItem(0);// 初始化时显示的数据
		}
	}
	
	
	public OnWheelChangedListener getChangedListener() {
		return ChangedListener;
	}

	public void setChangedListener(OnWheelChangedListener changedListener) {
		ChangedListener = changedListener;
		wv_drop.addChangingListener(ChangedListener);
	}

	/**
	 * The wheel gets the given width (MATCH_PARENT from initViewLayout) and wrap-content height.
	 */
	private void addToMainView(MyWheelView vw, int txtWidth, int selIndex) {
		LinearLayout.LayoutParams dayparams = new LinearLayout.LayoutParams(txtWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainView.addView(vw, dayparams);
	}

	public String getSelectValue() {
		return getSelectItem().getDictValue();
	}
	
	public String getSelectText() {
		return getSelectItem().getDictName();
	}

	public SysDictsBean getSelectItem() {
		// dropAdapter is null until setAdapter runs, so this and both getters above need an
		// adapter set first.
		return dropAdapter.getItemObject(wv_drop.getCurrentItem());
	}

	public void setSelectValue(String strValue) {
		dealArray(wv_drop, dropAdapter, strValue);
	}

	/**
	 * Linear scan from index 0 where the first match wins, e.g. values "A","B","C" with selValue
	 * "B" select item 1; no match or a null adapter leaves the wheel where it was.
	 */
	private void dealArray(MyWheelView vw, ArrayWheelAdapter<SysDictsBean> adp,String selValue) {
		if (adp != null) {
			for (int i = 0; i < adp.getItemsCount(); i++) {
				SysDictsBean time = adp.getItemObject(i);
				if (time.getDictValue().equals(selValue)) {
					vw.setCurrentItem(i);
					break;
				}
			}
		}
	}

}
