/*
 * Wrapper holding an array of Data4Orders, null until the setter runs.
 */
package com.renmetia.bean;

public class Data4MyOrder {

	private Data4Orders[] orders;
	

	public Data4Orders[] getOrders() {
		return orders;
	}

	public void setOrders(Data4Orders[] orders) {
		this.orders = orders;
	};
}
