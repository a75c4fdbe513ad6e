/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVAnalytics, written for this project: analytics and
 * crash reports go nowhere here, so every call does nothing.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class AVAnalytics {

    public static void enableCrashReport(Context context, boolean enable) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onFragmentStart(String name) {
    }

    public static void onFragmentEnd(String name) {
    }
}
