package com.renmetia.bean;

/**
 * One shipping method, shown by its name.
 */
public class Shipping {

	private String shippingname;

	public String getShippingname() {
		return shippingname;
	}

}
