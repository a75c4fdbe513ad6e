/*
 * Sets up the app at process start: the shared FragmentHelper's empty-data layout and web fragment
 * class, xUtils debug mode from LogUtil, and AVOSCloud with its id and key read from string
 * resources.
 */
package com.syvotix.ibroker;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.frags.FragmentHelper;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.ibroker.frags.WebViewShareFrag;

import org.xutils.x;

public class App extends MainApp {
    @Override
    public void onCreate() {
    	super.onCreate();
    	FragmentHelper.getInstance().setEmptyImgResId(R.layout.no_data_view);
    	FragmentHelper.getInstance().setOpenWebCls(WebViewShareFrag.class);
    	x.Ext.setDebug(LogUtil.isDebug);
        /** 转换到国内服务器 ***/
        AVOSCloud.useAVCloudCN();
        AVOSCloud.initialize(this, getString(R.string.AVOSCloud_Id), getString(R.string.AVOSCloud_Key));
        // Crash reporting goes through AVAnalytics.
        AVAnalytics.enableCrashReport(this, true);
    }
}
