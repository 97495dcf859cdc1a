package com.renmetia.bean;

/**
 * A dish or spice food posted to the cart; cartid is left out for new items.
 */
public class PostCartItem4Dish extends PostBaseCartItem {

	private String cartid, id, count;

	public void setCartid(String cartid) {
		this.cartid = cartid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
