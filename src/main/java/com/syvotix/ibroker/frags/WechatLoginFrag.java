/*
 * Logs the user in through WeChat. A tap on the login button shows a waiting dialog and starts
 * ShareSDK authorization. The WeChat profile returned to onComplete is posted to the server's
 * signUpOrlogIn endpoint, and PostBack acts on the server's reply code. On success the login is
 * stored locally, push channels are subscribed and a login broadcast is sent; code 505 opens
 * loginFrag with the WeChat profile so a phone can be bound. ShareSDK is started in Fragment_Load
 * and stopped in onDestroy.
 */
package com.syvotix.ibroker.frags;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.frags.WebViewFrag;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.act.MainAct;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * WeChat login through ShareSDK, followed by signUpOrlogIn on the server. The Handler.Callback
 * messages are logged, and a cancelled or failed authorization closes the login dialog.
 */
@ContentView(R.layout.wxlogin)
public class WechatLoginFrag extends HoloBaseFragment<LoginUserBean>
        implements Handler.Callback, PlatformActionListener {
    /**
     * 页面载入响应事件
     */
    @Override
    protected void Fragment_Load() {
        ShareSDK.initSDK(getActivity());

        mTitle = getString(R.string.user_login);
        if (getArguments() != null && getArguments().containsKey("msgShow"))//提示用户登录
        {
            // Shows the caller's msgShow text in an alert before login starts.
            Alert(getArguments().getString("msgShow"));
        }
    }

    @Override
    public void onDestroy() {
        // 退出时可调用此方法释放资源
        ShareSDK.stopSDK(getActivity());
        super.onDestroy();
    }
    /**
     * 提交登录
     *
     * @param v
     */
    @Event({R.id.wx_btn_login})
    private void loginOnClick(View v) {
        doCommitAction();
    }
    /**
     * 显示协议页面
     *
     * @param v
     */
    @Event({R.id.wx_set_phxy})
    private void set_phxyOnClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("_title", getString(R.string.fp_txt_phxy));
        bundle.putString("_url", ConfigUrl.getConfigInstance().getAgreementUrl);
        showFragment(WebViewFrag.class,bundle);
    }
    private void doCommitAction() {
        showPostDialog();
        authorize(new Wechat(getActivity()));
    }

    @Override
    protected void PostBack(LoginUserBean avuser, int requestCode) {
        // Only a non-null reply with code 200 counts as success. A null reply matches neither
        // branch, so nothing happens.
        if (avuser != null && avuser.getCode() == 200) {
            LocalCookie.saveLoginInfo(avuser);
            LogUtil.e(this.getClass().getSimpleName(), "PostBackExt ======>");
            LocalCookie.setLoginPhone(avuser.getPhone());

            //订阅消息，以userId作为频道
            PushService.subscribe(this.getActivity(), avuser.getUserId(),
                    MainAct.class);
            // Besides the per-user channel, each logged-in user also joins one shared channel, and
            // the current installation is then saved in the background.
            PushService.subscribe(this.getActivity(), "ykbbrokerLoginUser",
                    MainAct.class);
            AVInstallation.getCurrentInstallation().saveInBackground();

            // Announces the login with a broadcast that carries isLogIn=true.
            Intent i = new Intent(Constants.ACTION_USER_LOGIN);
            i.putExtra("isLogIn", true);
            getActivity().sendBroadcast(i);

        } else if (avuser != null) {
            // Code 505 passes the WeChat profile that was sent to the server to loginFrag through
            // its static WxParams field, then opens it as a phone binding page. Code 1 shows the
            // login failure text, and any other code shows a network error.
            if (avuser.getCode() == 505) {
                Bundle args = new Bundle();
                args.putString("_title", "绑定手机");
                loginFrag.WxParams = this.reqParams;
                showFragment(loginFrag.class, args);
            } else if (avuser.getCode() == 1)
                ToastUtil.showMessage(R.string.login_fail_tips);
            else
                ToastUtil.showMessage(R.string.network_error);
        }
    }

    /**
     * The WeChat profile last posted to the server, kept so that a 505 reply can pass it on to
     * loginFrag.
     */
    Map<String, Object> reqParams;
    /**
     * Message codes that UIHandler delivers to handleMessage.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * 执行授权,授权登陆
     *
     * @param plat 授权平台
     */
    private void authorize(Platform plat) {
        // 已授权时先移除授权状态
        if (plat.isValid()) {
            // Only an existing authorization that already has a user id triggers MSG_USERID_FOUND
            // and the account removal below.
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                plat.removeAccount();// 移除授权状态和本地缓存，下次授权会重新授权
            }
        }
        // 设置监听器
        plat.setPlatformActionListener(this);
        // SSOSetting and showUser are set before authorize. The profile requested by showUser
        // comes back to onComplete as ACTION_USER_INFOR.
        plat.SSOSetting(true);
        plat.showUser(null);
        plat.authorize();

    }

    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // Only a completed profile request leads to login; results for other actions are only
        // printed.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(platform.getName(), platform.getDb().getUserId(), res);
        }
        System.out.println(res);
        System.out.println("------User Name ---------"
                + platform.getDb().getUserName());
        System.out.println("------User ID ---------"
                + platform.getDb().getUserId());
    }

    public void onError(Platform platform, int action, Throwable t) {
        // Errors and cancels for the profile request close the waiting dialog through
        // handleMessage; for other actions they only print.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        t.printStackTrace();
    }

    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    // 执行登录，登陆成功后的操作都在这
    private void login(String plat, String userId,
                       HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        // A null profile posts nothing, but MSG_LOGIN is still sent. The server reply comes back
        // to PostBack with request code 101.
        if (userInfo != null) {
            this.reqParams = userInfo;
            PostData(reqParams, ConfigUrl.getConfigInstance().signUpOrlogIn, 101);
        }
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND:
                System.out.println("--------userid_found-------");
                break;
            case MSG_LOGIN:
                System.out.println("--------MSG_LOGIN-------");
                break;
            case MSG_AUTH_CANCEL:
                System.out.println("-------MSG_AUTH_CANCEL--------");
                dismissWaitingDialog();
                break;
            case MSG_AUTH_ERROR:
                System.out.println("-------MSG_AUTH_ERROR--------");
                dismissWaitingDialog();
                break;
            case MSG_AUTH_COMPLETE:
                System.out.println("--------MSG_AUTH_COMPLETE-------");
                break;
        }
        // Returning false means the message is reported as not handled.
        return false;
    }
}
