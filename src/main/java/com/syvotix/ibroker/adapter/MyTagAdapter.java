/*
 * Supplies the tag views for a TagFlowLayout from LabelBean items. Each label is inflated as a
 * Button that shows its name and carries its id as the view tag. Removal and lookup match items by
 * label id, so a different LabelBean instance with the same id is still found.
 */
package com.syvotix.ibroker.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.syvotix.cfph.library.model.LabelBean;
import com.syvotix.cfph.library.view.flowlayout.FlowLayout;
import com.syvotix.cfph.library.view.flowlayout.TagAdapter;
import com.syvotix.cfph.library.view.flowlayout.TagFlowLayout;

import org.holoeverywhere.LayoutInflater;

public class MyTagAdapter extends TagAdapter<LabelBean> {

	int mLayoutId;
	Context mContext;
	TagFlowLayout mFlowlayout;

	public MyTagAdapter(
			int layoutId, TagFlowLayout flowlayout) {
		mLayoutId = layoutId;
		mFlowlayout = flowlayout;
		mContext = mFlowlayout.getContext();
	}

	@Override
	public View getView(FlowLayout parent, int position, LabelBean lbl) {
		// Passing the flow layout as parent with attachToRoot false gives the button that parent's
		// layout params without attaching it here.
		Button tv = (Button) LayoutInflater.from(mContext).inflate(
				mLayoutId, mFlowlayout, false);
		tv.setText(lbl.getLabelName());
		tv.setTag(lbl.getLabelId());	
		return tv;
	}

	@Override
	public boolean remove(LabelBean t) {
		for(int i=0;i<this.getCount();i++){
			LabelBean lbl=this.getItem(i);
			// Stops at the first match, so later items with the same id stay.
			if(lbl.getLabelId().equals(t.getLabelId())){
				return this.remove(i);
			}
		}
		return false;
	}

	@Override
	public int indexOfObject(LabelBean t) {
		for(int i=0;i<this.getCount();i++){
			LabelBean lbl=this.getItem(i);
			if(lbl.getLabelId().equals(t.getLabelId())){
				return i;
			}
		}
		// Returns -1 when no item has the same id.
		return -1;
	}	
}
