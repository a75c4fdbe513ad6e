/*
 * Base class for the beans: it carries a Code and a Msg and gives every subclass a success check
 * and two text helpers. getState is true only when Code is exactly 200. subString cuts text to a
 * range, but only when the text is longer than the end index. getPriceString formats a price with
 * two decimals after an optional prefix.
 */
package com.syvotix.cfph.library.model;

import com.syvotix.cfph.library.util.StringUtil;

import java.io.Serializable;

public class IEntity implements Serializable {
    private int Code;
    private String Msg;

    public boolean getState() {
        return Code == 200;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String subString(String str, int end) {
        return subString(str, 0, end);
    }

    public String subString(String str, int start, int end) {
        // Acts only when start is before end and the text is longer than end. Example, with end
        // 10: a 14-character value starting with 1900 becomes empty, any other 14-character value
        // keeps its first 10 characters, and 1900 alone stays as it is.
        if (str != null && start < end && str.length() > end) {
            if (str.startsWith("1900")) {
                str = "";
            } else {
                str = str.substring(start, end);
            }
        }
        return str;
    }


    /**
     * Example: 12.5 with the flag ¥ gives ¥12.50; an empty flag gives 12.50. String.format follows
     * the default locale, so the decimal separator can differ from a point.
     */
    public String getPriceString(double price, String flag) {
        if (!StringUtil.isEmpty(flag))
            return new StringBuilder(flag).append(String.format("%.02f", price))
                    .toString();
        else {
            return String.format("%.02f", price);
        }
    }

    public String getPriceString(double price) {
        // Uses the ¥ prefix.
        return getPriceString(price, "¥");
    }

}
