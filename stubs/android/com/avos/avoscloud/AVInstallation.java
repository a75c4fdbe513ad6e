/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVInstallation, written for this project: one
 * installation for the process; with no cloud to store it in, saving does nothing.
 */
package com.avos.avoscloud;

public class AVInstallation {

    private static final AVInstallation current = new AVInstallation();

    public static AVInstallation getCurrentInstallation() {
        return current;
    }

    public void saveInBackground() {
    }
}
