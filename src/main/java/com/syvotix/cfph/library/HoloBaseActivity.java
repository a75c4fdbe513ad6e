/*
 * Base activity that injects annotated members, keeps a toast helper, and finishes itself when the
 * app-wide exit broadcast arrives. The title bar is found only in onSupportContentChanged, after a
 * layout is set, so setAppTitle and setTitleBackground do nothing before that. Analytics calls
 * bracket each visible period, and activity results are passed on to a fragment the toast helper
 * tracks.
 */
package com.syvotix.cfph.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.AppTitleBar;

import org.holoeverywhere.app.Activity;
import org.xutils.x;

public class HoloBaseActivity extends Activity {
	/**
	 * Registered in onCreate, then unregistered and nulled in onDestroy; the null check stops a
	 * second registration.
	 */
	BroadcastReceiver mBroadcastReceiver;
	protected AppTitleBar mTitleBar;

	public AppTitleBar getTitleBar() {
		return mTitleBar;
	}

	protected ToastUtil mToastUtil;

	public ToastUtil getToastUtil() {
		return mToastUtil;
	}

	int openAnimation = 1;

	public void OpenRightMenu(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		mToastUtil = new ToastUtil(this);
		if (mBroadcastReceiver == null) {
			// Closes this activity when the app-wide exit broadcast arrives
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constants.ACTION_EXIT);
			registerReceiver(mBroadcastReceiver, filter);
		}
		// Slide in from the right on open; onDestroy plays the reverse pair.
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so analytics records each visible period.
		AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Always finishes instead of the default back handling; the title bar's left button also
		// routes here.
		finish();
	}

	/**
	 * super is not called, so the superclass saves nothing into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		// Hides the keyboard while the window still exists.
		AppUtil.hideSoftInput(this);
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
		super.onDestroy();
	}

	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();
		if (mToastUtil != null)
			mToastUtil.setContext(this);
		mTitleBar = (AppTitleBar) findViewById(R.id.id_titlebar);
		if (mTitleBar != null) {
			mTitleBar.setNewMsgShow(false);
			mTitleBar.setLeftButton(R.drawable.title_backbtn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			// White by default; a subclass can change it by calling setTitleBackground after
			// setting content.
			setTitleBackground(getResources().getColor(R.color.white));
		}

	}

	public void setAppTitle(int resId) {
		setAppTitle(getString(resId));
	}

	/**
	 * The argument is a resolved color value, as passed from getColor, not a resource id.
	 */
	public void setTitleBackground(int colorId) {
		if (mTitleBar != null)
			mTitleBar.setBackgroundColor(colorId);
	}

	public void setAppTitle(String str) {
		// Empty titles are ignored, leaving the bar's current title and visibility unchanged.
		if (!StringUtil.isEmpty(str) && mTitleBar != null) {
			mTitleBar.setTitle(str);
			mTitleBar.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the helper tracks no fragment, the result is not forwarded.
		final HoloBaseFragment<?> frm = getToastUtil().getCurrentFragment();
		if (frm != null) {
			frm.onActivityResult(requestCode, resultCode, data);
		}
	}

}
