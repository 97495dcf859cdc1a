package com.renmetia.bean;

import java.util.List;

/**
 * Wrapper that holds the payment methods.
 */
public class Data4Payments {

	private List<Payment> payments;

	public List<Payment> getPayments() {
		return payments;
	}

}
