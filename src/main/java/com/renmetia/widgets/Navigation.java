package com.renmetia.widgets;

import java.io.Serializable;
import java.util.List;

import com.renmetia.bean.DishEntry;

/** One titled section of the smart-select screen: its title and the dishes under it. */
public class Navigation implements Serializable {

	private String title;
	private List<DishEntry> childElem;

	public Navigation(String title, List<DishEntry> childElem) {
		this.title = title;
		this.childElem = childElem;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<DishEntry> getChildElem() {
		return childElem;
	}

	@Override
	public String toString() {
		return title + " " + childElem;
	}
}
