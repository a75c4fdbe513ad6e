/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVUtils, written for this project: the time stamp and
 * MD5 hex digest that AqClient's request signing asks for.
 */
package com.avos.avoscloud;

import com.androidquery.util.AQUtility;

public class AVUtils {

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    /** The same digest as the AQuery stand-in's: 32 lower-case hex digits of the UTF-8 bytes. */
    public static String md5(String text) {
        return AQUtility.getMD5Hex(text);
    }
}
