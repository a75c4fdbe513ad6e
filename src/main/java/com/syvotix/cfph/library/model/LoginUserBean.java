/*
 * Holds a user's profile, work location, identity-card verification details and order and earnings
 * statistics as plain fields with getters and setters. A few getters derive display text instead
 * of returning a field: getCardVerifiyStr and getSexStr turn the integer CardVerifiy and UserSex
 * codes into fixed Chinese labels, getLiveArea joins province and city with a fallback, and
 * getUserName2 prefers the real name over the account name. Each setter overwrites its field
 * without validation. The derived getters read the current field values on every call, so they
 * always reflect the latest setters.
 */
package com.syvotix.cfph.library.model;

import com.syvotix.cfph.library.util.StringUtil;

/**
 * Mutable bean. Until set, strings are null and numbers are 0, and the derived getters below give
 * their default-case results for those values.
 */
public class LoginUserBean extends IEntity {

    /**
     * Maps CardVerifiy to a label. 1 means verification in progress, 2 failed and 3 succeeded. 4
     * and any other value, including the unset 0, give the not-verified label that verifyString
     * starts with.
     */
    public String getCardVerifiyStr() {
        String verifyString = "未认证";
        switch (CardVerifiy) {
            case 1:
                verifyString = "认证中";
                break;
            case 2:
                verifyString = "认证失败";
                break;
            case 3:
                verifyString = "认证成功";
                break;
            // Case 4 yields the same label as the initial value, so the result would be the same
            // without this case.
            case 4:
                verifyString = "未认证";
                break;
            // Unknown codes keep the initial not-verified label, so a new status code needs its
            // own case here to get a different label.
            default:
                break;
        }
        return verifyString;
    }

    /**
     * Builds a display area from province and city. Province "A" with city "B" returns "A B".
     * Province "AB" with city "B" returns "AB", because the city is already contained in the
     * province text.
     */
    public String getLiveArea() {
        String liveArea = getLiveProvince();
        // An empty province gives a fixed default province-and-city string, even when a city is
        // set.
        if (StringUtil.isEmpty(liveArea)) {
            liveArea = "四川 成都";
        } else {
            // The indexOf check stops the city from being appended twice when the province text
            // already includes it. getLiveCity is read up to three times here, and each read sees
            // the current field.
            if (!StringUtil.isEmpty(getLiveCity()) && !(liveArea.indexOf(getLiveCity()) >= 0)) {
                liveArea += " " + getLiveCity();
            }
        }
        return liveArea;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getClientKey() {
        return ClientKey;
    }

    public void setClientKey(String clientKey) {
        ClientKey = clientKey;
    }

    /**
     * Display name: RealName when StringUtil.isEmpty reports it as non-empty, otherwise UserName,
     * which is returned as is even if it is empty too.
     */
    public String getUserName2() {
        return !StringUtil.isEmpty(RealName) ? RealName : UserName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    /**
     * Only code 2 gives the female label. 1, the unset 0 and any other value give the male label.
     */
    public String getSexStr() {
        return UserSex == 2 ? "女" : "男";
    }

    public int getUserSex() {
        return UserSex;
    }

    /**
     * Stored with no range check; getSexStr treats every value except 2 as male.
     */
    public void setUserSex(int userSex) {
        UserSex = userSex;
    }

    public String getHeaderImg() {
        return HeaderImg;
    }

    public void setHeaderImg(String headerImg) {
        HeaderImg = headerImg;
    }

    public String getLiveProvince() {
        return LiveProvince;
    }

    public void setLiveProvince(String liveProvince) {
        LiveProvince = liveProvince;
    }

    public String getLiveCity() {
        return LiveCity;
    }

    public void setLiveCity(String liveCity) {
        LiveCity = liveCity;
    }

    public String getLiveProvinceId() {
        return LiveProvinceId;
    }

    public void setLiveProvinceId(String liveProvinceId) {
        LiveProvinceId = liveProvinceId;
    }

    public String getLiveCityId() {
        return LiveCityId;
    }

    public void setLiveCityId(String liveCityId) {
        LiveCityId = liveCityId;
    }

    /**
     * Raw code behind getCardVerifiyStr. There is no setter for the label, so changing this code
     * is the only way to change it.
     */
    public int getCardVerifiy() {
        return CardVerifiy;
    }

    /**
     * Accepts any int; values outside 1 to 4 display as not verified.
     */
    public void setCardVerifiy(int cardVerifiy) {
        CardVerifiy = cardVerifiy;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public int getLeader() {
        return Leader;
    }

    public void setLeader(int leader) {
        Leader = leader;
    }

    public int getIsRegister() {
        return IsRegister;
    }

    public void setIsRegister(int isRegister) {
        IsRegister = isRegister;
    }

    public String getQrcodeAddr() {
        return qrcodeAddr;
    }

    public void setQrcodeAddr(String qrcodeAddr) {
        this.qrcodeAddr = qrcodeAddr;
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

    public int getRedBagId() {
        return redBagId;
    }

    public void setRedBagId(int redBagId) {
        this.redBagId = redBagId;
    }

    public int getUserInviteNums() {
        return userInviteNums;
    }

    public void setUserInviteNums(int userInviteNums) {
        this.userInviteNums = userInviteNums;
    }

    public int getUserTeamInviteNums() {
        return userTeamInviteNums;
    }

    public void setUserTeamInviteNums(int userTeamInviteNums) {
        this.userTeamInviteNums = userTeamInviteNums;
    }

    /**
     * Free-text failure reason, kept separately from the CardVerifiy code; setting one does not
     * change the other.
     */
    public String getCardVerifiyMsg() {
        return CardVerifiyMsg;
    }

    public void setCardVerifiyMsg(String cardVerifiyMsg) {
        CardVerifiyMsg = cardVerifiyMsg;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumberImg1() {
        return cardNumberImg1;
    }

    public void setCardNumberImg1(String cardNumberImg1) {
        this.cardNumberImg1 = cardNumberImg1;
    }

    public String getCardNumberImg2() {
        return cardNumberImg2;
    }

    public void setCardNumberImg2(String cardNumberImg2) {
        this.cardNumberImg2 = cardNumberImg2;
    }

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

    /**
     * Money amounts in this class are doubles, so sums or differences of them can carry binary
     * rounding error; format them before display or comparison.
     */
    public double getUserTotalMoney() {
        return userTotalMoney;
    }

    public void setUserTotalMoney(double userTotalMoney) {
        this.userTotalMoney = userTotalMoney;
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

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getDayOrderTotalOfferNums() {
        return dayOrderTotalOfferNums;
    }

    public void setDayOrderTotalOfferNums(int dayOrderTotalOfferNums) {
        this.dayOrderTotalOfferNums = dayOrderTotalOfferNums;
    }

    public int getDayOrderTotalSuccessNums() {
        return dayOrderTotalSuccessNums;
    }

    public void setDayOrderTotalSuccessNums(int dayOrderTotalSuccessNums) {
        this.dayOrderTotalSuccessNums = dayOrderTotalSuccessNums;
    }

    /**
     * 用户ID
     */
    private String UserId;
    private String ClientKey;
    private String UserName;
    /**
     * 真实姓名
     */
    private String RealName;
    private String Phone;
    // 性别  2女, 其余为男
    private int UserSex;
    private String HeaderImg;
    // 工作驻地
    private String LiveProvince;

    // 工作城市
    private String LiveCity;

    // 工作驻地省ID
    private String LiveProvinceId;

    // 工作城市ID
    private String LiveCityId;

    // 用户认证状态
    private int CardVerifiy;

    // 用户类型
    private int UserType;

    // 是否显示leader
    private int Leader;

    private int IsRegister;

    private String qrcodeAddr;

    // 月营销单数
    private int monthOrderSuccessNums;
    // 总单数
    private int orderSuccessNums;
    // 月营销收入
    private double monthOrderEarn;
    // 总营销收入
    private double orderEarn;

    //抢红包id
    private int redBagId;

    //直推用户数
    private int userInviteNums;
    //团队邀请人数
    private int userTeamInviteNums;
    /**
     * 验证失败原因
     */
    private String CardVerifiyMsg;

    /** 身份证号码 **/
    private String cardNumber;
    /** 身份证正面URL **/
    private String cardNumberImg1;

    /** 身份证反面URL **/
    private String cardNumberImg2;

    // 月成功营销单数
    private int nowMonthOrderSuccessNums;

    // 月成功营销收入
    private double nowMonthOrderSuccessEarn;

    //用户金额
    private double userTotalMoney;

    //累计成交
    private double orderTotalSellEarn;

    //月度成交
    private double nowMonthOrderSellEarn;

    //日成交
    private double dayOrderTotalSellEarn;

    //累计余额
    private double nowUserTotalMoney;

    //用户的备注名
    private String remarkName;

    //报价单数
    private int dayOrderTotalOfferNums;
    //成交单数
    private int dayOrderTotalSuccessNums;
}
