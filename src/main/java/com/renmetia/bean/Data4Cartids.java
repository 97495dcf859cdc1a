package com.renmetia.bean;

import java.util.List;

/**
 * Cart ids returned after a cart change; only shown as text.
 */
public class Data4Cartids {

	private List<String> cartids;

	@Override
	public String toString() {
		return String.valueOf(cartids);
	}

}
