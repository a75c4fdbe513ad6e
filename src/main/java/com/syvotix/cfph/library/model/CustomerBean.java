/*
 * Holds one customer record: contact and card details, label names and label ids, time stamps, a
 * visit type, a deleted flag and the customer's cars as CarInfoBean entries. Most accessors store
 * and return values as given. The two time getters shorten the stored text with IEntity.subString
 * to its first 19 characters, or return an empty string for longer values starting with 1900.
 * Values of 19 characters or fewer, and null, come back unchanged.
 */
package com.syvotix.cfph.library.model;

import java.util.ArrayList;
import java.util.List;

public class CustomerBean extends IEntity {
    private String CustomerId;
    private String CustomerName;
    private String CustomerPhone;
    private String CardNumber;
    private String HeadImg;
    private int IsAgentCreate;
    /**
     * The list getters return the stored lists themselves, so changes a caller makes to them also
     * change this bean.
     */
    private List<String> CustomerLabel;
    private List<String> CustomerLabelId;
    private String createdAt;
    private String updatedAt;
    private String visitType;
    /**
     * Public and without accessors, so code reads and writes it directly.
     */
    public boolean IsDel;
    /**
     * Each CarInfoBean carries its own Code and Msg fields from IEntity, apart from this bean's.
     */
    private ArrayList<CarInfoBean> carInfo;

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        CustomerPhone = customerPhone;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public int getIsAgentCreate() {
        return IsAgentCreate;
    }

    public void setIsAgentCreate(int isAgentCreate) {
        IsAgentCreate = isAgentCreate;
    }

    public List<String> getCustomerLabel() {
        return CustomerLabel;
    }

    public void setCustomerLabel(List<String> customerLabel) {
        CustomerLabel = customerLabel;
    }
    public List<String> getCustomerLabelId() {
        return CustomerLabelId;
    }

    public void setCustomerLabelId(List<String> customerLabelId) {
        CustomerLabelId = customerLabelId;
    }

    /**
     * Example: a 23-character value comes back as its first 19 characters; a 19-character value
     * comes back whole.
     */
    public String getCreatedAt() {
        return subString(createdAt,19);
    }

    /**
     * Keeps the full text; only the getter shortens it.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    public String getUpdatedAt() {
        return subString(updatedAt,19);
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }
    public ArrayList<CarInfoBean> getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(ArrayList<CarInfoBean> carInfo) {
        this.carInfo = carInfo;
    }
}
