package com.renmetia.bean;

/**
 * One advertisement: its image url and name.
 */
public class ADEntry {

	private String adurl, adname;

	public String getAdurl() {
		return adurl;
	}

	public String getAdname() {
		return adname;
	}

}
