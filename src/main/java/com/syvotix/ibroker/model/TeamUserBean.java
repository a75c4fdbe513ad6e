/*
 * Statistics entity for a team member, extending IEntity. It carries order counts as ints and
 * money totals as doubles for the current day, the current month, per month and overall, plus
 * withdrawable and withdrawn amounts and an invite count. Its getters and setters only store and
 * return values, so no total is derived from another here. TeamUserInfo holds one instance as its
 * statistics.
 */
package com.syvotix.ibroker.model;

import com.syvotix.cfph.library.model.IEntity;

/**
 * @describe:团队成员实体
 */
public class TeamUserBean extends IEntity {
    private int nowMonthOrderSuccessNums; // 本月完成订单数量
    /**
     * This field and nowMonthOrderSellEarn carry the same label in their comments, but they are
     * separate values set independently, so callers must pick one by name.
     */
    private double nowMonthOrderSuccessEarn; // 本月出单销售额
    private int monthOrderSuccessNums;// 月订单成功数
    private double monthOrderEarn;// 月佣金
    /**
     * Overall counts and totals are kept apart from the monthly ones, and nothing here keeps a
     * monthly figure at or below its overall one.
     */
    private int orderSuccessNums;// 总订单成功数
    private double orderEarn;// 总佣金
    private double orderTotalSellEarn;// 总出单销售额
    private double nowMonthOrderSellEarn;// 本月出单销售额
    private double dayOrderTotalSellEarn;// 当日出单销售额
    /**
     * Withdrawable and withdrawn amounts are separate doubles, each stored exactly as set.
     */
    private double nowUserTotalMoney;// 可提现佣金额
    private double userTotalMoney;// 总已提现
    /**
     * Defaults to 0 when never set, like every primitive field in this class.
     */
    private int teamInviteNums;// 累计已有

    /**
     * Getter order differs from field order, but each pair reads and writes only its own field.
     */
    public int getNowMonthOrderSuccessNums() {
        return nowMonthOrderSuccessNums;
    }

    public void setNowMonthOrderSuccessNums(int nowMonthOrderSuccessNums) {
        this.nowMonthOrderSuccessNums = nowMonthOrderSuccessNums;
    }

    public double getNowMonthOrderSuccessEarn() {
        return nowMonthOrderSuccessEarn;
    }

    public void setNowMonthOrderSuccessEarn(double nowMonthOrderSuccessEarn) {
        this.nowMonthOrderSuccessEarn = nowMonthOrderSuccessEarn;
    }

    public int getMonthOrderSuccessNums() {
        return monthOrderSuccessNums;
    }

    public void setMonthOrderSuccessNums(int monthOrderSuccessNums) {
        this.monthOrderSuccessNums = monthOrderSuccessNums;
    }

    public int getOrderSuccessNums() {
        return orderSuccessNums;
    }

    public void setOrderSuccessNums(int orderSuccessNums) {
        this.orderSuccessNums = orderSuccessNums;
    }

    public double getMonthOrderEarn() {
        return monthOrderEarn;
    }

    public void setMonthOrderEarn(double monthOrderEarn) {
        this.monthOrderEarn = monthOrderEarn;
    }

    public double getOrderEarn() {
        return orderEarn;
    }

    public void setOrderEarn(double orderEarn) {
        this.orderEarn = orderEarn;
    }

    public double getOrderTotalSellEarn() {
        return orderTotalSellEarn;
    }

    public void setOrderTotalSellEarn(double orderTotalSellEarn) {
        this.orderTotalSellEarn = orderTotalSellEarn;
    }

    public double getNowMonthOrderSellEarn() {
        return nowMonthOrderSellEarn;
    }

    public void setNowMonthOrderSellEarn(double nowMonthOrderSellEarn) {
        this.nowMonthOrderSellEarn = nowMonthOrderSellEarn;
    }

    public double getDayOrderTotalSellEarn() {
        return dayOrderTotalSellEarn;
    }

    public void setDayOrderTotalSellEarn(double dayOrderTotalSellEarn) {
        this.dayOrderTotalSellEarn = dayOrderTotalSellEarn;
    }

    public double getNowUserTotalMoney() {
        return nowUserTotalMoney;
    }

    public void setNowUserTotalMoney(double nowUserTotalMoney) {
        this.nowUserTotalMoney = nowUserTotalMoney;
    }

    public double getUserTotalMoney() {
        return userTotalMoney;
    }

    public void setUserTotalMoney(double userTotalMoney) {
        this.userTotalMoney = userTotalMoney;
    }

    public int getTeamInviteNums() {
        return teamInviteNums;
    }

    public void setTeamInviteNums(int teamInviteNums) {
        this.teamInviteNums = teamInviteNums;
    }
}
