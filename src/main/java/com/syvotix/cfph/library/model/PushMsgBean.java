package com.syvotix.cfph.library.model;

/**
 * A push message, parsed from the JSON the push service delivers (keys title, alert, mt, ct, p).
 * Mt is the kind: 1 news (Ct is the category id), 3 customers (Ct is the count of new ones),
 * 4 an inner page (P is its page id).
 */
public class PushMsgBean extends IEntity {
    private String Title;
    private String Alert;
    private int Mt;
    private int Ct;
    private String P;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getAlert() {
        return Alert;
    }

    public void setAlert(String alert) {
        Alert = alert;
    }

    public int getMt() {
        return Mt;
    }

    public void setMt(int mt) {
        Mt = mt;
    }

    public int getCt() {
        return Ct;
    }

    public void setCt(int ct) {
        Ct = ct;
    }

    public String getP() {
        return P;
    }

    public void setP(String p) {
        P = p;
    }
}
