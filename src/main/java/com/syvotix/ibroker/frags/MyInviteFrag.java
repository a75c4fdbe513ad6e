/*
 * Shows an invite-a-friend page that shares the logged-in user's QR code address over WeChat,
 * WeChat Moments or SMS, and can open the QR code page. Fragment_Load leaves the page when nobody
 * is logged in. Otherwise, if the stored login info has no QR code address, it requests one, and
 * PostBackExt stores the answer in LocalCookie and draws a QR image file from it. shareToFriend
 * reads that same address and refuses to share until it is present. LoadView adds an optional
 * banner from the index info at the top of the layout.
 */
package com.syvotix.ibroker.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.util.AQUtility;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.util.ZxingUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.my_invite)
public class MyInviteFrag extends HoloBaseFragment<NewsPageBean> {

    @Override
    protected void Fragment_Load() {
        mTitle = getString(R.string.my_invite);

        // Without a login, an alert is shown and the page goes back.
        if(!LocalCookie.isLoginAuth()){
            Alert("您还未登录或用户信息异常");
            onBackPressed();
        }
        else {
            if(StringUtil.isEmpty(LocalCookie.getLoginInfo().getQrcodeAddr())) {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", LocalCookie.getUserID());
                // Request code 102 links this request to the check in PostBackExt.
                PostData(params, ConfigUrl.getConfigInstance().getUserQrcodeAddr, 102, IEntity.class, false, 0);
            }
        }
    }

    @Override
    protected void PostBackExt(IEntity bean, int requestCode){
        // Acts only on a successful answer to request 102 whose msg holds a JSON object with a
        // "qrcodeAddr" key.
        if(bean.getState() && requestCode == 102 && !StringUtil.isEmpty(bean.getMsg())){
            JSONObject jsonObj = JsonUtil.parseObject(bean.getMsg(), JSONObject.class);
            if(jsonObj != null && jsonObj.containsKey("qrcodeAddr")){
                LoginUserBean userBean = LocalCookie.getLoginInfo();
                userBean.setQrcodeAddr(jsonObj.getString("qrcodeAddr"));
                LocalCookie.updateLoginInfo(userBean);

                // The file name contains the MD5 hex of the address, so a new address gets a new
                // file. An existing file for the same address is kept and not redrawn.
                File file = new File(AppUtil.getStoragePathFiles()
                        + "/user_"
                        + AQUtility.getMD5Hex(userBean.getQrcodeAddr())
                        + "_qrcode.jpg");
                try {
                    if(!file.exists()) {
                        ZxingUtil.createImage(userBean.getQrcodeAddr(), file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Event(R.id.invite_wechat)
    private void invite_wechat_OnClick(View btn) {
        // Each button passes a platform name to shareToFriend; "SMS" takes a separate path.
        shareToFriend("Wechat");
    }
    @Event(R.id.invite_moments)
    private void invite_moments_OnClick(View btn) {
        shareToFriend("WechatMoments");
    }
    @Event(R.id.invite_msg)
    private void invite_msg_OnClick(View btn) {
        shareToFriend("SMS");
    }

    private void shareToFriend(String platform) {

        String shareTitle, shareContent, shareImgUrl, newUrl;

        LoginUserBean user = LocalCookie.getLoginInfo();
        // Sharing needs login info that has a QR code address, which Fragment_Load requests when
        // it is missing.
        if (user == null || StringUtil.isEmpty(user.getQrcodeAddr())) {
            ToastUtil.showMessage("请先登录后才能邀请好友!");
            return;
        }

        if(platform.equals("SMS")){

            // The SMS invitation has an empty recipient and ends with the QR code address.
            AppUtil.sendSms(getActivity(), "", "我在示例平台做自由经纪人。现在邀请你也加入，共同赚取丰厚佣金，体验一下吧！" + user.getQrcodeAddr());
        }
        else {
            shareTitle = "加入示例平台自由经纪人，快速实现财富梦想";
            // The title names the user when a user name is set.
            if(!StringUtil.isEmpty(user.getUserName())){
                shareTitle =  "我是" + user.getUserName() + "，邀请你也加入示例平台自由经纪人";
            }
            shareContent = "赶快下载自由经纪人app，零门槛，无师自通，兼职也能月入10000+";
            shareImgUrl = "http://share-images.example/invite.png";
            // The QR code address is used as the title link, the share URL and the site URL.
            newUrl = user.getQrcodeAddr();

            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            oks.setTitle(shareTitle);
            oks.setTitleUrl(newUrl);
            if(!StringUtil.isEmpty(shareContent)){
                oks.setText(shareContent);
            }
            if(!StringUtil.isEmpty(shareImgUrl)) {
                oks.setImageUrl(shareImgUrl);
            }

            oks.setPlatform(platform);
            oks.setSilent(true);
            oks.setUrl(newUrl);
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl(newUrl);

            oks.show(getActivity());
        }
    }

    @Event(R.id.invite_code)
    private void invite_code_OnClick(View btn) {
        showFragment(QrcodeFrag.class);
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container,
                         int layout) {
        View v = super.LoadView(inflater, container, layout);
        NewsPageBean friendBean = LocalCookie.getIndexInfo().getFriendBanner();
        // The banner is added only when the index info has a friend banner with an image URL.
        if(friendBean != null && !StringUtil.isEmpty(friendBean.getImgUrl())) {
            InitHeadGroup(friendBean, v);
        }

        return v;
    }

    ImageView vheadBanner;

    private void InitHeadGroup(final NewsPageBean bean, View mainView) {
        // The null check stops repeated LoadView calls from adding a second banner.
        if (vheadBanner == null) {
            vheadBanner = new ImageView(getActivity());
            vheadBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BannerAutoFit(vheadBanner, 0.24f);
            mImageLoader.loadImage(bean.getImgUrl(),
                    vheadBanner,
                    800,
                    800);

            vheadBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image URL is cleared on the bean before the bean is passed to
                    // showWebFragment.
                    bean.setImgUrl("");
                    showWebFragment(bean);
                }
            });

            // The root view must be a LinearLayout; inserting at index 0 puts the banner above the
            // other content.
            LinearLayout ly = (LinearLayout) mainView;
            ly.addView(vheadBanner, 0);
        }
    }
}
