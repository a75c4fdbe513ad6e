/*
 * Holds one company's quote inside an order: several price components, plan prices and ratios, the
 * minimum and maximum discount ratios, the company logo, name and id, and the allocation ratio,
 * level ratio and amount. Every accessor just stores or returns a field, so no value here is
 * computed from another; for example, businessPrice is not a sum of the component prices.
 * OrderBean keeps a list of these in offersVoList.
 */
package com.syvotix.cfph.library.model;

public class OrderProductBean extends IEntity {
  //商业险金额
  private double businessPrice;
  public double getBusinessPrice() {
    return businessPrice;
  }

  public void setBusinessPrice(double businessPrice) {
    this.businessPrice = businessPrice;
  }

  public double getFjxPrice() {
    return fjxPrice;
  }

  public void setFjxPrice(double fjxPrice) {
    this.fjxPrice = fjxPrice;
  }

  public double getJbxPrice() {
    return jbxPrice;
  }

  public void setJbxPrice(double jbxPrice) {
    this.jbxPrice = jbxPrice;
  }

  public double getJqxCcsPrice() {
    return jqxCcsPrice;
  }

  public void setJqxCcsPrice(double jqxCcsPrice) {
    this.jqxCcsPrice = jqxCcsPrice;
  }

  /**
   * Plan-level prices and the ratio are stored as given; planUkbSavePrice is not computed from the
   * other prices here.
   */
  public double getPlanInsuranceCompanyPrice() {
    return planInsuranceCompanyPrice;
  }

  public void setPlanInsuranceCompanyPrice(double planInsuranceCompanyPrice) {
    this.planInsuranceCompanyPrice = planInsuranceCompanyPrice;
  }

  public double getPlanUkbPrice() {
    return planUkbPrice;
  }

  public void setPlanUkbPrice(double planUkbPrice) {
    this.planUkbPrice = planUkbPrice;
  }

  public double getPlanUkbSavePrice() {
    return planUkbSavePrice;
  }

  public void setPlanUkbSavePrice(double planUkbSavePrice) {
    this.planUkbSavePrice = planUkbSavePrice;
  }

  public double getPlanUkbRatio() {
    return planUkbRatio;
  }

  public void setPlanUkbRatio(double planUkbRatio) {
    this.planUkbRatio = planUkbRatio;
  }

  public double getProductMaxRatio() {
    return productMaxRatio;
  }

  public void setProductMaxRatio(double productMaxRatio) {
    this.productMaxRatio = productMaxRatio;
  }

  /**
   * productMinRatio and productMaxRatio are set independently. Nothing here keeps min at or below
   * max or checks planUkbRatio against this range.
   */
  public double getProductMinRatio() {
    return productMinRatio;
  }

  public void setProductMinRatio(double productMinRatio) {
    this.productMinRatio = productMinRatio;
  }

  public String getProductLogo() {
    return productLogo;
  }

  public void setProductLogo(String productLogo) {
    this.productLogo = productLogo;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  /**
   * Company id with the same field name as OrderBean's planOfferId; no code here ties the two
   * values together.
   */
  public String getPlanOfferId() {
    return planOfferId;
  }

  public void setPlanOfferId(String planOfferId) {
    this.planOfferId = planOfferId;
  }

  private double jqxCcsPrice;
  private double fjxPrice;
  private double jbxPrice;
  private double planInsuranceCompanyPrice;
  private double planUkbPrice;
  private double planUkbSavePrice;
  private double planUkbRatio;
  /**
   *最大折扣率
   */
  private double productMaxRatio;
  /**
   *最小折扣率
   */
  private double productMinRatio;
  /**
   *保险公司logo
   */
  private String productLogo;
  /**
   *保险公司名字
   */
  private String productName;
  /**
   *保险公司id
   */
  private String planOfferId;

  /**
   * allotBonusRatio, levelRatio and planUserAllot are independent fields, and planUserAllot is not
   * derived from the two ratios here.
   */
  public double getAllotBonusRatio() {
    return allotBonusRatio;
  }

  public void setAllotBonusRatio(double allotBonusRatio) {
    this.allotBonusRatio = allotBonusRatio;
  }

  public double getLevelRatio() {
    return levelRatio;
  }

  public void setLevelRatio(double levelRatio) {
    this.levelRatio = levelRatio;
  }

  public double getPlanUserAllot() {
    return planUserAllot;
  }

  public void setPlanUserAllot(double planUserAllot) {
    this.planUserAllot = planUserAllot;
  }

  //比率
  private double allotBonusRatio;
  //等级比率
  private double levelRatio;
  //金额
  private double planUserAllot;



}
