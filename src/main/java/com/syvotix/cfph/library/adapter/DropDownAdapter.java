/*
 * Labels wheel rows with each bean's dict name, gives an empty string outside the list, and holds
 * an item width for callers.
 */
package com.syvotix.cfph.library.adapter;

import com.syvotix.cfph.library.model.SysDictsBean;

public class DropDownAdapter extends ArrayWheelAdapter<SysDictsBean> {

	private int	itemWidth;

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount()
				? getItemObject(index).getDictName() : "";
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

}
