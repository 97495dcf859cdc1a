/*
 * Account profile of the logged-in user. userName and mobileNumber are read-only. The nickname,
 * email, sex and default delivery point have setters, so these fields can be changed on the same
 * object.
 */
package com.renmetia.bean;

/**
 * The logged-in user's account: names, mobile, email, sex "0".."2", the default delivery point
 * and the default address.
 */
public class UserDetail {

	private String userName, nickName, mobileNumber, email, sex, defaultDeliveryPointId;

	/**
	 * Has no setter; it is changed through the returned Address's own setters.
	 */
	private Address defaultAddress;

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDefaultDeliveryPointId() {
		return defaultDeliveryPointId;
	}

	public void setDefaultDeliveryPointId(String defaultDeliveryPointId) {
		this.defaultDeliveryPointId = defaultDeliveryPointId;
	}

	public Address getDefaultAddress() {
		return defaultAddress;
	}

	@Override
	public String toString() {
		// The address object is left out, so the text shows only the flat string fields.
		return "UserDetail [userName=" + userName + ", nickName=" + nickName
				+ ", mobileNumber=" + mobileNumber + ", email=" + email
				+ ", sex=" + sex + ", defaultDeliveryPointId="
				+ defaultDeliveryPointId + "]";
	}

}
