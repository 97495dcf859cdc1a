package com.renmetia.bean;

import java.util.List;

/**
 * A custom dish as the server returns it: its name and its ingredients.
 */
public class Data4SmartSelectResultItem {

	private String dishName;

	private List<BaseCartItem> spiceFood;

	public String getDishName() {
		return dishName;
	}

	public List<BaseCartItem> getSpiceFood() {
		return spiceFood;
	}

}
