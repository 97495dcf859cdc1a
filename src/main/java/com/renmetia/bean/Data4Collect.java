/*
 * Wrapper holding a list of BaseCartItem entries under collect; null until the setter runs.
 */
package com.renmetia.bean;

import java.util.List;

public class Data4Collect {

	private List<BaseCartItem> collect;

	public List<BaseCartItem> getCollect() {
		return collect;
	}

	public void setCollect(List<BaseCartItem> collect) {
		this.collect = collect;
	}

}
