package com.syvotix.cfph.library.util;

import android.util.Log;

/**
 * Logging that is written only while isDebug is set (MainApp sets it from R.bool.isDebug). Null
 * messages are logged as "null".
 */
public class LogUtil {

    public static boolean isDebug = false;

    private static final String TAG = "cfph";

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
