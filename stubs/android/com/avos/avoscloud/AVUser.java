/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVUser, written for this project: the app never signs
 * in to AVOS (its own back end keeps users), so there is no current user.
 */
package com.avos.avoscloud;

public class AVUser {

    public static AVUser getCurrentUser() {
        return null;
    }

    public void put(String key, Object value) {
    }

    public void saveInBackground() {
    }
}
