package com.renmetia.bean;

/**
 * Response envelope {"data": ...}; callers only read the wrapped object.
 */
public class Data<T> {

	private T data;

	public T getData() {
		return data;
	}

}
