/*
 * Shows photo uploads in a grid. Each cell is an inflated layout whose image view is cached in the
 * cell's tag and filled by a small image loader; a null item shows an add icon instead.
 */
package com.syvotix.cfph.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.http.ImageGet;
import com.syvotix.cfph.library.photup.PhotoUpload;
import com.syvotix.cfph.library.util.LogUtil;

public class PubweiboAdapter extends MyBaseAdapter<PhotoUpload> {

	private LayoutInflater inflater;
	private ImageGet mImageLoader;

	public PubweiboAdapter(Context ctx) {
		mImageLoader = new ImageGet(ctx, 200);
		this.inflater = LayoutInflater.from(ctx);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView pic;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.four_img_grid_item, parent,
					false);
			pic = (ImageView) convertView.findViewById(R.id.grid_item_bg);
			// The tag holds the image view, so a recycled cell skips the lookup.
			convertView.setTag(pic);
		} else {
			pic = (ImageView) convertView.getTag();
		}

		// Images load only when position equals the parent's current child count; other calls
		// return the cell unchanged.
		if (position == parent.getChildCount()) {
			LogUtil.e("================ getView ================> " + position);

			PhotoUpload bean = getItem(position);
			// 如果为空
			if (bean == null) {
				mImageLoader.loadImage(
						R.drawable.add_user, pic);
			} else {
				mImageLoader.loadImage(
						bean.getOriginalPhotoUri(), pic);
			}
		}
		return convertView;
	}
}
