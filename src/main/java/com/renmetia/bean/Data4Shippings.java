/*
 * Groups the shipping options with an amount string and the id of the selected option.
 * selectedshippingid is a plain string, and nothing here checks that it matches any Shipping in
 * the array.
 */
package com.renmetia.bean;

public class Data4Shippings {
	
	private String amount;
	private String selectedshippingid;
	private Shipping[] shippings;
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getSelectedshippingid() {
		return selectedshippingid;
	}
	public void setSelectedshippingid(String selectedshippingid) {
		this.selectedshippingid = selectedshippingid;
	}
	public Shipping[] getShippings() {
		return shippings;
	}
	public void setShippings(Shipping[] shippings) {
		this.shippings = shippings;
	}
	
	
	
}
