/*
 * Stand-in for ShareSDK's WeChat platform cn.sharesdk.wechat.friends.Wechat, written for this project
 * (WeChat can't be reached here). Its stand-in account comes from the app's string resources
 * "wechat_user_<key>" for the user-info keys below (openid is the user id, nickname the user name);
 * a key whose string is missing is left out of the user info.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import java.util.HashMap;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    private static final String[] KEYS = {"openid", "unionid", "nickname", "sex", "headimgurl", "province", "city"};

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected HashMap<String, Object> userInfo() {
        HashMap<String, Object> info = new HashMap<String, Object>();
        for (String key : KEYS) {
            int id = context.getResources().getIdentifier("wechat_user_" + key, "string", context.getPackageName());
            if (id != 0) {
                info.put(key, context.getString(id));
            }
        }
        return info;
    }

    @Override
    protected PlatformDb account(HashMap<String, Object> userInfo) {
        return new PlatformDb((String) userInfo.get("openid"), (String) userInfo.get("nickname"));
    }
}
