/*
 * Team member entity extending IEntity. It bundles the parent user's profile strings, join time,
 * day and month team sales, a nested TeamUserBean of statistics and a list of per-product
 * commission entries. Apart from a display-name helper that prefers the real name, every method
 * only stores or returns a field.
 */
package com.syvotix.ibroker.model;

import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.util.StringUtil;

import java.util.List;

/**
 * @describe:团队成员实体
 */
public class TeamUserInfo extends IEntity {

    private String parentUserId; // 用户id
    private String parentUserName;// 用户名
    private String parentRealName;// 真实姓名
    private String parentPhone;// 手机号
    /**
     * Sex is an int code whose values are not defined here.
     */
    private int parentUserSex;// 性别
    private String parentHeaderImg;// 头像
    /**
     * The join time is kept as a plain string and is not parsed.
     */
    private String tjTime; // 加入时间
    private double nowDayTeamSellTj;// 当日团队销售额
    private double nowMonthTeamSellTj;// 当月团队销售额
    /**
     * Stays null until set, so callers must check it before reading its totals.
     */
    private TeamUserBean statistics;
    /**
     * The list reference is stored and returned as is, so changes made through it are seen by
     * every holder.
     */
    private List<TeamUserProduct> ratioMaps; // 产品分佣列表
    public List<TeamUserProduct> getRatioMaps() {
        return ratioMaps;
    }

    public void setRatioMaps(List<TeamUserProduct> ratioMaps) {
        this.ratioMaps = ratioMaps;
    }

    public TeamUserBean getStatistics() {
        return statistics;
    }

    public void setStatistics(TeamUserBean statistics) {
        this.statistics = statistics;
    }

    public String getParentUserId() {
        return parentUserId;
    }

    public void setParentUserId(String parentUserId) {
        this.parentUserId = parentUserId;
    }

    /**
     * Returns the real name unless StringUtil.isEmpty reports it empty, and otherwise falls back
     * to the user name, which may itself be unset. For example, real name "R" with user name "U"
     * yields "R".
     */
    public String getParentUserName2() {
        if (!StringUtil.isEmpty(parentRealName)) {
            return parentRealName;
        }
        return parentUserName;
    }

    public String getParentUserName() {
        return parentUserName;
    }

    public void setParentUserName(String parentUserName) {
        this.parentUserName = parentUserName;
    }

    public String getParentRealName() {
        return parentRealName;
    }

    public void setParentRealName(String parentRealName) {
        this.parentRealName = parentRealName;
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public void setParentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    public int getParentUserSex() {
        return parentUserSex;
    }

    public void setParentUserSex(int parentUserSex) {
        this.parentUserSex = parentUserSex;
    }

    public String getParentHeaderImg() {
        return parentHeaderImg;
    }

    public void setParentHeaderImg(String parentHeaderImg) {
        this.parentHeaderImg = parentHeaderImg;
    }

    public double getNowDayTeamSellTj() {
        return nowDayTeamSellTj;
    }

    public void setNowDayTeamSellTj(double nowDayTeamSellTj) {
        this.nowDayTeamSellTj = nowDayTeamSellTj;
    }

    public double getNowMonthTeamSellTj() {
        return nowMonthTeamSellTj;
    }

    public void setNowMonthTeamSellTj(double nowMonthTeamSellTj) {
        this.nowMonthTeamSellTj = nowMonthTeamSellTj;
    }

    public String getTjTime() {
        return tjTime;
    }

    public void setTjTime(String tjTime) {
        this.tjTime = tjTime;
    }
}
