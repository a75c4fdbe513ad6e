/*
 * Adds app helpers to LocalStorage. It shows the login fragment through the hosting activity and
 * keeps the index data in memory, backed by index.dat.
 */
package com.syvotix.ibroker.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvotix.cfph.library.HoloBaseActivity;
import com.syvotix.cfph.library.model.IndexBean;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.ibroker.frags.MainTabFrag;
import com.syvotix.ibroker.frags.loginFrag;

public class LocalCookie extends LocalStorage {
	public static MainTabFrag mainTab;
	public static void showLogin(Context act,Bundle args) {		
		LogUtil.e("showLogin===============>", act.getClass().getName());
		// act must be a HoloBaseActivity; any other Context fails this cast.
		HoloBaseActivity baseAct=(HoloBaseActivity)act;
		baseAct.getToastUtil().showFragment(loginFrag.class, args);
	}
	
	public static boolean PayResult(int requestCode, int resultCode, Intent data){		
		// Always reports the result as not handled.
		return false;
	}
	
	static IndexBean  mIndexinfo;
	public static IndexBean getIndexInfo() {
		// On first access the data is loaded from index.dat, and a loaded value is written back
		// through saveIndexInfo.
		if (mIndexinfo == null) {
			mIndexinfo = LocalStorage.getObjectExt("index.dat",IndexBean.class);
			if (mIndexinfo != null) {
				saveIndexInfo(mIndexinfo);
			}
			
		}
		return mIndexinfo;
	}
	
	public static boolean saveIndexInfo(IndexBean entity){
		// Both branches leave the cache equal to entity, so passing null clears the cache and
		// saves null.
		if(entity!=null)
			mIndexinfo=entity;
		else
			mIndexinfo=null;
		return saveObjectExt(mIndexinfo, "index.dat");
	}
}
