package com.renmetia.bean;

import java.util.List;

/**
 * A city with its districts in sub.
 */
public class MyAccountAddress {

	private List<KeyValue> sub;

	public List<KeyValue> getSub() {
		return sub;
	}

}
