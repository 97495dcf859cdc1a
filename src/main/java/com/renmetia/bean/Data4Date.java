/*
 * Wrapper holding an array of deliverDate entries in deliveryTimeList, null until set.
 */
package com.renmetia.bean;

public class Data4Date {
	
	private deliverDate[] deliveryTimeList;

	public deliverDate[] getDeliveryTimeList() {
		return deliveryTimeList;
	}

	public void setDeliveryTimeList(deliverDate[] deliveryTimeList) {
		this.deliveryTimeList = deliveryTimeList;
	}

}
