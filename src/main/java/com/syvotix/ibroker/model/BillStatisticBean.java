/*
 * Holds a flat set of sales and earnings figures for the current month, for all time and per
 * month, plus two user money totals, all as double properties with plain getters and setters. No
 * value is computed or checked here, so each figure is whatever was set, and an unset one reads as
 * 0.0.
 */
package com.syvotix.ibroker.model;

import com.syvotix.cfph.library.model.IEntity;

public class BillStatisticBean extends IEntity {
    private double nowMonthOrderSellEarn;

    public double getNowMonthOrderSellEarn() {
        return nowMonthOrderSellEarn;
    }

    public void setNowMonthOrderSellEarn(double nowMonthOrderSellEarn) {
        this.nowMonthOrderSellEarn = nowMonthOrderSellEarn;
    }

    private double nowMonthOrderSuccessEarn;

    public double getNowMonthOrderSuccessEarn() {
        return nowMonthOrderSuccessEarn;
    }

    public void setNowMonthOrderSuccessEarn(double nowMonthOrderSuccessEarn) {
        this.nowMonthOrderSuccessEarn = nowMonthOrderSuccessEarn;
    }

    private double nowMonthOrderSuccessNums;

    /**
     * Counts are stored as double, so a count of 12 reads back as 12.0 and needs formatting
     * without decimals for display.
     */
    public double getNowMonthOrderSuccessNums() {
        return nowMonthOrderSuccessNums;
    }

    public void setNowMonthOrderSuccessNums(double nowMonthOrderSuccessNums) {
        this.nowMonthOrderSuccessNums = nowMonthOrderSuccessNums;
    }

    private double nowMonthSellBeatRatio;

    /**
     * The beat ratios are stored as given; nothing here fixes whether they are fractions such as
     * 0.35 or percentages such as 35, so check where they are produced before formatting them.
     */
    public double getNowMonthSellBeatRatio() {
        return nowMonthSellBeatRatio;
    }

    public void setNowMonthSellBeatRatio(double nowMonthSellBeatRatio) {
        this.nowMonthSellBeatRatio = nowMonthSellBeatRatio;
    }

    private double nowMonthNumsBeatRatio;

    public double getNowMonthNumsBeatRatio() {
        return nowMonthNumsBeatRatio;
    }

    public void setNowMonthNumsBeatRatio(double nowMonthNumsBeatRatio) {
        this.nowMonthNumsBeatRatio = nowMonthNumsBeatRatio;
    }

    private double nowMonthEarnBeatRatio;

    public double getNowMonthEarnBeatRatio() {
        return nowMonthEarnBeatRatio;
    }

    public void setNowMonthEarnBeatRatio(double nowMonthEarnBeatRatio) {
        this.nowMonthEarnBeatRatio = nowMonthEarnBeatRatio;
    }

    private double orderTotalSellEarn;

    public double getOrderTotalSellEarn() {
        return orderTotalSellEarn;
    }

    public void setOrderTotalSellEarn(double orderTotalSellEarn) {
        this.orderTotalSellEarn = orderTotalSellEarn;
    }

    private double orderTotalSuccessEarn;

    public double getOrderTotalSuccessEarn() {
        return orderTotalSuccessEarn;
    }

    public void setOrderTotalSuccessEarn(double orderTotalSuccessEarn) {
        this.orderTotalSuccessEarn = orderTotalSuccessEarn;
    }

    private double orderTotalSuccessNums;

    /**
     * Like the monthly count, this total count is a double, so 7 reads back as 7.0.
     */
    public double getOrderTotalSuccessNums() {
        return orderTotalSuccessNums;
    }

    public void setOrderTotalSuccessNums(double orderTotalSuccessNums) {
        this.orderTotalSuccessNums = orderTotalSuccessNums;
    }

    private double totalSellBeatRatio;

    public double getTotalSellBeatRatio() {
        return totalSellBeatRatio;
    }

    public void setTotalSellBeatRatio(double totalSellBeatRatio) {
        this.totalSellBeatRatio = totalSellBeatRatio;
    }

    private double totalNumsBeatRatio;

    public double getTotalNumsBeatRatio() {
        return totalNumsBeatRatio;
    }

    public void setTotalNumsBeatRatio(double totalNumsBeatRatio) {
        this.totalNumsBeatRatio = totalNumsBeatRatio;
    }

    private double totalEarnBeatRatio;

    public double getTotalEarnBeatRatio() {
        return totalEarnBeatRatio;
    }

    public void setTotalEarnBeatRatio(double totalEarnBeatRatio) {
        this.totalEarnBeatRatio = totalEarnBeatRatio;
    }

    private double monthOrderTotalSuccessEarn;

    /**
     * These month totals are separate values; none is summed from the others or from the fields
     * above.
     */
    public double getMonthOrderTotalSuccessEarn() {
        return monthOrderTotalSuccessEarn;
    }

    public void setMonthOrderTotalSuccessEarn(double monthOrderTotalSuccessEarn) {
        this.monthOrderTotalSuccessEarn = monthOrderTotalSuccessEarn;
    }

    private double monthOrderTotalTcEarn;

    public double getMonthOrderTotalTcEarn() {
        return monthOrderTotalTcEarn;
    }

    public void setMonthOrderTotalTcEarn(double monthOrderTotalTcEarn) {
        this.monthOrderTotalTcEarn = monthOrderTotalTcEarn;
    }

    private double monthRedPackTotalEarn;

    public double getMonthRedPackTotalEarn() {
        return monthRedPackTotalEarn;
    }

    public void setMonthRedPackTotalEarn(double monthRedPackTotalEarn) {
        this.monthRedPackTotalEarn = monthRedPackTotalEarn;
    }

    private double monthOrderTotalGlEarn;

    public double getMonthOrderTotalGlEarn() {
        return monthOrderTotalGlEarn;
    }

    public void setMonthOrderTotalGlEarn(double monthOrderTotalGlEarn) {
        this.monthOrderTotalGlEarn = monthOrderTotalGlEarn;
    }

    private double nowUserTotalMoney;

    /**
     * The two user money totals are independent fields; neither is derived from the other.
     */
    public double getNowUserTotalMoney() {
        return nowUserTotalMoney;
    }

    public void setNowUserTotalMoney(double nowUserTotalMoney) {
        this.nowUserTotalMoney = nowUserTotalMoney;
    }

    private double userTotalMoney;

    public double getUserTotalMoney() {
        return userTotalMoney;
    }

    public void setUserTotalMoney(double userTotalMoney) {
        this.userTotalMoney = userTotalMoney;
    }
}
