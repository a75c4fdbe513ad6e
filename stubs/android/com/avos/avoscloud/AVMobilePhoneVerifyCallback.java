/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVMobilePhoneVerifyCallback, written for this
 * project: answers the check of an SMS code.
 */
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {

    public abstract void done(AVException e);
}
