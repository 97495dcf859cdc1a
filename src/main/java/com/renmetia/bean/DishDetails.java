/*
 * Carries a dish's pictures, ingredients and cooking steps, as well as a spice food's prices,
 * measures, sales and product description. Only getters are declared, so values arrive through
 * reflection-based parsing that matches the field names.
 */
package com.renmetia.bean;

import java.util.List;

/**
 * Details of a dish or spice food. The price keys are lower case here (shopprice, promoteprice,
 * marketprice); promoteprice and marketprice may be null, rate is a number in a String.
 */
public class DishDetails {

	private String[] thumbs;

	private String name, dishPeople, price;

	private Baseinfo baseinfo;

	private List<Ingredient> ingredients;

	private List<Cookway> cookway;

	/**
	 * measure, unit and shopprice go together as the selling quantity and price; the market fields
	 * form a parallel set of three.
	 */
	private String measure, unit, shopprice, promoteprice, marketmeasure, marketunit, marketprice;

	private String note, sn, salecount, brandname, rate;

	private DishDesc dishdesc;

	private String special, fitfor;

	public String[] getThumbs() {
		return thumbs;
	}

	public String getName() {
		return name;
	}

	public String getDishPeople() {
		return dishPeople;
	}

	public String getPrice() {
		return price;
	}

	public Baseinfo getBaseinfo() {
		return baseinfo;
	}

	public List<Ingredient> getIngredients() {
		return ingredients;
	}

	public List<Cookway> getCookway() {
		return cookway;
	}

	public String getMeasure() {
		return measure;
	}

	public String getUnit() {
		return unit;
	}

	public String getShopprice() {
		return shopprice;
	}

	public String getPromoteprice() {
		return promoteprice;
	}

	public String getMarketmeasure() {
		return marketmeasure;
	}

	public String getMarketunit() {
		return marketunit;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public String getNote() {
		return note;
	}

	public String getSn() {
		return sn;
	}

	public String getSalecount() {
		return salecount;
	}

	public String getBrandname() {
		return brandname;
	}

	/**
	 * Kept as text, so a caller must parse it, for example Float.parseFloat("4.5") gives 4.5, and
	 * must handle null or text that is not a number.
	 */
	public String getRate() {
		return rate;
	}

	public DishDesc getDishdesc() {
		return dishdesc;
	}

	public String getSpecial() {
		return special;
	}

	public String getFitfor() {
		return fitfor;
	}

}
