/*
 * Holds one bill entry: ids, type code and name, amount, creation time, memo, audit status, two
 * ratios, the linked insurance order number and uuid, a sell price and a user name. All are plain
 * get/set properties except createdAt, whose getter reshapes the stored text.
 */
package com.syvotix.ibroker.model;

import com.syvotix.cfph.library.model.IEntity;

public class BillBean extends IEntity {
    private String billId;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    private String billTypeName;

    public String getBillTypeName() {
        return billTypeName;
    }

    public void setBillTypeName(String billTypeName) {
        this.billTypeName = billTypeName;
    }

    private String createdAt;

    /**
     * Returns the stored text passed through the inherited subString with a limit of 19, while the
     * setter keeps the full value, so the raw text can't be read back through this getter.
     */
    public String getCreatedAt() {
        return subString(createdAt, 19);
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    private String memo;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Amounts and ratios are doubles, so sums of them can carry binary rounding error; format them
     * before display.
     */
    private double billMoney;

    public double getBillMoney() {
        return billMoney;
    }

    public void setBillMoney(double billMoney) {
        this.billMoney = billMoney;
    }

    private int billDoType;

    /**
     * billDoType and billType are bare integer codes with no mapping here; billTypeName is stored
     * separately and not derived from either.
     */
    public int getBillDoType() {
        return billDoType;
    }

    public void setBillDoType(int billDoType) {
        this.billDoType = billDoType;
    }

    private int billType;

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    private String auditStatus;

    /**
     * Unlike the integer codes above, the audit status is kept as a String.
     */
    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    private double planUkbRatio;

    public double getPlanUkbRatio() {
        return planUkbRatio;
    }

    public void setPlanUkbRatio(double planUkbRatio) {
        this.planUkbRatio = planUkbRatio;
    }

    private double productMaxRatio;

    public double getProductMaxRatio() {
        return productMaxRatio;
    }

    public void setProductMaxRatio(double productMaxRatio) {
        this.productMaxRatio = productMaxRatio;
    }

    private String insuranceOrderNo;

    public String getInsuranceOrderNo() {
        return insuranceOrderNo;
    }

    public void setInsuranceOrderNo(String insuranceOrderNo) {
        this.insuranceOrderNo = insuranceOrderNo;
    }

    private String insuranceOrderUuid;

    public String getInsuranceOrderUuid() {
        return insuranceOrderUuid;
    }

    public void setInsuranceOrderUuid(String insuranceOrderUuid) {
        this.insuranceOrderUuid = insuranceOrderUuid;
    }

    private double sellPrice;

    public double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
