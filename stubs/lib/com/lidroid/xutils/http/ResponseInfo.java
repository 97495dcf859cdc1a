package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' ResponseInfo (library not served by any registry): the response body.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
