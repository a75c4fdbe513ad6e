/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVUtils, written for this project: the time stamp and
 * MD5 hex digest that AqClient's request signing asks for.
 */
package com.avos.avoscloud;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AVUtils {

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
