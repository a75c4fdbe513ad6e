/*
 * Settings screen that shows the app version and binds two toggles, notification sound and
 * vibration, directly to LocalCookie. Every other row goes through one shared click listener that
 * switches on the view id. The rows check for updates, open the guide activity, show the about
 * page in a web fragment, open feedback, open the store listing, or confirm logout.
 */
package com.syvotix.ibroker.frags;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.act.GuidAct;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.AppAdBean;

import org.holoeverywhere.LayoutInflater;

public class SysSettingFrag extends HoloBaseFragment<IListEntity<AppAdBean>> {
	LinearLayout layApplist;
	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.setting);
	}
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		// Always inflates sys_setting, ignoring the layout argument.
		View v = super.LoadView(inflater, container, R.layout.sys_setting);
		aqClient.id(R.id.set_version_txt).text("当前版本 " + AppUtil.getVerName());
		aqClient.id(R.id.set_version).clicked(onClickListener);
		aqClient.id(R.id.set_openMaket).clicked(onClickListener);
		aqClient.id(R.id.set_feedback).clicked(onClickListener);
		ToggleButton voice_btn = (ToggleButton) v
				.findViewById(R.id.set_notice_voice_btn);
		ToggleButton vibrator_btn = (ToggleButton) v
				.findViewById(R.id.set_notice_vibrator_btn);
		// Checked states are set before the listeners are attached, so restoring them does not
		// write back to LocalCookie.
		voice_btn.setChecked(LocalCookie.isVoiceEnabled());
		vibrator_btn.setChecked(LocalCookie.isVibrateEnabled());
		voice_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each toggle change is stored at once; the screen has no separate save
						// step.
						LocalCookie.enableVoice(isChecked);
					}
				});
		vibrator_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LocalCookie.enableVibrate(isChecked);
					}
				});
		aqClient.id(R.id.set_login_out).clicked(onClickListener);
		aqClient.id(R.id.set_about).clicked(onClickListener);
		aqClient.id(R.id.set_phxy).clicked(onClickListener);
		aqClient.id(R.id.set_guid).clicked(onClickListener);
		return v;
	}

	/**
	 * One listener serves every clickable row, so a new row needs both a clicked() registration in
	 * LoadView and a case here.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_version:
				ToastUtil.showMessage(R.string.check_update);
				AppUtil.checkUpdate(getActivity(), null);
				break;
			case R.id.set_guid:
				ToastUtil.startActivity(getActivity(), GuidAct.class);
				break;
			case R.id.set_about:
			// Both rows fall through to the same web page, titled with set_about and loaded from
			// getAboutUSUrl.
			case R.id.set_phxy:
				String title = getString(R.string.set_about);
				Bundle bundle = new Bundle();
				bundle.putString("_title", title);
				bundle.putString("_url", ConfigUrl.getConfigInstance().getAboutUSUrl);
				showWebFragment(bundle);
				break;
			case R.id.set_feedback:
				showFragment(FeedbackFrag.class);
				break;
			case R.id.set_openMaket:
				// startActivity throws when no app can handle the store link; the exception is
				// swallowed, so the tap then does nothing.
				try {
					String mAddress = "market://details?id="
							+ AppUtil.getAppContext().getPackageName();
					Intent marketIntent = new Intent("android.intent.action.VIEW");
					marketIntent.setData(Uri.parse(mAddress));
					startActivity(marketIntent);
				} catch (Exception e) {
				}
				break;
			case R.id.set_login_out:
				Confirm(R.string.logout_ask, new ToastUtil.OnDailogClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After the user confirms, a broadcast with ACTION_USER_LOGIN is sent and
						// this screen is closed.
						Intent i = new Intent(
								Constants.ACTION_USER_LOGIN);
						getActivity().sendBroadcast(i);
						onBackPressed();
					}
				});
				break;
			}
		}
	};
}
