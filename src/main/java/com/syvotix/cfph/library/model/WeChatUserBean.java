/*
 * Holds a user's id, sex code, avatar, province, city and nickname with plain accessors, plus two
 * derived getters. getLiveArea joins province and city like the one in LoginUserBean but uses no
 * default area. getSexStr maps code 2 to the female label and every other value to the male label.
 */
package com.syvotix.cfph.library.model;

import com.syvotix.cfph.library.util.StringUtil;

public class WeChatUserBean extends IEntity {
	/**
	 * 省
	 */
	private String Province;
	public String getLiveArea() {
		String liveArea = getProvince();
		// An empty province is returned unchanged instead of being replaced by a default, and the
		// city is then ignored.
		if (!StringUtil.isEmpty(liveArea)) {
			if (!StringUtil.isEmpty(getCity()) && !(liveArea.indexOf(getCity()) >= 0)) {
				liveArea += " " + getCity();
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

	public String getSexStr() {
		return Sex == 2 ? "女" : "男";
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public String getHeaderImg() {
		return HeaderImg;
	}

	public void setHeaderImg(String headerImg) {
		HeaderImg = headerImg;
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	/**
	 * 市
	 */
	private String City;

	/**
	 * 用户ID
	 */
	private String UserId;
	//用户性别
	private int Sex;
	//用户头像
	private String HeaderImg;
	//昵称
	private String NickName;

}
