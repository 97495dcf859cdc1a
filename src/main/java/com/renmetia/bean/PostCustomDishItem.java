package com.renmetia.bean;

/**
 * One ingredient of a custom dish: its id and count.
 */
public class PostCustomDishItem {

	private String id, count;

	public void setId(String id) {
		this.id = id;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
