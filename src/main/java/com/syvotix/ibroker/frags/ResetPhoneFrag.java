/*
 * Lets a signed-in user change the stored phone number in three steps: request an SMS code for the
 * typed number through AVOSCloud, verify the typed code, then post the phone and user id to
 * saveOrUpdateUser under request code 101. When that post succeeds, PostBack writes the new phone
 * into the saved login info and leaves the screen. The static counter mLastSecends and the
 * waitForSms runnable, posted on handler, run a 60-second resend countdown. Because the counter is
 * static, it outlives the fragment, and LoadView resumes a running countdown. Text watchers enable
 * the resend button only for 11 characters, and the submit button only for 6 or more code
 * characters.
 */
package com.syvotix.ibroker.frags;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;

import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.reset_phone)
public class ResetPhoneFrag extends HoloBaseFragment<LoginUserBean> {
	/**
	 * Stays -1 while idle, counts down from 60 while a resend is blocked, and returns to -1 when
	 * the countdown ends; being static, one value is shared by every instance.
	 */
	private static int mLastSecends = -1;
	@ViewInject(R.id.id_user_account)
	private EditText mAccount;
	@ViewInject(R.id.txtVcode)
	private EditText mtxtVcode;
	@ViewInject(R.id.btnRegetVcode)
	private Button mbtnReget;
	@ViewInject(R.id.btn_login)
	private Button mbtnlogin;

	/**
	 * Set only in doCommitAction and read by the verify callback and PostBack, so the number saved
	 * locally is the one that was submitted.
	 */
	String phone;
	@Override
	protected void Fragment_Load() {
		noticePageAdd(UserEditFrag.class.hashCode());
		mTitle = getString(R.string.reset_phone);
	}
	@Event(R.id.btn_login)
	private void loginOnClick(View v) {
		doCommitAction();
	}

	@Event(R.id.btnRegetVcode)
	private void regetOnClick(View v) {
		// This local shadows the field, so requesting a code leaves the submitted phone untouched.
		String phone = mAccount.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			ToastUtil.showMessage(R.string.login_phone);
		} else if (!StringUtil.checkPhoneNumber(phone)) {
			ToastUtil.showMessage(R.string.account_error);
		} else {
			// Disabled before the request so repeated taps send one SMS; only the failure branch
			// re-enables it, while on success the countdown takes it over.
			mbtnReget.setEnabled(false);
			AVOSCloud.requestSMSCodeInBackground(phone,
					new RequestMobileCodeCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								ToastUtil.showMessage(R.string.vcodesend_success);
								mLastSecends = 60;
								// Trace: the first run shows (60) and stores 59, and each second
								// repeats, until the run that shows (1) stores 0 and the next run
								// restores the button.
								handler.post(waitForSms);
							} else {
								mbtnReget.setEnabled(true);
								LogUtil.e(e.toString());
								ToastUtil.showMessage(
										"验证码发送失败，" + e.getLocalizedMessage());
							}
						}
					});
		}
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		View v = super.LoadView(inflater, container, layout);
		// 一进入界面让登录按钮失效
		mbtnlogin.setEnabled(false);
		mbtnReget.setEnabled(false);
		mAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Resend is enabled for exactly 11 characters and only when no countdown is
				// running (counter -1 or 0); any other length also disables submit.
				if (s.length() == 11) {
					// 11为手机号长度
					if (mLastSecends < 1)
						mbtnReget.setEnabled(true);
				} else {
					mbtnReget.setEnabled(false);
					mbtnlogin.setEnabled(false);
				}
			}
		});
		mtxtVcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Six or more characters enable submit; the code's content is checked only by
				// verifyCodeInBackground.
				if (s.length() > 5) {
					// 短信验证码长度，一般为6位数字
					mbtnlogin.setEnabled(true);
				} else {
					mbtnlogin.setEnabled(false);
				}
			}
		});
		// Resumes a countdown left running by an earlier instance, since the static counter is
		// still positive.
		if (mLastSecends > 0) {
			handler.post(waitForSms);
		}
		return v;
	}
	private Runnable waitForSms = new Runnable() {
		public void run() {
			// The runnable can still fire after the view is gone, so it does nothing when the
			// button is null.
			if (mbtnReget != null) {
				if (mLastSecends > 0) {
					mbtnReget.setText("重新获取(" + mLastSecends + ")");
					mbtnReget.setEnabled(false);
					mLastSecends--;
					handler.postDelayed(waitForSms, 1000);
				} else {
					mbtnReget.setEnabled(true);
					mbtnReget.setText("获取验证码");
					mLastSecends = -1;
				}
			}
		}
	};
	/**
	 * 校验验证码后提交修改手机号请求
	 */
	private void doCommitAction() {
		// 隐藏键盘
		AppUtil.hideSoftInput(getActivity());
		phone = mAccount.getText().toString().trim();
		String smsCode = mtxtVcode.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			ToastUtil.showMessage(R.string.login_phone);
		} else if (!StringUtil.checkPhoneNumber(phone)) {
			ToastUtil.showMessage(R.string.account_error);
		} else if (StringUtil.isEmpty(smsCode)) {
			ToastUtil.showMessage(R.string.input_vcode);
		} else {
			// Inputs stay locked while verifying and posting; they are unlocked on a bad code, an
			// HTTP failure or a false state in PostBack.
			mAccount.setEnabled(false);
			mtxtVcode.setEnabled(false);
			mbtnlogin.setEnabled(false);
			AVOSCloud.verifyCodeInBackground(smsCode, phone,
					new AVMobilePhoneVerifyCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								Map<String, Object> params=new HashMap<String, Object>();
								params.put("phone", phone);
								params.put("userId", LocalCookie.getUserID());
								PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateUser, 101);
								
							} else {
								mtxtVcode.setText("");
								mAccount.setEnabled(true);
								mtxtVcode.setEnabled(true);
								mbtnlogin.setEnabled(true);
								ToastUtil.showMessage("验证码无效，请重新输入!");
							}
						}
					});
		}
	}
	/**
	 * Unlocks the inputs so the user can submit again after a network error.
	 */
	@Override
	public void onHttpFailure(Exception ex) {
		mAccount.setEnabled(true);
		mtxtVcode.setEnabled(true);
		mbtnlogin.setEnabled(true);
		super.onHttpFailure(ex);
	}
	@Override
	protected void PostBack(LoginUserBean bean, int requestCode) {
		// A false state unlocks the inputs for another try and leaves the stored login unchanged.
		if (!bean.getState()) {
			mbtnlogin.setEnabled(true);
			mAccount.setEnabled(true);
			mtxtVcode.setEnabled(true);
		} else {
			// 101 matches the request code passed to PostData in doCommitAction.
			if (requestCode == 101) {
				mEntityBean=LocalCookie.getLoginInfo();
				mEntityBean.setPhone(phone);
				LocalCookie.saveLoginInfo(mEntityBean);
				onBackPressed();
			} 
		}
	}
}
