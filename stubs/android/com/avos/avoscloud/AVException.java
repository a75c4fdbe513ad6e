/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVException, written for this project: the error the
 * stand-in services hand to their callbacks, with a code and a message.
 */
package com.avos.avoscloud;

public class AVException extends Exception {

    private final int code;

    public AVException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
