/*
 * Wraps the category array for spices and food together with two strings, lastSpcFdModifyTime and
 * noModifySinceLast, both kept as text. Nothing here compares or interprets them, and the
 * categorys array stays null until set.
 */
package com.renmetia.bean;

public class Data4AllSpiceFood {
	private String lastSpcFdModifyTime,noModifySinceLast;

	private CategoryEntry[] categorys;

	public String getLastSpcFdModifyTime() {
		return lastSpcFdModifyTime;
	}

	public void setLastSpcFdModifyTime(String lastSpcFdModifyTime) {
		this.lastSpcFdModifyTime = lastSpcFdModifyTime;
	}

	public CategoryEntry[] getCategorys() {
		return categorys;
	}

	public void setCategorys(CategoryEntry[] categorys) {
		this.categorys = categorys;
	}

	public String getNoModifySinceLast() {
		return noModifySinceLast;
	}

	public void setNoModifySinceLast(String noModifySinceLast) {
		this.noModifySinceLast = noModifySinceLast;
	}
	
}
