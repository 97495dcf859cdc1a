/*
 * Plain holder for one delivery slot: its date, weekday and time are all strings with getters and
 * setters, and nothing is parsed or checked.
 */
package com.renmetia.bean;

/**
 * One delivery day: its date, week day and time.
 */
public class deliverDate {

	private String deliveryDate, deliveryWeekDay, deliveryTime;

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getDeliveryWeekDay() {
		return deliveryWeekDay;
	}

	public void setDeliveryWeekDay(String deliveryWeekDay) {
		this.deliveryWeekDay = deliveryWeekDay;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

}
