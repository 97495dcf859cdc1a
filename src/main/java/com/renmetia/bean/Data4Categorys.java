/*
 * Wrapper for a list of CategoryEntry nodes; the getter returns the stored list itself, null until
 * set.
 */
package com.renmetia.bean;

import java.util.List;

public class Data4Categorys {
	private List<CategoryEntry> categorys;

	public List<CategoryEntry> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<CategoryEntry> categorys) {
		this.categorys = categorys;
	}

}
