package com.renmetia.bean;

/**
 * One ingredient of a dish: type "1" main, "2" auxiliary, with its name and weight.
 */
public class Ingredient {

	private String type, name, weight;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getWeight() {
		return weight;
	}

}
