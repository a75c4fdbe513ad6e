/*
 * Holds one bank card record for a user: ids, full and tail card numbers, bank names and logo,
 * three integer status codes, and a public flag. These are plain fields with matching getters and
 * setters; nothing is checked or derived.
 */
package com.syvotix.ibroker.model;

import com.syvotix.cfph.library.model.IEntity;

public class BankCardBean extends IEntity {

    private String backCardId;
    private String userId;
    /**
     * The status fields are bare integer codes with no mapping here, and an unset one reads as 0.
     */
    private int defaultStatus;
    private String backCardNo;
    /**
     * The tail number is its own field, not derived from backCardNo, so the two can disagree if
     * only one is set.
     */
    private String backCardTailNo;
    private int moneyStatus;
    private int backCardStatus;
    private String openBackName;
    private String backLogo;
    private String backShortName;
    private String backId;
    private String backName;

    public String getBackCardId() {
        return backCardId;
    }

    public void setBackCardId(String backCardId) {
        this.backCardId = backCardId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDefaultStatus() {
        return defaultStatus;
    }

    public void setDefaultStatus(int defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    public String getBackCardNo() {
        return backCardNo;
    }

    public void setBackCardNo(String backCardNo) {
        this.backCardNo = backCardNo;
    }

    public String getBackCardTailNo() {
        return backCardTailNo;
    }

    public void setBackCardTailNo(String backCardTailNo) {
        this.backCardTailNo = backCardTailNo;
    }

    public int getMoneyStatus() {
        return moneyStatus;
    }

    public void setMoneyStatus(int moneyStatus) {
        this.moneyStatus = moneyStatus;
    }

    public int getBackCardStatus() {
        return backCardStatus;
    }

    public void setBackCardStatus(int backCardStatus) {
        this.backCardStatus = backCardStatus;
    }

    public String getOpenBackName() {
        return openBackName;
    }

    public void setOpenBackName(String openBackName) {
        this.openBackName = openBackName;
    }

    public String getBackLogo() {
        return backLogo;
    }

    public void setBackLogo(String backLogo) {
        this.backLogo = backLogo;
    }

    public String getBackShortName() {
        return backShortName;
    }

    public void setBackShortName(String backShortName) {
        this.backShortName = backShortName;
    }

    public String getBackName() {
        return backName;
    }

    public void setBackName(String backName) {
        this.backName = backName;
    }

    public String getBackId() {
        return backId;
    }

    public void setBackId(String backId) {
        this.backId = backId;
    }

    /**
     * Public and without accessors, unlike the other fields; it is false for every new instance
     * until code sets it.
     */
    public boolean IsChecked;
}
