// A stand-in for the AQuery library's AQUtility (com.androidquery.util), written for this project:
// the debug switch and the MD5 helper its callers use.
package com.androidquery.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AQUtility {

    private static volatile boolean debug;

    /** When on, AjaxCallback logs each request and its outcome. */
    public static void setDebug(boolean debug) {
        AQUtility.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
    public static String getMD5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
