/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK, written for this project: the stand-in
 * platforms need no set-up, so starting and stopping do nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
