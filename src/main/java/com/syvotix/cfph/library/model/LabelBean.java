/*
 * Holds one label's id, name, type, status and customer count, with plain accessors and the status
 * fields inherited from IEntity.
 */
package com.syvotix.cfph.library.model;

public class LabelBean extends IEntity {
    private String LabelId;
    private String LabelName;
    /**
     * Type, status and count all read 0 when never set.
     */
    private int LabelType;
    private int LabelStatus;
    private int labelCustomerNums;

    public String getLabelId() {
        return LabelId;
    }

    public void setLabelId(String labelId) {
        LabelId = labelId;
    }

    public String getLabelName() {
        return LabelName;
    }

    public void setLabelName(String labelName) {
        LabelName = labelName;
    }

    public int getLabelType() {
        return LabelType;
    }

    public void setLabelType(int labelType) {
        LabelType = labelType;
    }

    public int getLabelStatus() {
        return LabelStatus;
    }

    public void setLabelStatus(int labelStatus) {
        LabelStatus = labelStatus;
    }

    public int getLabelCustomerNums() {
        return labelCustomerNums;
    }

    public void setLabelCustomerNums(int labelCustomerNums) {
        this.labelCustomerNums = labelCustomerNums;
    }
}
