package com.renmetia.bean;

import java.util.List;

/**
 * Wrapper that holds one page of dish entries.
 */
public class Data4DishesList {

	private List<DishEntry> dishes;

	public List<DishEntry> getDishEntryList() {
		return dishes;
	}

}
