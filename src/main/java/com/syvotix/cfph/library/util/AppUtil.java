/*
 * Static helpers used across the app: installed-package checks, cached app name, version and
 * device id, the update-check flow, a persisted last location, image upload with results posted on
 * the event bus, and storage path building. Cached values sit in static fields filled on first
 * use, and most helpers reach the context through getAppContext, so MainApp must exist first.
 * Location tracking is the one instance feature: StartLocation builds and starts a client whose
 * listener saves each fix and forwards it to the OnLocationListener set on the same instance.
 */
package com.syvotix.cfph.library.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.events.ImageUploadEvent;
import com.syvotix.cfph.library.http.BaseConfigUrl;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.LocationBean;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class AppUtil{

	public static Context getAppContext() {
		// Returns null while no MainApp instance exists; callers below dereference the result
		// directly.
		return MainApp.getInstance() != null ? MainApp.getInstance().getApplicationContext() : null;
	}

	/**
	 * 判断是否安装了微信客户端
	 * @return
	 */
	public static boolean isWeixinInstall(){
	       final PackageManager packageManager = getAppContext().getPackageManager();//获取packagemanager
	       List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
	       
		// Scans every installed package and returns true on the first exact package-name match; an
		// empty or null list gives false.
		if (pinfo != null) { // 从pinfo中将包名逐一取出比较
	           for (int i = 0; i < pinfo.size(); i++) {
	               String pn = pinfo.get(i).packageName;
	               if (pn.equals("com.tencent.mm")) {
	            	   return true;
	               }
	           }
	       }
	       return false;
	}
	
	/**
	 * 判断是否安装了QQ客户端
	 * @return
	 */
	public static boolean isQQClientInstall(){
	       final PackageManager packageManager = getAppContext().getPackageManager();//获取packagemanager
	       List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
	       
		// Same linear scan as isWeixinInstall, against a different package name.
		if (pinfo != null) { // 从pinfo中将包名逐一取出比较
	           for (int i = 0; i < pinfo.size(); i++) {
	               String pn = pinfo.get(i).packageName;
	               if (pn.equals("com.tencent.mobileqq")) {
	            	   return true;
	               }
	           }
	       }
	       return false;
	}
	
    /**
     * 获取应用名称
     * @return
     */static String applicationName;
	public static String getApplicationName() {
		
		// The label is looked up only while the cached name is empty, so a failed lookup leaves it
		// unset and the next call tries again.
		if(StringUtil.isEmpty(applicationName))
		{
			try {
			PackageManager packageManager = null;
			ApplicationInfo applicationInfo = null;
			packageManager = getAppContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getAppContext().getPackageName(), 0);
			applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
			  } catch (final PackageManager.NameNotFoundException e) {
			      }
		}
		 return applicationName;
	}

	/**
	 * 检查是否有新版本
	 * @param context
	 * @param handler
	 */
	public static void checkUpdate(final Context context, final Handler handler) {
		// These settings and both listeners are static on the update agent, so every call replaces
		// the ones set by the previous call.
		UmengUpdateAgent.setDeltaUpdate(false);// 关闭增量更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);// 关闭友盟自动弹窗
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				// The handler gets empty message 0 for every dialog status except 5; with no
				// handler nothing is sent.
				if (status == 5 || handler == null) {//确定升级
				} else {//取消升级
					handler.sendEmptyMessage(0);
				}
			}
		});
		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status 0 shows the update dialog; for any other status the handler gets message
				// 0, or, with no handler, the user sees the up-to-date toast.
				if (updateStatus == 0) {
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
				} else if (handler != null) {
					handler.sendEmptyMessage(0);
				} else {
					ToastUtil.showMessage(R.string.is_up_to_date);
				}
			}
		});
		UmengUpdateAgent.update(context);
	}

	static LocationBean LocationCookie;
	public static LocationBean getLocation() {
		// Loaded lazily from local storage once; when nothing is stored an empty bean is cached,
		// so this never returns null.
		if(LocationCookie == null)
		{
			LocationCookie = (LocationBean)LocalStorage.getObject("LocationCookie.dat");
			if(LocationCookie == null)
				LocationCookie = new LocationBean();
		}
		
		return LocationCookie;
	}
	
	public static void setLocation(BDLocation loc) {
		if(loc != null)
		{
			// A bean created here starts empty and is not first loaded from storage.
			if(LocationCookie == null)
				LocationCookie = new LocationBean();
			// The stored bean is changed and saved only when the latitude differs; a fix with the
			// same latitude leaves longitude and address as they were.
			if(LocationCookie.getLatitude() != loc.getLatitude())
			{

				LocationCookie.setLatitude(loc.getLatitude());
				LocationCookie.setLongitude(loc.getLongitude());
				LocationCookie.setAddrStr(loc.getAddrStr());
				LocalStorage.saveObject(LocationCookie, "LocationCookie.dat");
			}
		}
	}
	
    //定位相关 
    LocationClient mLocationClient = null;
    /**
     * Non-static inner listener, so it reaches this instance's client and OnLocationListener.
     */
    BDLocationListener myListener = new MyLocationListener();
	
	public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
			LogUtil.e(getClass().getSimpleName(), "==============> onLocationDone" + location); 
			// Null fixes are ignored; the first non-null fix is saved, stops the client, then
			// reaches the callback, so each StartLocation yields at most one delivered fix.
			if(location != null){
				setLocation(location);
				mLocationClient.stop();
				if(LocationListener != null)
					LocationListener.onLocationDone(location);			
			}
        }
    }
	
	private OnLocationListener LocationListener;
	public OnLocationListener getLocationListener() {
		return LocationListener;
	}

	public void setLocationListener(OnLocationListener locListener) {
		this.LocationListener = locListener;
		
	}

	public void StartLocation(){
		LogUtil.e(getClass().getSimpleName(), "==============> StartLocation");
		// The client is built and configured only once per instance; later calls just start it
		// again.
		if(mLocationClient == null){
			mLocationClient = new LocationClient(getAppContext());
			mLocationClient.registerLocationListener( myListener );
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
			option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			option.setNeedDeviceDirect(false);// 返回的定位结果不包含手机机头的方向
			mLocationClient.setLocOption(option);
		}
		mLocationClient.start();
	}
	
	public static void doUploadImgAction(final Context cxt, final File file, final int requestCode){
		// A null or missing file posts an event with code 404 and no file object at once, without
		// any network call.
		if (file == null || !file.exists()) {
			EventBus.getDefault().post(new ImageUploadEvent(requestCode, 404, null));
			return;
		}
		// The whole file is read into memory before the background save starts.
		final AVFile avFile = new AVFile(file.getName(),FileUtils.FileToByte(file));
		try {
			avFile.saveInBackground(new SaveCallback(){
				@Override
				public void done(AVException ex) {
					// Subscribers match results by requestCode; errCode 0 with the uploaded file
					// object means success, and a failure posts the exception's code with no file.
					int errCode = 0;//没有错误
					if (ex != null) {
						errCode = ex.getCode();
						LogUtil.e("AVException ================>"+ex);
						EventBus.getDefault().post(new ImageUploadEvent(requestCode, errCode, null));
					} else {
						// Only files whose names begin with temp_ are removed after a successful
						// upload; other sources are kept.
						if(file.exists() && file.getName().startsWith("temp_"))
							file.delete();
						EventBus.getDefault().post(new ImageUploadEvent(requestCode, errCode, avFile));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    static int nid = 0;
	/**
	 * Hands out ids cycling through 0 to 100: at 100 it returns 100 and leaves 101, which the next
	 * call resets to 0. Synchronized so two threads never get the same value from one step.
	 */
	public synchronized static int getNid() {
		if(nid > 100){
			nid = 0;
		}
		return nid++;
	}

	
	 public static Type getIAqCallBackType(Class<?> clz) {
	    	Type rt = null;
			Class<?> rclz = clz;
			// Checks the class and then up to four superclasses, returning the first type found.
			// Once the superclass is null, rclz stops moving and the remaining passes repeat the
			// same check.
			for (int i = 0;i < 5;i++) {
		    	rt = getTypeSub(rclz);
		    	
		    	if(rt != null)
		    		return rt;
		    	
		    	if(rclz != null && rclz.getSuperclass() != null)
		    		rclz = rclz.getSuperclass();
					
			}
			return null;
	 }

	 public static Type getTypeArguments(final Class<?> clz) {
		 Type ct = clz;
		
		    Type sc =  clz.getGenericSuperclass();
		    // For a class declared as extending Base<Bar>, the first type argument, Bar, is
		    // returned.
		    if (sc instanceof ParameterizedType) {
		        ct = ((ParameterizedType) sc).getActualTypeArguments()[0];
		    } else {
		    	// Without a parameterized superclass, sc ends as the last generic interface, and
		    	// that interface's first type argument is used; a class with a plain superclass
		    	// and no interfaces gives null.
		    	Type[] sts = clz.getGenericInterfaces();
		    	if (sts != null && sts.length > 0) {
		    		for(int i=0;i<sts.length;i++) {
		    			sc = sts[i];
		    			if(sc instanceof IEntity){
		    				return ct;
		    			}
		    		}
		    	}
		    	if (sc instanceof ParameterizedType) {
			        ct = ((ParameterizedType) sc).getActualTypeArguments()[0];
			    } else {
			    	ct = null;
			    }
		    	
		    }
		    return ct;
		}
		
		public static Type getTypeSub(final Class<?> clz) {
			Type rct = null;
			if (clz == null) {
				return rct;
			}
			// IEntity itself, or a direct subclass of it, resolves to IEntity; anything else goes
			// through the generic type arguments.
			if(clz == IEntity.class){
				rct = clz;
			}else if (clz.getSuperclass() == IEntity.class){
			    rct = clz.getSuperclass();
			}else{
				rct = getTypeArguments(clz);
			}
			
		    return rct;
		}
	
	static String android_id;
	public static String getSystemID() {
		// Read once and cached; an empty result is queried again on the next call.
		if(StringUtil.isEmpty(android_id)){
			android_id = Settings.System.getString(AppUtil.getAppContext().getContentResolver(), 
					Settings.Secure.ANDROID_ID);
		}
		return android_id;
		}
	
	static String verName;
	static int verCode;
	public static Map<String, Object> TokenParams;
	public static void getSystemInfo(Map<String, Object> params) {
		if(params == null)
			return;
		
		// Fills the shared request fields in place; a null map is ignored.
		params.put("deviceType", 1);
		params.put("deviceId", getSystemID());
		params.put("appVersion", getVerName());
		BaseConfigUrl.getInstance();
		params.put("appType", BaseConfigUrl.GetAppType());
		
		// Token entries are copied last, so they overwrite any fixed field with the same key.
		if(TokenParams != null && TokenParams.size() > 0)
		{
			for (final String key : TokenParams.keySet()) {
				params.put(key, TokenParams.get(key));
			}
		}
		}
	
	/**
	 * 判断网络是否连接
	 * 
	 * @return
	 */
	public static final boolean isNetWorkConnected(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Requires both isConnected and the CONNECTED state on the active network; no active
		// network gives false.
		return (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED);
	}
	
	/**
	 * 获取应用版本号
	 * 
	 * @return version
	 */
	public static String getVerName() {
		try {
			// The version name is cached after the first successful lookup.
			if(StringUtil.isEmpty(verName))
				verName = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
	
	/**
	 * 获取版本Id
	 * @return
	 */
	public static int getVersionCode(){
		
		try {
			// A cached code below 1 counts as unset and triggers another lookup.
			if(verCode < 1)
				verCode = AppUtil.getAppContext().getPackageManager().getPackageInfo( AppUtil.getAppContext().getPackageName(),0).versionCode;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return verCode;
	}
	
	/**
	 * 退出应用
	 */
	public static void AppExit() {
		try {
			// The exit action is broadcast first so receivers can close their screens, and the
			// process is killed 200 ms later.
			Intent intent = new Intent();
			intent.setAction(Constants.ACTION_EXIT);
			getAppContext().sendBroadcast(intent);
			
            // new Handler() needs a Looper on the calling thread; if there is none the exception
            // is swallowed and the process does not exit.
            new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
		        	 System.exit(0);
    				}
    	       }, 200);
        } catch (Exception e) {
        }
	}
	static File cacheDirRoot;
	public static String getLocalFile(String filePath){
		// Joins the app's FILES folder and the relative path with a slash, creating the folder on
		// first use.
		return new StringBuilder().append(getStoragePathFiles()).append("/").append(filePath).toString();
	}
	
	public static boolean hasStorage(boolean requireWriteAccess) {
		boolean retval = false;
		String state = Environment.getExternalStorageState();
		// A mounted volume counts only if it passes the write probe when write access is required;
		// a read-only mount counts only when writing is not required.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			retval = requireWriteAccess ? checkFsWritable() : true;
		} else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			retval = true;
		}

		return retval;
	}
	
	private static boolean checkFsWritable() {// 检查文件系统可否写
		boolean retval = false;
		// Create a temporary file to see whether a volume is really writeable.
		// It's important not to put it in the root directory which may have a
		// limit on the number of files.
		String directoryName = getStoragePathFiles();
		File directory = new File(directoryName);
		if (!directory.isDirectory()) {
			if (!directory.mkdirs()) {
				return retval;
			}
		}
		// Writes and deletes a .probe file inside the app folder; creating it is the proof of
		// write access, and any leftover probe is removed first so createNewFile can succeed.
		File f = new File(directoryName, ".probe");
		try {
			if(f.exists())
				f.delete();
			// Remove stale file if any
			if (f.createNewFile()) {
				f.delete();
				retval = true;
			}
		} catch (IOException ex) {
		}
		return retval;
	}
	
    @SuppressLint("NewApi")  
    public static boolean isExternalStorageRemovable() {  
        // Below GINGERBREAD the storage is assumed removable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {  
          return Environment.isExternalStorageRemovable();  
        }  
        return true;  
    }
	public static String getSdCardFloder(String floder) {
		// The root is fixed on first use, so a later change in storage state does not move the
		// folders built here.
		if (cacheDirRoot == null) {
			cacheDirRoot = getExternalCacheDir();
		}
		// Missing folders are created; a failed mkdirs is not reported and the path is returned
		// anyway.
		File file = new File(cacheDirRoot, floder);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getPath();
	}
	
	static String STORAGE_PATH_PHOTO;
	public static String getStoragePathPhoto() {
		// PICTURES and FILES folders are named package/PICTURES and package/FILES under the root
		// and cached after the first call.
		if (StringUtil.isEmpty(STORAGE_PATH_PHOTO)) {
			STORAGE_PATH_PHOTO = getExternalStorage("PICTURES");
		}
		return STORAGE_PATH_PHOTO;

	}
	
	static String STORAGE_PATH_FILES;
	public static String getStoragePathFiles() {
		if (StringUtil.isEmpty(STORAGE_PATH_FILES)) {
			STORAGE_PATH_FILES = getExternalStorage("FILES");
		}
		return STORAGE_PATH_FILES;

	}
	
	public static String getExternalStorage(String strfloder) {
		return getSdCardFloder(getAppContext().getPackageName() + File.separator + strfloder);
	}
	
	public static File getExternalCacheDir() {
		Context context = getAppContext();
		File dir;
		// Uses the external storage root when mounted, otherwise the app's internal cache
		// directory.
		if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = context.getCacheDir();
		}
		return dir;
	}

	
	/** * 计算Colums个元素按每组rows个分组所需的组数（向上取整） */
	public static int getGroupNum(int Colums, int rows) { 
		// For 10 items in groups of 3: 10 / 3 = 3 with remainder 1, so 4 groups. A rows value of 0
		// throws ArithmeticException.
		int iShow = Colums / rows; 
		int remainder = Colums % rows;
		if (remainder != 0)
			iShow += 1;
		return iShow;
	}
	
	public static void callPhone(Context context,String tel){
		if(StringUtil.isEmpty(tel)){
			tel = "";
		}		
		// ACTION_DIAL only opens the dialer with the number filled in; an empty number opens it
		// blank.
		Intent intent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
		context.startActivity(intent);
	}
	
	public static void sendSms(Context context,String tel,String body){
		if(StringUtil.isEmpty(tel)){
			tel = "";
		}		
		Intent intent= new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+tel));
		
		// The sms_body extra is added only for a non-empty body.
		if(!StringUtil.isEmpty(body)){
			intent.putExtra("sms_body", body);
		}
		context.startActivity(intent);
    }
	
	public static boolean sendEmail(Context context,String email) {
		 boolean rtval = true;
			try {
				String[] receiver = new String[] { email };// 收件人邮件
				Intent iemail = new Intent(Intent.ACTION_SEND);
				iemail.setType("message/rfc822");
				iemail.putExtra(Intent.EXTRA_EMAIL, receiver);
				
				context.startActivity(Intent.createChooser(iemail, "请选择邮件发送软件"));
			} catch (Exception e) {
				e.printStackTrace();
				// Returns false only when starting the chooser throws; true does not mean a mail
				// was sent.
				rtval = false;
			}
			
		 return rtval;
	}
	
	/** 
	* 计算缩放比例 
	* @param options 
	* @param reqWidth 
	* @param reqHeight 
	* @return 
	*/
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) { 
		// 源图片的高度和宽度 
		final int height = options.outHeight; 
		final int width = options.outWidth; 
		int inSampleSize = 1; 
		// Each ratio is rounded, then the larger one is used. A 4000x3000 image for an 800x600
		// target gives round(3000/600)=5 and round(4000/800)=5, so 5; an image already within
		// bounds keeps 1.
		if (height > reqHeight || width > reqWidth) { // 计算出实际宽高和目标宽高的比率 
			final int heightRatio = Math.round((float) height / (float) reqHeight); 
			final int widthRatio = Math.round((float) width / (float) reqWidth); // 选择宽和高中较大的比率作为inSampleSize的值
			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio; 
		} 
		return inSampleSize; 
	}
	
	//隐藏键盘
	public static void hideSoftInput(Context ctx) {
		if (ctx != null) {
			final InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The context must be an Activity; with no focused view the keyboard is left alone.
			View view = ((Activity) ctx).getCurrentFocus();
			if (view == null) {
				return;
			}
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void showSoftInput(EditText et){
		// Focus is requested before asking the input manager, because showSoftInput acts on the
		// focused view.
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}
	
	/**
	 * Called with each non-null fix passed on by MyLocationListener, after it has been saved and
	 * the client stopped.
	 */
	public interface OnLocationListener{
		void onLocationDone(BDLocation location);
	}
	
}
