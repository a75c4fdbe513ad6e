/*
 * Mutable holder for three string values, each stored and returned unchanged through a plain
 * getter and setter; any field never set reads back as null.
 */
package com.syvotix.cfph.library.model;

public class CommonImg {

	private String cheXian;

	private String appIcon;
	
	private String lineCustomer;

	public String getCheXian() {
		return cheXian;
	}

	public void setCheXian(String cheXian) {
		this.cheXian = cheXian;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getLineCustomer() {
		return lineCustomer;
	}

	public void setLineCustomer(String lineCustomer) {
		this.lineCustomer = lineCustomer;
	}
	
	

}
