package com.renmetia.bean;

/**
 * One payment method: payid "1" is online payment, "3" the account balance; any other is paid on delivery.
 */
public class Payment {

	private String payid, payname;

	public String getPayid() {
		return payid;
	}

	public String getPayname() {
		return payname;
	}

}
