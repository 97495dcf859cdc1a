package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils' HttpRequest (library not served by any registry): only the method names.
 */
public class HttpRequest {

	public enum HttpMethod {
		GET
	}
}
