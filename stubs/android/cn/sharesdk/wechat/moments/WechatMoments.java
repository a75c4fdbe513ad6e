/*
 * Stand-in for ShareSDK's WeChat Moments platform cn.sharesdk.wechat.moments.WechatMoments, written
 * for this project: only its name is used, to hide it from the share list.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
