package com.renmetia.bean;

import java.util.List;

/**
 * Body of the cart POST: {"cart":[...]}.
 */
public class PostCartEntry {

	private List<PostBaseCartItem> cart;

	public void setCart(List<PostBaseCartItem> cart) {
		this.cart = cart;
	}

}
