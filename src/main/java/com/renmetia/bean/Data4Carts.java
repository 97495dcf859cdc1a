/*
 * Wrapper holding the list of BaseCartItem entries in carts; null until set.
 */
package com.renmetia.bean;

import java.util.List;

public class Data4Carts {

	private List<BaseCartItem> carts;

	public List<BaseCartItem> getCarts() {
		return carts;
	}

	public void setCarts(List<BaseCartItem> carts) {
		this.carts = carts;
	}

}
