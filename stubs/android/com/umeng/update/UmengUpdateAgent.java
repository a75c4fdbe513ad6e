/*
 * Stand-in for Umeng update's com.umeng.update.UmengUpdateAgent, written for this project (Umeng's
 * update service can't be had here): a check always answers "no update" (status 1) to the update
 * listener on the main thread, so no update dialog is ever due.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    /** Status of a check that found no update; 0 would mean an update exists. */
    static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** No update dialog is ever shown, so the listener is not kept. */
    public static void setDialogListener(UmengDialogButtonListener listener) {
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }

    /** Never reached here, as no check reports an update; there is no dialog to show. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
