package com.renmetia.bean;

import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * One dish or spice food in a list. type "1" is a dish, "2" a spice food. selece is the quantity
 * picked on the smart-select screens and starts at 1. Two entries are equal when their ids are.
 */
public class DishEntry extends BaseEntry {

	private String id, name, thumb, price, promotePrice, measure, unit, count, type, rate, brief, adimg;

	private int selece = 1;

	/**
	 * Reads one entry from the same keys Gson uses for the other dish lists.
	 */
	public static DishEntry parseEntry(JSONObject data) {
		return new Gson().fromJson(data.toString(), DishEntry.class);
	}

	public void convertFromTimeDish(TimeDishEntry entry) {
		id = entry.getId();
		type = entry.getType();
		name = entry.getName();
		thumb = entry.getThumb();
		price = entry.getPrice();
		promotePrice = entry.getPromotePrice();
		measure = entry.getMeasure();
		unit = entry.getUnit();
	}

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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPromotePrice() {
		return promotePrice;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getType() {
		return type;
	}

	public String getRate() {
		return rate;
	}

	public String getBrief() {
		return brief;
	}

	public String getAdimg() {
		return adimg;
	}

	public int getSelece() {
		return selece;
	}

	public void setSelece(int selece) {
		this.selece = selece;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DishEntry && id != null && id.equals(((DishEntry) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
