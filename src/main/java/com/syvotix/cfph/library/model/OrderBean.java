/*
 * Carries one order: its ids and number, insurance plan and type, offer status in several forms,
 * offer prices and ratio, customer and vehicle text, and a list of OrderProductBean quotes in
 * offersVoList. Most getters return a stored field. getOfferPayPriceStr passes orderOfferPayPrice
 * to the inherited getPriceString, and getCreatedAt passes createdAt and 16 to the inherited
 * subString. The status fields orderOfferStatus, orderOfferStatusId, orderOfferStatusStr,
 * orderOfferStatusMsg and orderOfferStatusDescr are all set independently, and nothing here keeps
 * them consistent.
 */
package com.syvotix.cfph.library.model;

import java.util.List;

public class OrderBean extends IEntity {
  /**
   * Returns the stored list reference, so a caller's changes to it change this bean too. It is
   * null until setOffersVoList is called.
   */
  public List<OrderProductBean> getOffersVoList() {
    return offersVoList;
  }
  public void setOffersVoList(List<OrderProductBean> offersVoList) {
    this.offersVoList = offersVoList;
  }

  /**
   * Each element is one company's quote, with its price components, ratios and company name and
   * logo.
   */
  private List<OrderProductBean> offersVoList;

  public String getPlanTypeName() {
    return planTypeName;
  }

  public void setPlanTypeName(String planTypeName) {
    this.planTypeName = planTypeName;
  }

  private String planTypeName;
  /**
   * This text is set on its own and is not derived from the numeric orderOfferStatus, so callers
   * must set both to keep them matching.
   */
  public String getOrderOfferStatusStr() {
    return orderOfferStatusStr;
  }
  public void setOrderOfferStatusStr(String orderOfferStatusStr) {
    this.orderOfferStatusStr = orderOfferStatusStr;
  }

  /**
   * No matching field or setter exists. The text is recomputed from orderOfferPayPrice through the
   * inherited getPriceString on every call.
   */
  public String getOfferPayPriceStr() {
    return getPriceString(orderOfferPayPrice);
  }


  public String getInsuranceOrderId() {
    return insuranceOrderId;
  }

  public void setInsuranceOrderId(String insuranceOrderId) {
    this.insuranceOrderId = insuranceOrderId;
  }

  public String getInsuranceOrderUuid() {
    return insuranceOrderUuid;
  }

  public void setInsuranceOrderUuid(String insuranceOrderUuid) {
    this.insuranceOrderUuid = insuranceOrderUuid;
  }

  public String getInsuranceOrderNo() {
    return insuranceOrderNo;
  }

  public void setInsuranceOrderNo(String insuranceOrderNo) {
    this.insuranceOrderNo = insuranceOrderNo;
  }

  public int getPlanType() {
    return planType;
  }

  public void setPlanType(int planType) {
    this.planType = planType;
  }

  public String getPlanId() {
    return planId;
  }

  public void setPlanId(String planId) {
    this.planId = planId;
  }

  public int getInsuranceType() {
    return insuranceType;
  }

  public void setInsuranceType(int insuranceType) {
    this.insuranceType = insuranceType;
  }

  /**
   * Returns the inherited subString result for createdAt with length 16, not the stored value. The
   * string kept by setCreatedAt can only be read back through this helper.
   */
  public String getCreatedAt() {
    return subString(createdAt, 16);
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  /**
   * Order status is kept as a String code, separate from the int orderOfferStatus; the two are not
   * linked here.
   */
  public String getOrderStatus() {
    return orderStatus;
  }

  public void setOrderStatus(String orderStatus) {
    this.orderStatus = orderStatus;
  }

  public int getOrderOfferStatus() {
    return orderOfferStatus;
  }

  public void setOrderOfferStatus(int orderOfferStatus) {
    this.orderOfferStatus = orderOfferStatus;
  }

  public String getOrderOfferTime() {
    return orderOfferTime;
  }

  public void setOrderOfferTime(String orderOfferTime) {
    this.orderOfferTime = orderOfferTime;
  }

  public String getOrderOfferStatusId() {
    return orderOfferStatusId;
  }

  public void setOrderOfferStatusId(String orderOfferStatusId) {
    this.orderOfferStatusId = orderOfferStatusId;
  }

  public String getOrderOfferStatusMsg() {
    return orderOfferStatusMsg;
  }

  public void setOrderOfferStatusMsg(String orderOfferStatusMsg) {
    this.orderOfferStatusMsg = orderOfferStatusMsg;
  }

  public String getOrderOfferStatusDescr() {
    return orderOfferStatusDescr;
  }

  public void setOrderOfferStatusDescr(String orderOfferStatusDescr) {
    this.orderOfferStatusDescr = orderOfferStatusDescr;
  }

  public int getOrderOfferPayType() {
    return orderOfferPayType;
  }

  public void setOrderOfferPayType(int orderOfferPayType) {
    this.orderOfferPayType = orderOfferPayType;
  }

  public int getOrderOfferNums() {
    return orderOfferNums;
  }

  public void setOrderOfferNums(int orderOfferNums) {
    this.orderOfferNums = orderOfferNums;
  }

  public double getOrderOfferOrigPrice() {
    return orderOfferOrigPrice;
  }

  public void setOrderOfferOrigPrice(double orderOfferOrigPrice) {
    this.orderOfferOrigPrice = orderOfferOrigPrice;
  }

  public double getOrderOfferRatio() {
    return orderOfferRatio;
  }

  public void setOrderOfferRatio(double orderOfferRatio) {
    this.orderOfferRatio = orderOfferRatio;
  }

  /**
   * Stored as given. It is not computed from orderOfferOrigPrice and orderOfferRatio, and
   * getOfferPayPriceStr reads this field.
   */
  public double getOrderOfferPayPrice() {
    return orderOfferPayPrice;
  }

  public void setOrderOfferPayPrice(double orderOfferPayPrice) {
    this.orderOfferPayPrice = orderOfferPayPrice;
  }

  public String getCustomerName() {
    return customerName;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public String getCarNo() {
    return carNo;
  }

  public void setCarNo(String carNo) {
    this.carNo = carNo;
  }

  public String getPlanOfferId() {
    return planOfferId;
  }

  public void setPlanOfferId(String planOfferId) {
    this.planOfferId = planOfferId;
  }

  public String getProductLogo() {
    return productLogo;
  }

  public void setProductLogo(String productLogo) {
    this.productLogo = productLogo;
  }

  public int getOrderOfferPrintStatus() {
    return orderOfferPrintStatus;
  }

  public void setOrderOfferPrintStatus(int orderOfferPrintStatus) {
    this.orderOfferPrintStatus = orderOfferPrintStatus;
  }

  public int getOrderOfferGatherStatus() {
    return orderOfferGatherStatus;
  }

  public void setOrderOfferGatherStatus(int orderOfferGatherStatus) {
    this.orderOfferGatherStatus = orderOfferGatherStatus;
  }

  /**
   * Plain text fields, with no format checks on the car number or customer name.
   */
  private String carNo;
  // 保险公司logo
  private String productLogo;
  // 保险公司id
  private String planOfferId;
  // 订单状态文字
  private String orderOfferStatusStr;
  private int orderOfferStatus;
  private int orderOfferPayType;
  private int orderOfferNums;
  /**
   * The original price, ratio and pay price are three separate values, and no code here checks
   * that they agree with one another.
   */
  private double orderOfferOrigPrice;
  private double orderOfferRatio;
  private double orderOfferPayPrice;

  //出单状态描述
  private String orderOfferStatusDescr;

  //是否打印保单
  private int orderOfferPrintStatus;

  //是否收件
  private int orderOfferGatherStatus;

  //投保计划ID
  private String planId;

  //	投保类型
  private int insuranceType;

  //订单状态信息
  private String orderOfferStatusMsg;


  //下单时间
  private String orderOfferTime;

  //创建时间
  private String createdAt;

  //	保险报价单状态码
  private String orderOfferStatusId;

  //订单id
  private String insuranceOrderId;

  //订单UUID
  private String insuranceOrderUuid;

  //订单Number
  private String insuranceOrderNo;

  //投保计划类型
  private int planType;

  //	保险订单状态码
  private String orderStatus;
  //客户名
  private String customerName;
}
