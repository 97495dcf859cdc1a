package com.renmetia.bean;

import java.util.List;

/**
 * One line of an order, as the cart showed it: its name, count and pictures.
 */
public class BaseOrderItem {

	private String name, count;

	private List<String> thumbs;

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

	public List<String> getThumbs() {
		return thumbs;
	}

}
