package com.renmetia.bean;

/**
 * Error body; errorDesc is the text shown to the user (callers test for "errorCode" in the raw text).
 */
public class Data4Error {

	private String errorDesc;

	public String getErrorDesc() {
		return errorDesc;
	}

}
