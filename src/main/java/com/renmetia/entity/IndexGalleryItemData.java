package com.renmetia.entity;

import com.renmetia.bean.DishEntry;

/**
 * One tile of the home promotion gallery: the dish it opens, its image url and price.
 */
public class IndexGalleryItemData {

	private String id, imageUrl, price;

	private DishEntry mEntry;

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setmEntry(DishEntry mEntry) {
		this.mEntry = mEntry;
	}

}
