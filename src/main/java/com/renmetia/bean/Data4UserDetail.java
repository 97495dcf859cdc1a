package com.renmetia.bean;

/**
 * Wrapper that holds one UserDetail.
 */
public class Data4UserDetail {

	private UserDetail userDetail;

	public UserDetail getUserDetail() {
		return userDetail;
	}

}
