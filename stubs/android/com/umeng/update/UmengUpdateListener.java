/*
 * Stand-in for Umeng update's com.umeng.update.UmengUpdateListener, written for this project: told the
 * result of an update check (status 0: an update exists).
 */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
