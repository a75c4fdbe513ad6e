/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVUser, written for this project: the app never signs
 * in to AVOS (its own back end keeps users), so there is no current user.
 */
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVUser {

    private final Map<String, Object> fields = new HashMap<String, Object>();

    public static AVUser getCurrentUser() {
        return null;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public void saveInBackground() {
    }
}
