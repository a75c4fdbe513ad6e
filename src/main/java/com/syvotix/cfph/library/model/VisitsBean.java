/*
 * Records one visit or check-in: its id, type and type id, time, progress and progress id, memo,
 * user name, address and coordinates, all as strings. getVisitTime is the only getter that does
 * not simply return its field: it returns the inherited subString of visitTime with 16, while
 * setVisitTime stores the full value as given.
 */
package com.syvotix.cfph.library.model;

public class VisitsBean extends IEntity {

  //拜访ID
  private String visitId;

  //	签到类型ID
  private String visitTypeId;

  //	签到类型
  private String visitType;

  //	签到、拜访时间
  private String visitTime;

  /**
   * Progress text; visitProgressId holds its id and is set separately, so the two can disagree.
   */
  private String visitProgress;

  //	拜访进度ID
  private String visitProgressId;

  //		复盘备注 或 签到备注
  private String visitMemo;


  public String getVisitId() {
    return visitId;
  }

  public void setVisitId(String visitId) {
    this.visitId = visitId;
  }

  public String getVisitTypeId() {
    return visitTypeId;
  }

  public void setVisitTypeId(String visitTypeId) {
    this.visitTypeId = visitTypeId;
  }

  public String getVisitType() {
    return visitType;
  }

  public void setVisitType(String visitType) {
    this.visitType = visitType;
  }

  /**
   * Callers get the inherited subString result with 16, not the stored text, so a value read here
   * and set back may differ from the one originally set.
   */
  public String getVisitTime() {
    return subString(visitTime, 16);
  }



  public String getVisitProgress() {
    return visitProgress;
  }

  public void setVisitProgress(String visitProgress) {
    this.visitProgress = visitProgress;
  }

  public String getVisitProgressId() {
    return visitProgressId;
  }

  public void setVisitProgressId(String visitProgressId) {
    this.visitProgressId = visitProgressId;
  }

  public String getVisitMemo() {
    return visitMemo;
  }

  public void setVisitMemo(String visitMemo) {
    this.visitMemo = visitMemo;
  }

  public void setVisitTime(String visitTime) {
    this.visitTime = visitTime;
  }

  //用户名
  private String userName;

  private String visitAddr;

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getVisitAddr() {
    return visitAddr;
  }

  public void setVisitAddr(String visitAddr) {
    this.visitAddr = visitAddr;
  }

  /**
   * Longitude and latitude are kept as strings and are not parsed or range-checked here.
   */
  public String getVisitLon() {
    return visitLon;
  }

  public void setVisitLon(String visitLon) {
    this.visitLon = visitLon;
  }

  public String getVisitLat() {
    return visitLat;
  }

  public void setVisitLat(String visitLat) {
    this.visitLat = visitLat;
  }

  //经度
  private String visitLon;
  //纬度
  private String visitLat;


}
