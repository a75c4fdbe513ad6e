/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.RequestMobileCodeCallback, written for this project:
 * answers a request for an SMS code.
 */
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {

    public abstract void done(AVException e);
}
