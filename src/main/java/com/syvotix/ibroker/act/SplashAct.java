/*
 * Shows a splash screen that fades in over 1.2 seconds, checks for updates and storage, then opens
 * GuidAct on first start or MainAct otherwise. The fade delay and the handler together keep the
 * splash up for about 2 seconds from onCreate.
 */
package com.syvotix.ibroker.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.syvotix.cfph.library.HoloBaseActivity;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.LocalCookie;

public class SplashAct extends HoloBaseActivity {
	long currentTime = 0;
	boolean isAnimOver = false;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Keep the splash visible for at least 2 seconds in total
			long time = System.currentTimeMillis();
			// Example: the message handled 1250 ms after onCreate waits a further 750 ms.
			time = 2000 - (time - currentTime);
			// A negative value means 2 seconds have already passed. A value above 2000 means the
			// clock moved back. Either way the activity opens at once.
			if (time < 0 || time > 2000) {
				time = 0;
			}
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (LocalCookie.getFirstStart()) {
						ToastUtil.startActivity(SplashAct.this, GuidAct.class);
					} else {
						ToastUtil.startActivity(SplashAct.this, MainAct.class);
					}
					// The splash is finished, so Back from the next screen does not return to it.
					finish();
				}
			}, time);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.checkUpdate(this, new Handler());
		// Taken before the storage check and the layout, so any time they take counts toward the 2
		// seconds.
		currentTime = System.currentTimeMillis();
		// 存储卡检测
		if (!AppUtil.hasStorage(true)) {
			mToastUtil
			.Alert("检测到您的存储卡异常，部分功能可能受到影响！");
		}
		
		View view = View.inflate(this, R.layout.loading_splash, null);
		setContentView(view);
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(1200);
		view.startAnimation(aa);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Fires when the fade ends; the handler then works out the remaining wait.
				handler.sendEmptyMessage(0);
			}
		}, 1200);
	}
}
