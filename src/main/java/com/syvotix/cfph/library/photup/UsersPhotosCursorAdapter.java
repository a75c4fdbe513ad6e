/*
 * Binds rows of a media-store photo cursor into grid cells of the user-photo layout. Each row
 * becomes a PhotoUpload, is tagged with the event code given at construction, and has its image
 * loaded from its local file path. The cell keeps the selection and takes its checked state from
 * the app's upload controller.
 */
package com.syvotix.cfph.library.photup;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.ImageView;

import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.http.ImageGet;

public class UsersPhotosCursorAdapter extends ResourceCursorAdapter {

	ImageGet imgloader;
	private final PhotoUploadController mController;
	private int EventCode;
	public UsersPhotosCursorAdapter(Context context, Cursor c,int eventCode) {
		super(context, R.layout.item_grid_photo_user, c, 0);
		// One loader per adapter, created with 200 as its size argument and shared by every bound
		// cell.
		imgloader = new ImageGet(context, 200);
		mController = MainApp.getInstance().getPhotoUploadController();
		EventCode = eventCode;
	}

	private ImageView imageView;
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		PhotoItemLayout	piv = (PhotoItemLayout) view;
		imageView = piv.getImageView();
		PhotoUpload selection = MediaStoreCursorHelper.photosCursorToSelection(
				MediaStoreCursorHelper.MEDIA_STORE_CONTENT_URI, cursor);
		if (selection != null) {
			selection.setEventCode(EventCode);
			imgloader.loadImage("file:///"+ selection.getOriginalFilePath(),imageView);
			piv.setPhotoSelection(selection);
			// With no controller available, bindView leaves the checked state untouched.
			if(mController != null)
				piv.setChecked(mController.isSelected(selection));
		}
	}

}
