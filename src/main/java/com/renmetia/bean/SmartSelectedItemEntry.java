package com.renmetia.bean;

/**
 * An ingredient picked on the smart-select screen. Two entries are equal when their ids are.
 */
public class SmartSelectedItemEntry {

	private String id, name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SmartSelectedItemEntry && id != null && id.equals(((SmartSelectedItemEntry) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
