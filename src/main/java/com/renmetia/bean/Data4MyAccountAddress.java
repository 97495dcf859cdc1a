/*
 * Wrapper holding a single MyAccountAddress, returned as stored, or null.
 */
package com.renmetia.bean;

public class Data4MyAccountAddress {
	private MyAccountAddress address;

	public MyAccountAddress getAddress() {
		return address;
	}

	public void setAddress(MyAccountAddress address) {
		this.address = address;
	}
	
	
}
