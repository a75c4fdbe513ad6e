/*
 * Serializable holder for a user's trend figures: month and day label strings, a monthly count of
 * successful orders, and float totals for monthly sales, monthly success earnings and daily sales.
 * It has no logic beyond plain getters and setters.
 */
package com.syvotix.ibroker.model;

import java.io.Serializable;

/**
 * @describe:用户走势返回接口
 */
public class CurveBean implements Serializable {
    /**
     * Label strings are stored as given; nothing here parses or checks their format.
     */
    private String monthStr;
    private String dayStr;
    private int monthOrderTotalSuccessNums;

    /**
     * Earnings here are floats, unlike the doubles TeamUserBean uses for similar totals, so they
     * keep only about seven significant digits.
     */
    private float monthOrderTotalSellEarn;
    private float monthOrderTotalSuccessEarn;
    private float dayOrderTotalSellEarn;


    public String getMonthStr() {
        return monthStr;
    }

    public void setMonthStr(String monthStr) {
        this.monthStr = monthStr;
    }

    public String getDayStr() {
        return dayStr;
    }

    public void setDayStr(String dayStr) {
        this.dayStr = dayStr;
    }

    public int getMonthOrderTotalSuccessNums() {
        return monthOrderTotalSuccessNums;
    }

    public void setMonthOrderTotalSuccessNums(int monthOrderTotalSuccessNums) {
        this.monthOrderTotalSuccessNums = monthOrderTotalSuccessNums;
    }

    public float getMonthOrderTotalSellEarn() {
        return monthOrderTotalSellEarn;
    }

    public void setMonthOrderTotalSellEarn(float monthOrderTotalSellEarn) {
        this.monthOrderTotalSellEarn = monthOrderTotalSellEarn;
    }

    public float getMonthOrderTotalSuccessEarn() {
        return monthOrderTotalSuccessEarn;
    }

    public void setMonthOrderTotalSuccessEarn(float monthOrderTotalSuccessEarn) {
        this.monthOrderTotalSuccessEarn = monthOrderTotalSuccessEarn;
    }

    public float getDayOrderTotalSellEarn() {
        return dayOrderTotalSellEarn;
    }

    public void setDayOrderTotalSellEarn(float dayOrderTotalSellEarn) {
        this.dayOrderTotalSellEarn = dayOrderTotalSellEarn;
    }
}
