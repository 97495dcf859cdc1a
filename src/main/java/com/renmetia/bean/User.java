package com.renmetia.bean;

/**
 * The logged-in user; an empty token means not logged in.
 */
public class User {

	private String token, username, userid, phonenumber;

	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}

	public String getUserid() {
		return userid;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

}
