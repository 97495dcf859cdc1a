/*
 * Describes one category node: name, id, level and type strings, a leaf flag, a caturl string, an
 * optional list of child categories and an array of DishEntry spices. It extends BaseEntry without
 * overriding parse, so values arrive only through the setters. Children form a tree through
 * subcategorys, and nothing here links a child back to its parent.
 */
package com.renmetia.bean;

import java.util.Arrays;
import java.util.List;

public class CategoryEntry extends BaseEntry {

	private String categoryname, categoryid, categorylevel, type;

	/**
	 * False until setIsleaf runs.
	 */
	private boolean isleaf;

	private List<CategoryEntry> subcategorys;

	private DishEntry[] spices;

	private String caturl;

	public String getCaturl() {
		return caturl;
	}

	public void setCaturl(String caturl) {
		this.caturl = caturl;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategorylevel() {
		return categorylevel;
	}

	public void setCategorylevel(String categorylevel) {
		this.categorylevel = categorylevel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isIsleaf() {
		return isleaf;
	}

	public void setIsleaf(boolean isleaf) {
		this.isleaf = isleaf;
	}

	public List<CategoryEntry> getSubcategorys() {
		return subcategorys;
	}

	public void setSubcategorys(List<CategoryEntry> subcategorys) {
		this.subcategorys = subcategorys;
	}

	public DishEntry[] getSpices() {
		return spices;
	}

	public void setSpices(DishEntry[] spices) {
		this.spices = spices;
	}

	/**
	 * Leaves out subcategorys; a null spices array prints as null, and each spice prints through
	 * DishEntry's own toString.
	 */
	@Override
	public String toString() {
		return "CategoryEntry [categoryname=" + categoryname + ", categoryid="
				+ categoryid + ", categorylevel=" + categorylevel + ", type="
				+ type + ", isleaf=" + isleaf + ", caturl=" + caturl
				+ ", spices=" + Arrays.toString(spices) + "]";
	}

}
