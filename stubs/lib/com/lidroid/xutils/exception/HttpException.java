package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' HttpException (library not served by any registry): a failed request.
 */
public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
