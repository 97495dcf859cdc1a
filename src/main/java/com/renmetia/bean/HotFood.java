package com.renmetia.bean;

import java.util.List;

/**
 * Wrapper that holds the hot dish entries.
 */
public class HotFood {

	private List<DishEntry> dishes;

	public List<DishEntry> getDishEntryList() {
		return dishes;
	}

}
