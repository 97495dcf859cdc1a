package com.renmetia.bean;

/**
 * Base of the items posted to the cart. flag "0" adds, "1" sets the quantity, "2" deletes.
 */
public abstract class PostBaseCartItem {

	private String flag;

	public void setFlag(String flag) {
		this.flag = flag;
	}

}
