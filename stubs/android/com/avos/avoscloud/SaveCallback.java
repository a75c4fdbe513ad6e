/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.SaveCallback, written for this project: done(null)
 * after a save, done(exception) when it failed.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {

    public abstract void done(AVException e);
}
