package com.renmetia.bean;

/**
 * Login result: the user.
 */
public class Data4User {

	private User user;

	public User getUser() {
		return user;
	}

}
