package com.renmetia.bean;

import java.util.List;

/**
 * Delivery points plus the shipping id to order with.
 */
public class Data4Addresses {

	private List<Address> addresses;

	private String shippingid;

	public List<Address> getAddresses() {
		return addresses;
	}

	public String getShippingid() {
		return shippingid;
	}

}
