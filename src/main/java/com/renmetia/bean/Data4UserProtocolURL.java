/*
 * Wrapper holding the user protocol address as a single string, null until set.
 */
package com.renmetia.bean;

public class Data4UserProtocolURL {
	
	private String userProtocolURL;
	
	public String getUserProtocolURL() {
		return userProtocolURL;
	}

	public void setUserProtocolURL(String userProtocolURL) {
		this.userProtocolURL = userProtocolURL;
	}
	
}
