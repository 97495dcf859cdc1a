package com.renmetia.bean;

/**
 * One usable coupon: its id, the amount it takes off and the order amount it needs.
 */
public class bonus {

	private String bonusId, bonusAmount, minOrderAmount;

	public String getBonusId() {
		return bonusId;
	}

	public String getBonusAmount() {
		return bonusAmount;
	}

	public String getMinOrderAmount() {
		return minOrderAmount;
	}

}
