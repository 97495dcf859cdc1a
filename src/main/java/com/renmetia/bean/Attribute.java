package com.renmetia.bean;

/**
 * One product attribute, e.g. name "产品品牌" with its value.
 */
public class Attribute {

	private String name, value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
