/*
 * Holds the data for one customer car, with a getter and setter for each field and the Code and
 * Msg status inherited from IEntity. Only the two time getters change what they return: they pass
 * the stored text through IEntity.subString with an end of 10. A value longer than 10 characters
 * comes back as its first 10 characters, or as an empty string if it starts with 1900. Shorter
 * values and null come back unchanged, so a get after a set can return less than was stored.
 */
package com.syvotix.cfph.library.model;

public class CarInfoBean extends IEntity {
    private String CustomerId;
    private String CustomerCarId;
    private String CarNo;
    private String CarTypeNo;
    private String CarOwnerName;
    private String CarOwnerCard;
    private String CarShelfNo;
    private String CarRegTime;
    private String TravelCard1;
    private String TravelCard2;
    private String CarEngineNo;
    /**
     * Starts at 1 while every other int field starts at 0, so a car whose data never sets this
     * field reads 1.
     */
    private int newCarNoStatus = 1;
    private int carTradeStatus;//交易状态
    private String carTradeTime;//交易时间
    private int carInsurStatus1;//续保状态
    private String carInsurCompId1;//商险保险公司
    private String carOwnerCard1;//车主证件号码
    private String carOwnerCard2;//车主证件号码

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public String getCustomerCarId() {
        return CustomerCarId;
    }

    public void setCustomerCarId(String customerCarId) {
        CustomerCarId = customerCarId;
    }

    public String getCarNo() {
        return CarNo;
    }

    public void setCarNo(String carNo) {
        CarNo = carNo;
    }

    public String getCarTypeNo() {
        return CarTypeNo;
    }

    public void setCarTypeNo(String carTypeNo) {
        CarTypeNo = carTypeNo;
    }

    public String getCarOwnerName() {
        return CarOwnerName;
    }

    public void setCarOwnerName(String carOwnerName) {
        CarOwnerName = carOwnerName;
    }

    public String getCarOwnerCard() {
        return CarOwnerCard;
    }

    public void setCarOwnerCard(String carOwnerCard) {
        CarOwnerCard = carOwnerCard;
    }

    public String getCarShelfNo() {
        return CarShelfNo;
    }

    public void setCarShelfNo(String carShelfNo) {
        CarShelfNo = carShelfNo;
    }

    /**
     * Returns the shortened form described for the time getters; the setter below keeps the full
     * text.
     */
    public String getCarRegTime() {
        return subString(CarRegTime,10);
    }

    /**
     * Stores the text as given; any shortening happens only when it is read.
     */
    public void setCarRegTime(String carRegTime) {
        CarRegTime = carRegTime;
    }

    public String getTravelCard1() {
        return TravelCard1;
    }

    public void setTravelCard1(String travelCard1) {
        TravelCard1 = travelCard1;
    }

    public String getTravelCard2() {
        return TravelCard2;
    }

    public void setTravelCard2(String travelCard2) {
        TravelCard2 = travelCard2;
    }

    public String getCarEngineNo() {
        return CarEngineNo;
    }

    public void setCarEngineNo(String carEngineNo) {
        CarEngineNo = carEngineNo;
    }

    /**
     * Returns 1 unless a setter has changed the value.
     */
    public int getNewCarNoStatus() {
        return newCarNoStatus;
    }

    public void setNewCarNoStatus(int newCarNoStatus) {
        this.newCarNoStatus = newCarNoStatus;
    }

    public int getCarTradeStatus() {
        return carTradeStatus;
    }

    public void setCarTradeStatus(int carTradeStatus) {
        this.carTradeStatus = carTradeStatus;
    }

    /**
     * Same shortening as the registration time: at most 10 characters, empty for long values
     * starting with 1900.
     */
    public String getCarTradeTime() {
        return subString(carTradeTime,10);
    }

    public void setCarTradeTime(String carTradeTime) {
        this.carTradeTime = carTradeTime;
    }

    /**
     * Reads 0 when never set, the same as any other int field here.
     */
    public int getCarInsurStatus1() {
        return carInsurStatus1;
    }

    public void setCarInsurStatus1(int carInsurStatus1) {
        this.carInsurStatus1 = carInsurStatus1;
    }

    public String getCarInsurCompId1() {
        return carInsurCompId1;
    }

    public void setCarInsurCompId1(String carInsurCompId1) {
        this.carInsurCompId1 = carInsurCompId1;
    }

    public String getCarOwnerCard1() {
        return carOwnerCard1;
    }

    public void setCarOwnerCard1(String carOwnerCard1) {
        this.carOwnerCard1 = carOwnerCard1;
    }

    public String getCarOwnerCard2() {
        return carOwnerCard2;
    }

    public void setCarOwnerCard2(String carOwnerCard2) {
        this.carOwnerCard2 = carOwnerCard2;
    }


}
