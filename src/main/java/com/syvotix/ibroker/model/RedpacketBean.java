/*
 * Entity for a red packet (coupon) record extending IEntity, holding its id, a type code, title,
 * rule and description texts, a double value and a per-user status code through plain getters and
 * setters. It neither checks nor converts anything.
 */
package com.syvotix.ibroker.model;

import com.syvotix.cfph.library.model.IEntity;

/**
 * @describe:红包(优惠券)实体
 */
public class RedpacketBean extends IEntity {

    private String redPackId; // 红包id
    /**
     * Type and status are bare ints whose code meanings are not defined here, so callers must
     * agree on them.
     */
    private int redPackType; // 红包类型
    private String redPackTitle; // 红包标题
    private String redPackRuleMemo; // 规则描述
    private String redPackMemo; // 红包描述
    /**
     * The value is a double, so amounts such as 0.1 are held as binary approximations.
     */
    private double redPackValue; // 红包价值
    private int redPackUserStatus; // 状态

    public String getRedPackId() {
        return redPackId;
    }

    public void setRedPackId(String redPackId) {
        this.redPackId = redPackId;
    }

    public int getRedPackType() {
        return redPackType;
    }

    public void setRedPackType(int redPackType) {
        this.redPackType = redPackType;
    }

    public String getRedPackTitle() {
        return redPackTitle;
    }

    public void setRedPackTitle(String redPackTitle) {
        this.redPackTitle = redPackTitle;
    }

    public String getRedPackRuleMemo() {
        return redPackRuleMemo;
    }

    public void setRedPackRuleMemo(String redPackRuleMemo) {
        this.redPackRuleMemo = redPackRuleMemo;
    }

    public String getRedPackMemo() {
        return redPackMemo;
    }

    public void setRedPackMemo(String redPackMemo) {
        this.redPackMemo = redPackMemo;
    }

    public double getRedPackValue() {
        return redPackValue;
    }

    public void setRedPackValue(double redPackValue) {
        this.redPackValue = redPackValue;
    }

    public int getRedPackUserStatus() {
        return redPackUserStatus;
    }

    public void setRedPackUserStatus(int redPackUserStatus) {
        this.redPackUserStatus = redPackUserStatus;
    }
}
