package com.renmetia.bean;

import java.util.List;

/**
 * Ids of the picked ingredients, sent as {"id":[...]}.
 */
public class Data4Ids {

	private List<String> id;

	public void setId(List<String> id) {
		this.id = id;
	}

}
