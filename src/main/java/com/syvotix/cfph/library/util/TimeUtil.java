package com.syvotix.cfph.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and parsing in the default time zone. The default pattern is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class TimeUtil {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Parses the start of text with format, so "2015-03-02 10:20:30" read with "yyyy-MM-dd" gives
     * 2 March 2015 at midnight.
     *
     * @return null when the text does not match the format
     */
    public static Date parseDate(String text, String format) {
        try {
            return new SimpleDateFormat(format).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String text) {
        return parseDate(text, DEFAULT_FORMAT);
    }

    public static String getDateTimeNow(String format) {
        return formatDate(new Date(), format);
    }

    public static String getDateTimeNow() {
        return getDateTimeNow(DEFAULT_FORMAT);
    }

    /**
     * A short label for lists: "HH:mm" for today, "昨天 HH:mm" for yesterday, "MM-dd" earlier this
     * year and "yyyy-MM-dd" before that.
     */
    public static String getTime(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return formatDate(date, "yyyy-MM-dd");
        }
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return formatDate(date, "HH:mm");
        } else if (days == 1) {
            return formatDate(date, "昨天 HH:mm");
        }
        return formatDate(date, "MM-dd");
    }

    /**
     * The same label as getTime for a server time "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm".
     * Empty text, or text in another form, is returned unchanged.
     */
    public static String converTime(String text) {
        if (StringUtil.isEmpty(text)) {
            return text;
        }
        Date date = parseDate(text, "yyyy-MM-dd HH:mm");
        return date != null ? getTime(date) : text;
    }
}
