package com.syvotix.cfph.library.photup;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.util.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PhotoUpload implements Serializable {

	/**
	 * Keyed by the original photo Uri, so every lookup of an equal Uri returns the same instance
	 * and state set on it, such as EventCode, is shared.
	 */
	private static final HashMap<Uri, PhotoUpload> SELECTION_CACHE = new HashMap<Uri, PhotoUpload>();

	/**
	 * 从Uri获取照片
	 * 
	 * @param uri
	 * @return
	 */
	public static PhotoUpload getSelection(Uri uri) {
		PhotoUpload selection = SELECTION_CACHE.get(uri);
		if (selection == null) {
			selection = new PhotoUpload(uri);
			SELECTION_CACHE.put(uri, selection);
		}
		return selection;
	}

	/**
	 * 清空对象缓存
	 */
	public static void clearCache() {
		SELECTION_CACHE.clear();
	}

	/**
	 * 填充对象缓存
	 * 
	 * @param selections
	 */
	public static void populateCache(List<PhotoUpload> selections) {
		for (PhotoUpload s : selections) {
			// Entries are keyed by each photo's Uri; a later duplicate replaces the earlier one.
			SELECTION_CACHE.put(s.getOriginalPhotoUri(), s);
		}
	}

	/**
	 * 从Uri和id获取
	 * 
	 * @param uri
	 * @param id
	 * @return
	 */
	public static PhotoUpload getSelection(Uri uri, long id) {
		// Appends the id as a last path segment, e.g. base ".../images/media" and id 42 give
		// ".../images/media/42"; the MediaStore thumbnail path later parses that segment back as a
		// long.
		return getSelection(Uri.withAppendedPath(uri,
				String.valueOf(id)));
	}

	private transient Bitmap mBigPictureNotificationBmp;
	private transient Uri mFullUri;
	private String mFullUriString;// actual full-sized photo URI
	private int EventCode;
	PhotoUpload() {
	}

	private PhotoUpload(Uri fullUri) {
		mFullUri = fullUri;
		mFullUriString = fullUri.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PhotoUpload)
			return this.getOriginalPhotoUri().equals(((PhotoUpload)o).getOriginalPhotoUri());
		return false;
	}

	/**
	 * 
	 * 
	 * @param context
	 * @return 照片本地路径不存在, return false;
	 */
	public boolean isValid(Context context) {
		String path = PhotupUtils.getPathFromContentUri(
				context.getContentResolver(), this.getOriginalPhotoUri());

		// False both when the Uri resolves to no path and when the file is gone.
		if (path != null) {
			File file = new File(path);
			return file.exists();
		}
		return false;
	}

	public Bitmap getBigPictureNotificationBmp() {
		return mBigPictureNotificationBmp;
	}

	/**
	 * Decodes and returns a scaled-down (by sample-size) version of the image
	 * which fits in the full screen. This operation is potentially expensive
	 * (computing bitmap and shifting pixels), so it should be done in a
	 * background thread.
	 * 
	 * @param context
	 * @return 返回适当大小的图片，屏幕最小边被匹配
	 */
	public Bitmap getDisplayImage(final Context context) {
		try {
			int maxDim = ScreenUtils.getSmallestScreenDimension();
			Bitmap bmp = PhotupUtils.decodeImage(context.getContentResolver(),
					getOriginalPhotoUri(), maxDim);
			// Rotated by the EXIF orientation; the MaxSize overload below returns the bitmap
			// unrotated.
			return PhotupUtils.rotate(bmp, getExifRotation(context));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Decodes and returns a scaled-down (by sample-size) version of the image
	 * limited to the given size, without rotation. This operation is
	 * potentially expensive, so it should be done in a background thread.
	 * 
	 * @param context
	 * @param MaxSize
	 * @return 返回按MaxSize缩放的图片
	 */
	public Bitmap getDisplayImage(final Context context,int MaxSize) {
		try {
			Bitmap bmp = PhotupUtils.decodeImage(context.getContentResolver(),
					getOriginalPhotoUri(), MaxSize);
			return bmp;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getDisplayImageKey() {
		StringBuilder sb = new StringBuilder();
		// The "dsply_" and "thumb_" prefixes keep the display and thumbnail bitmaps of one Uri
		// under separate cache keys.
		sb.append("dsply_").append(getOriginalPhotoUri());
		return sb.toString();
	}

	public Location getExifLocation(Context context) {

		String fpath = PhotupUtils.getPathFromContentUri(
				context.getContentResolver(), getOriginalPhotoUri());
		if (fpath != null)
			return PhotupUtils.getExifLocation(fpath);

		return null;
	}

	public int getExifRotation(Context context) {

		return PhotupUtils.getOrientationFromContentUri(
				context.getContentResolver(), getOriginalPhotoUri());
	}

	public Uri getOriginalPhotoUri() {

		// The Uri is rebuilt from its string form when the field is null, as after the
		// package-private no-arg constructor or deserialization; equals and hashCode rely on this
		// value.
		if (mFullUri == null && !TextUtils.isEmpty(mFullUriString)) {
			mFullUri = Uri.parse(mFullUriString);
		}
		return mFullUri;
	}

	/**
	 * 获取缩略图
	 * 
	 * @param context
	 * @return 缩略图
	 */
	public Bitmap getThumbnailImage(final Context context) {

		// content Uris use the MediaStore micro thumbnail; any other scheme is decoded directly to
		// a 200 px bound and rotated.
		if ("content".equals(this.getOriginalPhotoUri().getScheme())) {
			return getThumbnailImageFromMediaStore(context);
		} else {
			try {
				Bitmap bmp = PhotupUtils.decodeImage(
						context.getContentResolver(),
						this.getOriginalPhotoUri(), 200);
				return PhotupUtils.rotate(bmp, getExifRotation(context));

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getThumbnailImageKey() {
		StringBuilder sb = new StringBuilder();
		sb.append("thumb_").append(this.getOriginalPhotoUri());
		return sb.toString();
	}

	public String getOriginalFilePath() {
		// Uses the application context, so it can be called without a caller's Context.
		Context context = MainApp.getInstance();
		return PhotupUtils.getPathFromContentUri(context.getContentResolver(),
				this.getOriginalPhotoUri());
	}

	@Override
	public int hashCode() {
		return getOriginalPhotoUri().hashCode();
	}

	private Bitmap getThumbnailImageFromMediaStore(Context context) {
		context.getResources();

		Bitmap bitmap = null;
		try {
			// A last path segment that is not a number throws here and the method returns null
			// instead of a thumbnail.
			long id = Long.parseLong(getOriginalPhotoUri().getLastPathSegment());
			bitmap = PhotupUtils.rotate(MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND,
					null), getExifRotation(context));
		} catch (Exception e) {
			// Thumbnail failed, return null
		}

		return bitmap;
	}

	public int getEventCode() {
		return EventCode;
	}

	public void setEventCode(int eventCode) {
		EventCode = eventCode;
	}

}
