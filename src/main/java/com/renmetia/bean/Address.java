package com.renmetia.bean;

/**
 * An address: a delivery point (addressid, address) or a user's default address (consignee,
 * mobile, address, districtId). select is client-side only.
 */
public class Address {

	private String addressid, address, addressname, mobile, consignee, districtId;

	private boolean select;

	public String getAddressid() {
		return addressid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressname() {
		return addressname;
	}

	public void setAddressname(String addressname) {
		this.addressname = addressname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
