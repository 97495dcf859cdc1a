/*
 * Wrapper that carries one DishDetails object, null until set.
 */
package com.renmetia.bean;

public class Data4DishDetails {
	public DishDetails getDish() {
		return dish;
	}

	public void setDish(DishDetails dish) {
		this.dish = dish;
	}

	private DishDetails dish;

}
