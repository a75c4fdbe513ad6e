/*
 * Shows several wheels side by side, each bound to its own DropDownAdapter. dropAdps and wv_List
 * stay in step, so index i in both lists refers to the same column. setAdapter creates a wheel the
 * first time an index is used, reuses it on later calls, and inserts new wheels into main_pln at
 * that position. The selection getters pair each adapter with its wheel's current index, and the
 * single-value getters read column 0. isCyclic has to be set before setAdapter to take effect.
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
import com.syvotix.cfph.library.util.ScreenUtils;
import com.syvotix.cfph.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiDropDownPicker extends RelativeLayout {
	private LinearLayout mainView;
	/**
	 * Consulted only inside setAdapter and only for adapters with more than five items; setAdapter
	 * never switches a reused cyclic wheel back off.
	 */
	private boolean isCyclic;
	private List<DropDownAdapter> dropAdps;
	private List<MyWheelView> wv_List;
	private Context mContext;

	private OnWheelChangedListener ChangedListener;
	
	
	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
	}

	public List<DropDownAdapter> getDropAdps() {
		return dropAdps;
	}

	public List<MyWheelView> getWheelList() {
		return wv_List;
	}

	public MultiDropDownPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewLayout(context);
	}

	public MultiDropDownPicker(Context context) {
		this(context, null);
	}

	private void initViewLayout(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.time_layout, this, true);
		mainView = (LinearLayout) findViewById(R.id.main_pln);
		wv_List=new ArrayList<MyWheelView>();
		dropAdps = new ArrayList<DropDownAdapter>();
	}
	
	public void setAdapter(int index,DropDownAdapter adp) {		
		MyWheelView wv_drop = null;
		// An index that already holds an adapter is replaced, and its wheel is reused so the
		// column keeps its place. Otherwise ArrayList.add needs index <= size, so columns must be
		// filled in order from 0.
		if (dropAdps.size() > index && dropAdps.get(index) != null) {
			dropAdps.remove(index);
			wv_drop=wv_List.get(index);
		}
		
		dropAdps.add(index, adp);
		
		
		
		if (wv_drop == null) {
			wv_drop = new MyWheelView(mContext);
			wv_List.add(index, wv_drop);
		}
		
		// For example, with isCyclic on, an adapter of 8 items makes the wheel cyclic and one of 5
		// does not.
		if(isCyclic&&(adp.getItemsCount()>5)){
			wv_drop.setCyclic(true);// 循环
		}
		
		wv_drop.setAdapter(adp);
		
		
		int itemWidth=adp.getItemWidth();
		// A width of 0 or less fills the parent; a positive width is taken as dp and converted to
		// pixels.
		itemWidth=(itemWidth<=0)?LinearLayout.LayoutParams.MATCH_PARENT:ScreenUtils.dip2px(itemWidth);
		addToMainView(index, wv_drop, "",
				itemWidth, 0);
	}

	/**
	 * Runs the same steps as setAdapter(int, ...) for each adapter, using its array position as
	 * the column index.
	 */
	public void setAdapter(DropDownAdapter... adps) {
		for (int i = 0; i < adps.length; i++) {
			DropDownAdapter adp = adps[i];
			
			MyWheelView wv_drop = null;
			if (dropAdps.size() > i && dropAdps.get(i) != null) {
				dropAdps.remove(i);
				wv_drop=wv_List.get(i);
			}
			
			dropAdps.add(i, adp);
			
			
			
			if (wv_drop == null) {
				wv_drop = new MyWheelView(mContext);
				wv_List.add(i, wv_drop);
			}
			
			if(isCyclic&&(adp.getItemsCount()>5)){
				wv_drop.setCyclic(true);// 循环
			}
			
			wv_drop.setAdapter(adp);
			
			
			int itemWidth=adp.getItemWidth();
			itemWidth=(itemWidth<=0)?LinearLayout.LayoutParams.MATCH_PARENT:ScreenUtils.dip2px(itemWidth);
			addToMainView(i, wv_drop, "",
					itemWidth, 0);
		}

	}
	
	
	
	public OnWheelChangedListener getChangedListener() {
		return ChangedListener;
	}

	public void setChangedListener(OnWheelChangedListener changedListener) {
		setChangedListener(0,changedListener);
	}
	
	public void setChangedListener(int itemIndex,OnWheelChangedListener changedListener) {
		// An out-of-range index attaches nothing but is still stored as ChangedListener. The
		// one-argument overload targets column 0, so it only attaches after that column exists.
		if(itemIndex>-1&&itemIndex<wv_List.size()){
			wv_List.get(itemIndex).addChangingListener(changedListener);
		}
		ChangedListener = changedListener;
	}

	private void addToMainView(int index,MyWheelView vw, String txtlbl, int txtWidth, int selIndex) {
		vw.setLabel(txtlbl);
		// A reused wheel is already in the layout and is not added again, so it keeps its first
		// width; the label is still reset to empty and the selection to item 0 on every call.
		if(vw.getParent()==null){			
			LinearLayout.LayoutParams dayparams = new LinearLayout.LayoutParams(txtWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mainView.addView(vw,index,dayparams);
		}
		vw.setCurrentItem(selIndex);
	}

	public String getSelectValue() {
		// Reads column 0, so at least one adapter must be set.
		return getSelectItems().get(0).getDictValue();
	}

	public String getSelectText() {
		return getSelectItems().get(0).getDictName();
	}

	/**
	 * The list follows column order, one entry per adapter.
	 */
	public List<SysDictsBean> getSelectItems() {
		List<SysDictsBean> items = new ArrayList<SysDictsBean>();
		for (int i = 0; i < dropAdps.size(); i++) {
			items.add(dropAdps.get(i).getItemObject(wv_List.get(i).getCurrentItem()));
		}
		return items;
	}

	public void setSelectValue(String... strValues) {
		for (int i = 0; i < strValues.length; i++) {
			String strValue = strValues[i];
			// Value i applies to column i, so there can be no more values than columns; a null or
			// empty value keeps that column's current selection.
			if(!StringUtil.isEmpty(strValue))dealArray(wv_List.get(i),dropAdps.get(i), strValue);
		}
	}

	private void dealArray(MyWheelView vw,ArrayWheelAdapter<SysDictsBean> adp,String selValue) {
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
