/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.ProgressCallback, written for this project: told the
 * percentage done of an upload.
 */
package com.avos.avoscloud;

public abstract class ProgressCallback {

    public abstract void done(Integer percentDone);
}
