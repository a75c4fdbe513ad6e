/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVOSCloud, written for this project (the cloud service
 * can't be had here). No SMS is sent: a code request is answered as sent, and any 6-digit code passes
 * the check, as the back-end replacement accepts any 6-digit code. Answers come on the main thread.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AVOSCloud {

    /** Code of the error given for a code that is not 6 digits. */
    static final int INVALID_SMS_CODE = 603;

    public static String clientKey;

    public static void useAVCloudCN() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        AVOSCloud.clientKey = clientKey;
    }

    public static void requestSMSCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    public static void verifyCodeInBackground(final String code, String phone,
                                              final AVMobilePhoneVerifyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code != null && code.matches("\\d{6}")) {
                    callback.done(null);
                } else {
                    callback.done(new AVException(INVALID_SMS_CODE, "Invalid SMS code: " + code));
                }
            }
        });
    }
}
