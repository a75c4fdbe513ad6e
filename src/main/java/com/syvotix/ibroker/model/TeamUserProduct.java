/*
 * Plain data holder read and written only through getters and setters; the class adds no logic, no
 * defaults beyond Java's (null text, 0.0 ratios) and no links between its fields.
 */
package com.syvotix.ibroker.model;

import com.syvotix.cfph.library.model.IEntity;

/**
 * One product of TeamUserInfo.ratioMaps: a member's ratio for it and the range it may be set in,
 * all in percent.
 */
public class TeamUserProduct extends IEntity {
    private String productId; // 产品id
    private String productName; // 产品名称
    private String productLogo; // 产品logo
    private double productRatio; // 当前比例
    private double productMinRatio; // 最小比例
    private double productMaxRatio; // 最大比例

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductLogo() {
        return productLogo;
    }

    public void setProductLogo(String productLogo) {
        this.productLogo = productLogo;
    }

    public double getProductRatio() {
        return productRatio;
    }

    /**
     * Stores the value as given: nothing here compares it with productMinRatio or productMaxRatio,
     * so any range check happens wherever the value is set or sent.
     */
    public void setProductRatio(double productRatio) {
        this.productRatio = productRatio;
    }

    public double getProductMinRatio() {
        return productMinRatio;
    }

    public void setProductMinRatio(double productMinRatio) {
        this.productMinRatio = productMinRatio;
    }

    public double getProductMaxRatio() {
        return productMaxRatio;
    }

    public void setProductMaxRatio(double productMaxRatio) {
        this.productMaxRatio = productMaxRatio;
    }
}
