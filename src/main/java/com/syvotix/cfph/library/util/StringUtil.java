package com.syvotix.cfph.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * String helpers. getString reads the app's resources through AppUtil.getAppContext(), so it
 * can only be used once the application has been created.
 */
public class StringUtil {

    /**
     * Mainland mobile numbers: 11 digits starting with 1 and a second digit from 3 to 9, e.g.
     * 13800138000.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Weights and check characters of the 18-digit ID card number (GB 11643).
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for null and "" only; blanks count as text.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getString(int resId) {
        return AppUtil.getAppContext().getString(resId);
    }

    /**
     * The resource string used as a format, e.g. "%1$d" with 3 gives "3".
     */
    public static String getString(int resId, Object... formatArgs) {
        return AppUtil.getAppContext().getString(resId, formatArgs);
    }

    public static boolean checkPhoneNumber(String phone) {
        return !isEmpty(phone) && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * Checks a resident ID card number: 15 digits (old form) or 17 digits plus a check digit or
     * X (either case). The birth date must be a real past date and the check digit must match.
     *
     * @return "" when the number is valid, otherwise the message to show.
     */
    public static String checkIDCard(String idCard) {
        if (isEmpty(idCard) || (idCard.length() != 15 && idCard.length() != 18)) {
            return "身份证号码长度应该为15位或18位！";
        }
        String id = idCard.toUpperCase();
        String body = id.length() == 18 ? id.substring(0, 17) : id;
        if (!body.matches("\\d+") || (id.length() == 18 && !id.substring(17).matches("[0-9X]"))) {
            return "身份证号码格式不正确！";
        }
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        fmt.setLenient(false);
        try {
            Date date = fmt.parse(birth);
            if (date.after(new Date()) || !fmt.format(date).equals(birth)) {
                return "身份证号码出生日期无效！";
            }
        } catch (ParseException e) {
            return "身份证号码出生日期无效！";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            if (ID_CHECK_CODES[sum % 11] != id.charAt(17)) {
                return "身份证号码校验位无效！";
            }
        }
        return "";
    }

    /**
     * Cleans a number read from the Contacts: spaces, dashes, brackets and the like are dropped,
     * and a country prefix +86, 0086 or 86 in front of an 11-digit mobile number is removed, e.g.
     * "+86 138-0013-8000" gives "13800138000". Null stays null.
     */
    public static String getPhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() > 11 && digits.charAt(digits.length() - 11) == '1') {
            String prefix = digits.substring(0, digits.length() - 11);
            if (prefix.equals("86") || prefix.equals("0086")) {
                digits = digits.substring(prefix.length());
            }
        }
        return digits;
    }
}
