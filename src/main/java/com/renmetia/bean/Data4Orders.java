/*
 * Describes one order: its number and amount as strings, the ordered BaseOrderItem array and a pay
 * status string. Every value is returned as stored, with no conversion.
 */
package com.renmetia.bean;

public class Data4Orders {
	private String ordersn,orderAmount;
	public String getOrdersn() {
		return ordersn;
	}

	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	private BaseOrderItem[] dishes;

	public BaseOrderItem[] getDishes() {
		return dishes;
	}

	public void setDishes(BaseOrderItem[] dishes) {
		this.dishes = dishes;
	}

	/** "2" paid; otherwise still to be paid. */
	private String paystatus;

	/**
	 * Returns the raw string; by the rule above, a null status reads as unpaid, like any value
	 * other than "2".
	 */
	public String getPaystatus() {
		return paystatus;
	}
	
}
