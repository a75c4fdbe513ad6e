/*
 * Runs a sign-in screen that uses a phone number and an SMS code. The resend button asks AVOSCloud
 * for a code and starts a countdown that ticks once per second. The countdown is held in a static
 * counter, so a recreated screen resumes it. Text watchers enable the buttons only once the inputs
 * reach the needed lengths. The login button checks the inputs, locks them and posts them with
 * request code 101. The reply reaches PostBack, which either stores the session and broadcasts the
 * login, or for code 505 opens a dialog that posts the same phone and code again with an inviter
 * phone and a user name.
 */
package com.syvotix.ibroker.frags;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.dialog.MyDialogFrag;
import com.syvotix.cfph.library.frags.WebViewFrag;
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

@ContentView(R.layout.login)
public class loginFrag extends HoloBaseFragment<LoginUserBean> {
    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.user_login);
        if (getArguments() != null && getArguments().containsKey("msgShow")) {
            this.Alert(getArguments().getString("msgShow"));
        }
    }

    @Override
    public void setTitle() {
        if (mTitleBar != null) {
            mTitleBar.setLeftBtnShow(false);
            this.setTitleBackground(this.getResources().getColor(R.color.white));
            mTitleBar.setTitle(R.string.user_login);
            this.mTitleBar.setRightButton(R.drawable.call_login_page, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.callPhone(getActivity(), getString(R.string.companyPhone));
                }
            });
        }
    }

    @ViewInject(R.id.txtVcode)
    private EditText mtxtVcode;
    @ViewInject(R.id.id_user_account)
    private EditText mAccount;
    @ViewInject(R.id.btn_login)
    private Button mbtnlogin;
    @ViewInject(R.id.btnRegetVcode)
    private Button mbtnReget;
    /**
     * Shown only in debug builds; its checked state is handed to ConfigUrl.setRelease before each
     * debug login.
     */
    @ViewInject(R.id.chk_Isformal)
    private CheckBox chk_Isformal;

    @Event(R.id.btn_login)
    private void loginOnClick(View v) {
        doCommitAction();
    }

    @Event(R.id.btnRegetVcode)
    private void regetOnClick(View v) {
        // Uses the same empty and format checks as login, so a code is never requested for a
        // number the login would reject.
        final String phone = mAccount.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showMessage(R.string.login_phone);
            return;
        } else if (!StringUtil.checkPhoneNumber(phone)) {
            ToastUtil.showMessage(R.string.account_error);
            return;
        }
        // Disabled before the request so repeated taps don't send several requests; the failure
        // branch re-enables it, and on success the countdown keeps it disabled.
        this.mbtnReget.setEnabled(false);
        AVOSCloud.requestSMSCodeInBackground(phone, new RequestMobileCodeCallback() {
            public void done(AVException ex) {
                if (ex == null) {
                    ToastUtil.showMessage(R.string.vcodesend_success);
                    // Arms a 60-second countdown, which waitForSms then ticks down once per
                    // second.
                    mLastSecends = 60;
                    handler.post(waitForSms);
                } else {
                    mbtnReget.setEnabled(true);
                    LogUtil.e(ex.toString());
                    ToastUtil.showMessage("发送短信过快，请稍后重试!");
                }
            }
        });
    }

    @Event(R.id.btn_phxy)
    private void set_phxyOnClick(View v) {
        // Opens the agreement page in a WebViewFrag, passing the title and URL under the _title
        // and _url keys.
        Bundle _bundle = new Bundle();
        _bundle.putString("_title", getString(R.string.fp_txt_phxy));
        _bundle.putString("_url", ConfigUrl.getConfigInstance().getAgreementUrl);
        showFragment(WebViewFrag.class, _bundle);
    }

    @Override
    public View LoadView(org.holoeverywhere.LayoutInflater inflater,
                         ViewGroup container, int layout) {
        View v = super.LoadView(inflater, container, layout);
        if (LogUtil.isDebug) {
            chk_Isformal.setVisibility(View.VISIBLE);
            chk_Isformal.setChecked(ConfigUrl.IsRelease);
        }
        // Both buttons start disabled; the watchers below turn them on once the inputs are long
        // enough.
        mbtnlogin.setEnabled(false);
        mbtnReget.setEnabled(false);
        mAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only exactly 11 characters enables resend, and only when no countdown runs
                // (mLastSecends is -1 or 0); any other length disables it. For example, typing the
                // 11th digit while the countdown is at 30 leaves the button off until the
                // countdown ends.
                if (s.length() == 11) {
                    if (mLastSecends < 1)
                        mbtnReget.setEnabled(true);
                } else {
                    mbtnReget.setEnabled(false);
                }
            }
        });
        mtxtVcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six or more characters enable login; the code is not otherwise checked here.
                if (s.length() > 5)
                    mbtnlogin.setEnabled(true);
                else
                    mbtnlogin.setEnabled(false);
            }
        });
        // Setting the saved phone fires the account watcher, so a saved 11-character number
        // enables resend at once when no countdown runs.
        String userPhone = LocalCookie.getLoginPhone();
        if (!StringUtil.isEmpty(userPhone)) {
            this.mAccount.setText(userPhone);
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.login_anim);
        // setFillAfter keeps each panel where its animation ends instead of snapping back.
        anim.setFillAfter(true);
        v.findViewById(R.id.id_login_pln).startAnimation(anim);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.login_top_anim);
        anim.setFillAfter(true);
        v.findViewById(R.id.id_login_top).startAnimation(anim);
        // mLastSecends is static, so a countdown started by an earlier instance of this screen
        // continues here with the seconds it had left.
        if (mLastSecends > 0)
            handler.post(waitForSms);
        return v;
    }

    /**
     * Kept from the last login attempt so the 505 registration dialog can send the same phone and
     * code.
     */
    private String phone, smsCode;

    private void doCommitAction() {
        AppUtil.hideSoftInput(getActivity());
        // These fields are overwritten before validation, so even a rejected attempt replaces the
        // values the registration dialog will send.
        phone = mAccount.getText().toString().trim();
        smsCode = mtxtVcode.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showMessage(R.string.login_phone);
            return;
        } else if (!StringUtil.checkPhoneNumber(phone)) {
            ToastUtil.showMessage(R.string.account_error);
            return;
        } else if (StringUtil.isEmpty(smsCode)) {
            ToastUtil.showMessage(R.string.input_vcode);
            return;
        }
        // The inputs stay locked until onHttpFailure or the non-200 branch of PostBack unlocks
        // them; after a 200 reply they stay locked.
        mAccount.setEnabled(false);
        mtxtVcode.setEnabled(false);
        mbtnlogin.setEnabled(false);
        // The checkbox switches the server setting only in debug builds, and it does so before the
        // URL is read below.
        if (LogUtil.isDebug) {
            ConfigUrl.setRelease(chk_Isformal.isChecked());
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        params.put("userType", ConfigUrl.GetAppType());
        // Request code 101 routes the reply to PostBack; the registration dialog reuses it, so
        // both replies are handled there.
        this.PostData(params, ConfigUrl.getConfigInstance().signUpOrlogIn, 101,
                LoginUserBean.class);
    }

    @Override
    public void onHttpFailure(Exception ex) {
        // Undoes the lock from doCommitAction before the base handling runs.
        mAccount.setEnabled(true);
        mtxtVcode.setEnabled(true);
        mbtnlogin.setEnabled(true);
        super.onHttpFailure(ex);
    }

    private MyDialogFrag alertDlg;

    @Override
    protected void PostBack(LoginUserBean avuser, int requestCode) {
        // Code 200 means logged in: the user and phone are stored, then an ACTION_USER_LOGIN
        // broadcast carries isLogIn set to true. A null reply falls into the else branch.
        if (avuser != null && avuser.getCode() == 200) {
            LocalCookie.saveLoginInfo(avuser);
            LocalCookie.setLoginPhone(avuser.getPhone());
            Intent i = new Intent(Constants.ACTION_USER_LOGIN);
            i.putExtra("isLogIn", true);
            getActivity().sendBroadcast(i);
        } else {
            // 505: new user, ask for the inviter's phone and a user name to register
            if (avuser != null && avuser.getCode() == 505) {
                // The dialog view is built once and reused, so text typed into it stays between
                // showings. edtParent and edtUserName are assigned after the listener is attached
                // but before any click can read them.
                if (alertDlg == null) {
                    View v = getLayoutInflater().inflate(R.layout.login_alert);
                    v.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String parentPhone = edtParent.getText().toString().trim();
                            String userName = edtUserName.getText().toString().trim();
                            if (StringUtil.isEmpty(parentPhone)) {
                                ToastUtil.showMessage(R.string.login_phone);
                                return;
                            } else if (!StringUtil.checkPhoneNumber(parentPhone)) {
                                ToastUtil.showMessage(R.string.account_error);
                                return;
                            } else if (StringUtil.isEmpty(userName)) {
                                ToastUtil.showMessage("取个名字吧");
                                return;
                            }
                            Map<String, Object> params = new HashMap<String, Object>();
                            // Sends the phone and code stored by the last doCommitAction, not what
                            // the main fields show now.
                            params.put("smsCode", smsCode);
                            params.put("phone", phone);
                            params.put("parentPhone", parentPhone);
                            params.put("userName", userName);
                            params.put("userType", ConfigUrl.GetAppType());
                            PostData(params, ConfigUrl.getConfigInstance().signUpOrlogIn, 101,
                                    LoginUserBean.class);


                        }
                    });
                    edtParent = (EditText) v.findViewById(R.id.txtParentPhone);
                    edtUserName = (EditText) v.findViewById(R.id.txtUserName);
                    alertDlg = new MyDialogFrag(v, "加入团队");
                    alertDlg.setHideBottom(true);
                }
                alertDlg.show(getChildFragmentManager());
            }
            // Every non-200 reply, including null, unlocks the inputs so the user can try again.
            mAccount.setEnabled(true);
            mtxtVcode.setEnabled(true);
            mbtnlogin.setEnabled(true);
        }
    }

    private EditText edtParent, edtUserName;


    /**
     * Seconds left before resend is allowed; -1 means no countdown. Because it is static, it
     * outlives any single instance of this fragment.
     */
    private static int mLastSecends = -1;
    // Counts the resend button down once per second until it can be used again
    private Runnable waitForSms = new Runnable() {
        @Override
        public void run() {
            // Each tick shows the remaining seconds, keeps the button disabled and reschedules
            // itself one second later. Starting from 60, the button shows 60 down to 1, and the
            // 61st tick re-enables it and resets the counter to -1. If the button is null, the
            // chain stops without rescheduling.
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
    public static Map<String, Object> WxParams;
}
