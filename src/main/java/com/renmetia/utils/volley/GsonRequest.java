/*
 * A Volley request that decodes the whole response body with Gson into the type captured by the
 * TypeToken and hands it to the listener on delivery. Parsing happens in parseNetworkResponse, so
 * any failure there, whether in charset decoding or JSON syntax, becomes a ParseError routed to
 * the error listener instead.
 */
package com.renmetia.utils.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 把响应体整体用 Gson 解析为 TypeToken 给出的类型；headers 不发送（调用处都给 null）
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * Each request creates its own Gson instance.
	 */
	private final Gson gson = new Gson();
	private final TypeToken<T> typeToken;
	private final Response.Listener<T> listener;

	public GsonRequest(int method, String url, TypeToken<T> typeToken, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.typeToken = typeToken;
		this.listener = listener;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			T result = gson.fromJson(json, typeToken.getType());
			// The cache entry is built from the response headers, so Volley's cache follows them.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this on the main thread, so listeners may touch views directly.
		listener.onResponse(response);
	}
}
