package com.renmetia.bean;

import java.util.List;

/**
 * A smart-select dish posted to the cart: its name and the ingredients it is made of.
 */
public class PostCartItem4SmartSelect extends PostBaseCartItem {

	private String name;

	private List<PostCartItem4Dish> mydishes;

	public void setName(String name) {
		this.name = name;
	}

	public void setMydishes(List<PostCartItem4Dish> mydishes) {
		this.mydishes = mydishes;
	}

}
