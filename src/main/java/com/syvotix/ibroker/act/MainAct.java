/*
 * Hosts the app's fragments in main_content and picks the root fragment from the login state:
 * MainTabFrag when logged in, otherwise loginFrag. A receiver for ACTION_USER_LOGIN runs either
 * the login or the logout path. Both paths change the AVOSCloud push channels, save the
 * installation and rebuild the fragment stack through doLogInAction. A notification tap arriving
 * in onNewIntent resets to MainTabFrag with the push extras.
 */
package com.syvotix.ibroker.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseActivity;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.frags.MainTabFrag;
import com.syvotix.ibroker.frags.loginFrag;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.home_view)
public class MainAct extends HoloBaseActivity {

  private UserLogInReceiver logInReceiver = null;
  
  boolean isAreadyClicked = false;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
  	LogUtil.e(this.getClass().getSimpleName(), "==============>onCreate==============>");
    super.onCreate(savedInstanceState);
    // Must exist before initView, which clears and shows fragments through it.
    mToastUtil = new ToastUtil(this, R.id.main_content);
  	initView(getIntent());
  }

  @Override
  public void onNewIntent(Intent intent) {
  	LogUtil.e(getClass().getSimpleName(), "==============>onNewIntent==============>");
  	super.onNewIntent(intent);
  	if (intent != null && intent.hasExtra("msgEntity")) {
    	mToastUtil.showFirstFrag(MainTabFrag.class, intent.getExtras());
  	}
  }
  
  private void initView(Intent intent) {
  	// Registered only once and unregistered in onDestroy, so a repeated initView does not register
  	// a second receiver.
  	if (logInReceiver == null) {
      logInReceiver = new UserLogInReceiver();
      IntentFilter filter = new IntentFilter(Constants.ACTION_USER_LOGIN);
      this.registerReceiver(logInReceiver, filter);
  	}
  	
  	// On first start the device subscribes to the all-users push channel. The guide has already
  	// recorded the first start when it opens MainAct, so it says so in the extra.
  	if (LocalCookie.getFirstStart() || intent.getBooleanExtra("firstStart", false)) {
      // The subscription takes effect once the installation is saved in the background on the next
      // line.
      PushService.subscribe(MainAct.this, ConfigUrl.getConfigInstance().SubscribeAllUser, getClass());
      AVInstallation.getCurrentInstallation().saveInBackground();
  	}
  	
    doLogInAction(intent);
  }

  @Override
  public void onDestroy() {
  	if (logInReceiver != null) {
      MainAct.this.unregisterReceiver(logInReceiver);
      logInReceiver = null;
    }
    super.onDestroy();
  }

  private void doLogoutAction(Context context, Intent intent) {
    // The device leaves all three push channels on logout. The all-users channel is joined again
    // at the next login.
    PushService.unsubscribe(MainAct.this, ConfigUrl.getConfigInstance().SubscribeAllUser);
    PushService.unsubscribe(MainAct.this, ConfigUrl.getConfigInstance().SubscribeLoginUser);
    // This runs before saveLoginInfo(null), so the user ID channel is dropped while LocalCookie
    // still reports the ending session.
    if (LocalCookie.isLoginAuth()) {
      PushService.unsubscribe(MainAct.this, LocalCookie.getUserID());
    }
    AVInstallation.getCurrentInstallation().saveInBackground();

    // logout, clear userInfo
    LocalCookie.saveLoginInfo(null);
    LocalStorage.setCookieInt("sysCustomerNum", 0);
    LocalStorage.setCookieInt("lastRedBagId", 0);
    // With the login info cleared, the reload shows loginFrag.
    ReLoadFrag();
    // A caller that sets loginShow gets loginFrag again with its own extras. Any other logout gets
    // just a toast.
    if (intent.hasExtra("loginShow")) {
	    mToastUtil.showFirstFrag(loginFrag.class, intent.getExtras());
    }else {
	    ToastUtil.showMessage(R.string.logout_success);
    }
  }
  
  private void ReLoadFrag() {
    // ReLoadFrag passes no intent, so no subscriptions run and the root is chosen from the login
    // state alone.
    mToastUtil.ClearFragments();
    doLogInAction(null);
  }
  
  private void refureshUI() {
		if (mTitleBar != null) {
    	// Both title bar buttons are hidden whenever the fragment stack is rebuilt; the new root
    	// fragment is left to set them.
    	mTitleBar.setLeftBtnShow(false);
	    mTitleBar.setRightBtnShow(false);
    }
  }

  private void doLogInAction(Intent intent) {
  	// The stack is cleared first, so the chosen fragment becomes the only one.
  	mToastUtil.ClearFragments();
  	refureshUI();
  	Bundle bundle = null;
  	if (intent != null) {
  		bundle = intent.getExtras();
  		// On login the device subscribes to a channel named by the user ID and to the
  		// logged-in-users channel, and again to the all-users channel that logout left.
  		if (intent.hasExtra("isLogIn")) {
		  	// The check uses the stored login state, so an isLogIn broadcast without saved
		  	// credentials subscribes nothing but still shows loginFrag.
		  	if (LocalCookie.isLoginAuth()) {
		  		// 当用户登录时，注册以用户ID命名的频道
		  		PushService.subscribe(MainAct.this, LocalCookie.getUserID(), getClass());
		  		PushService.subscribe(MainAct.this, ConfigUrl.getConfigInstance().SubscribeLoginUser, getClass());
		  		PushService.subscribe(MainAct.this, ConfigUrl.getConfigInstance().SubscribeAllUser, getClass());
		  		AVInstallation.getCurrentInstallation().saveInBackground();
		  	}
  		}
  	}
  	if (LocalCookie.isLoginAuth()) {
    	// Any launch or broadcast extras, possibly null, are handed to the root fragment.
    	mToastUtil.showFirstFrag(MainTabFrag.class, bundle);
  	}else {
    	mToastUtil.showFirstFrag(loginFrag.class, bundle);
  	}
  }
  
  class UserLogInReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
    	LogUtil.e("MainAct", "==============>UserLogInReceiver==============>");
    	// The Handler is bound to the thread running onReceive, so the fragment work runs after
    	// onReceive returns.
    	new Handler().post(new Runnable() {
				
				@Override
				public void run() {
		      // Any broadcast without isLogIn is treated as a logout.
		      if (intent.hasExtra("isLogIn")) {
		        doLogInAction(intent);
		      } else {
		        doLogoutAction(context, intent);
		      }
				}
			});
    }
  }
  
  @Override
  public void onBackPressed() {
  	LogUtil.e("MainAct onBackPressed===============>");
  	if(!isAreadyClicked) {
  		// Blocks re-entry while ToastUtil handles the press. Because the exception is caught, the
  		// flag is always cleared afterwards.
  		isAreadyClicked = true;
  		try {
				mToastUtil.onBackPressed();
			} catch (Exception e) {
  			e.printStackTrace();
			}
  		isAreadyClicked = false;
  	}
  }
}
