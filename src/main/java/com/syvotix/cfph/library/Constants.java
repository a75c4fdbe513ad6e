/*
 * Holds app-wide values: three static strings for product and city that any code may reassign at
 * runtime, plus fixed sizes, limits, preference and cookie names, broadcast action names and
 * intent-extra keys. The four action names are built from the application's package name when the
 * class is first loaded, so the app context must already be available before any field here is
 * first read.
 */
package com.syvotix.cfph.library;

import com.syvotix.cfph.library.util.AppUtil;

public class Constants {
	public static String ProductId = "";
	public static String CityId = "";
	/**
	 * Default until some code assigns a city; unlike the two ids it does not start empty.
	 */
	public static String CityName = "未知";

	/**
	 * 8 * 1024 = 8192 bytes.
	 */
	public static final int BUFFER_SIZE = 8 * 1024;

	public static final int FACE_DETECTOR_MAX_FACES = 8;
	public static final int ACTIVITY_RET_FROM_IMAGE_VIEW = 1004;

	/**
	 * 256 * 1024 = 262144 bytes.
	 */
	public static final int IMG_MAX_SIZE = 256 * 1024;

	/**
	 * 4 * 1024 * 1024 = 4194304.
	 */
	public static final int IMG_MAX_DIM = 4 * 1024 * 1024;
	public static final int UPLOAD_IMG_MAX = 9;

	public static final String CACHE_DISK_DIR = "thumbs";
	public static final long SCALE_ANIMATION_DURATION_FULL_DISTANCE = 800;
	public static final String PREF_SELECTED_MEDIA_BUCKET_ID = "selected_media_store_bucket";

	public static final String COOKIE_FILE = "cookie_file";
	public static final String COOKIE_TAG_SENDBBS_IMGS = "cookie_tag_sendbbs_imgs ";

	public static final String ACTION_USER_LOGIN = AppUtil.getAppContext().getPackageName()
			+ ".ACTION_USER_LOGIN";
	public static final String ACTION_USER_LOGOUT = AppUtil.getAppContext().getPackageName()
			+ ".ACTION_USER_LOGOUT";

	public static final String ACTION_PUSH_ARRIVED = AppUtil.getAppContext().getPackageName()
			+ ".ACTION_PUSH_ARRIVED";

	/**
	 * A broadcast with this action makes every live HoloBaseActivity finish, through the receiver
	 * each one registers in onCreate.
	 */
	public static final String ACTION_EXIT = AppUtil.getAppContext().getPackageName() + ".exit_action";

	public static final String IMAGE_BROWSER_INDEX = "image_browser_index";
	public static final String IMAGE_BROWSE_FROM_BBS = "image_browse_from_bbs";
	public static final String IMAGE_BROWSE_EXTRAS = "image_browse_extras";

	public static final String ID = "_id";
	public static final String USERID = "_userid";
	public static final String TITLE = "_title";
	public static final String URL = "_url";
	public static final String OBJECT = "_object";
	public static final String NOTITLE = "_noTitle";
	public static final String MAP_NAME = "_map_name";
	public static final String MAP_XPOINT = "_x_point";
	public static final String MAP_YPOINT = "_y_point";
	public static final String NEED_BACK = "need_back";

}
