package com.renmetia.bean;

import java.util.List;

/**
 * Body of the custom dish POST: dishId, dishName and its ingredients in spiceFood.
 */
public class CustomDish {

	private String dishId, dishName;

	private List<PostCustomDishItem> spiceFood;

	public void setDishId(String dishId) {
		this.dishId = dishId;
	}

	public void setDishName(String dishName) {
		this.dishName = dishName;
	}

	public void setSpiceFood(List<PostCustomDishItem> spiceFood) {
		this.spiceFood = spiceFood;
	}

}
