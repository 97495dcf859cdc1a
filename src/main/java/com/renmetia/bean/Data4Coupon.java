/*
 * Groups a bonus array with the order amount and the user money, both kept as strings. Nothing is
 * computed here; callers get the stored values, or null.
 */
package com.renmetia.bean;

public class Data4Coupon {
	
	private bonus[] bonusList;
	private String orderAmount;
	private String userMoney;
	public String getUserMoney() {
		return userMoney;
	}
	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}
	public String getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	public bonus[] getBonusList() {
		return bonusList;
	}
	public void setBonusList(bonus[] bonusList) {
		this.bonusList = bonusList;
	}
	

}
