package com.syvotix.cfph.library.model;

/**
 * One insurer of the getCompanyList reply, offered as a last-year insurer in the car editor.
 */
public class InsuranceProductBean extends IEntity {
    private String productId;
    private String productName;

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
}
