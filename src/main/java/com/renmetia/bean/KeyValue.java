package com.renmetia.bean;

/**
 * An id with its display name.
 */
public class KeyValue {

	private String id, name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
