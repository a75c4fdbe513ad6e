/*
 * Mutable record of one product's display data, extending IEntity; each field is stored and
 * returned unchanged through its getter and setter, with no validation, parsing or conversion.
 */
package com.syvotix.cfph.library.model;

public class ProductBean extends IEntity {

	/**
	 * Primitive int, so it reads as 0 until set rather than null.
	 */
	private int attrStatus;
	
	private String clickAddr;
	
	/**
	 * Also an int defaulting to 0; nothing here restricts which values are accepted.
	 */
	private int insuranceType;
	
	/**
	 * Prices are kept as text, so any numeric comparison or formatting must parse them outside
	 * this class.
	 */
	private String minPrice;
	
	private String productAttrId;
	
	private String productImg;

	private String productIntro;

	private String productSellNums;

	private String productTitle;

	/**
	 * Held as a String; if compared as text, "10" sorts before "9".
	 */
	private String seqNo;
	
	private String productMaxRatio;
	
	/**
	 * Stored separately from minPrice; nothing here keeps the two consistent.
	 */
	private String showPrice;

	public String getShowPrice() {
		return showPrice;
	}

	public void setShowPrice(String showPrice) {
		this.showPrice = showPrice;
	}

	public int getAttrStatus() {
		return attrStatus;
	}

	public void setAttrStatus(int attrStatus) {
		this.attrStatus = attrStatus;
	}

	public String getClickAddr() {
		return clickAddr;
	}

	public void setClickAddr(String clickAddr) {
		this.clickAddr = clickAddr;
	}

	public int getInsuranceType() {
		return insuranceType;
	}

	public void setInsuranceType(int insuranceType) {
		this.insuranceType = insuranceType;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getProductAttrId() {
		return productAttrId;
	}

	public void setProductAttrId(String productAttrId) {
		this.productAttrId = productAttrId;
	}

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public String getProductIntro() {
		return productIntro;
	}

	public void setProductIntro(String productIntro) {
		this.productIntro = productIntro;
	}

	public String getProductSellNums() {
		return productSellNums;
	}

	public void setProductSellNums(String productSellNums) {
		this.productSellNums = productSellNums;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public String getProductMaxRatio() {
		return productMaxRatio;
	}

	public void setProductMaxRatio(String productMaxRatio) {
		this.productMaxRatio = productMaxRatio;
	}

	
}
