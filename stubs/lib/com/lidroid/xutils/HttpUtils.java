package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils' HttpUtils (library not served by any registry): sends the request with
 * HttpURLConnection on a worker thread and reports the UTF-8 body through the callback on the
 * main looper. params: request parameters, unsupported (callers pass null).
 */
public class HttpUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, so a caller cannot cancel a request once it is sent; xUtils' send returns
	 * an HttpHandler that can cancel it.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, Object params,
			final RequestCallBack<String> callBack) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					final int code = conn.getResponseCode();
					if (code / 100 != 2) {
						conn.disconnect();
						fail(new HttpException(code + " " + conn.getResponseMessage(), null));
						return;
					}
					final long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						final long current = out.size();
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(total, current, false);
							}
						});
					}
					in.close();
					conn.disconnect();
					final String body = out.toString("UTF-8");
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (IOException e) {
					fail(new HttpException(e.getMessage(), e));
				}
			}

			private void fail(final HttpException error) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, error.getMessage());
					}
				});
			}
		}.start();
	}
}
