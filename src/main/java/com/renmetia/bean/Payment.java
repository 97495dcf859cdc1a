package com.renmetia.bean;

/**
 * One payment method: payid "1" is cash on delivery, "3" the account balance.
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
