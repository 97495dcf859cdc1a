package com.renmetia.bean;

/**
 * Product description of a spice food: its name and its attributes (brand, origin, weight...).
 */
public class DishDesc {

	private String name;

	private Attribute[] attrs;

	public String getName() {
		return name;
	}

	public Attribute[] getAttrs() {
		return attrs;
	}

}
