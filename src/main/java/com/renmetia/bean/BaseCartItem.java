package com.renmetia.bean;

import java.util.List;

/**
 * One row of the cart, the favourites or a custom dish. foodType "1" is a dish, "2" a spice food,
 * "3" a smart-select dish whose ingredients are listed by name. select is client-side only.
 */
public class BaseCartItem {

	private String cartid, foodType, name, price, measure, unit, count, id, sn, dishId;

	private List<String> thumbs;

	private List<String> ingredients;

	private boolean select;

	public String getCartid() {
		return cartid;
	}

	public String getFoodType() {
		return foodType;
	}

	public List<String> getThumbs() {
		return thumbs;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getMeasure() {
		return measure;
	}

	public String getUnit() {
		return unit;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<String> getIngredients() {
		return ingredients;
	}

	public String getId() {
		return id;
	}

	public String getSn() {
		return sn;
	}

	public String getDishId() {
		return dishId;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
