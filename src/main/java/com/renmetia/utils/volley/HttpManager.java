/*
 * Holds one Volley request queue and one image loader for the whole app, both built from the
 * application context. getInstance returns null until init has run. Calling init again stops the
 * old queue and replaces the instance. Images loaded through the loader are kept in a memory cache
 * keyed by URL.
 */
package com.renmetia.utils.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley 请求队列与图片加载器（单例）
 */
public class HttpManager {

	private static HttpManager instance;

	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	private HttpManager(Context appContext) {
		requestQueue = Volley.newRequestQueue(appContext);
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			// The limit counts bytes, because sizeOf returns each bitmap's byte size. For example,
			// a 100×100 ARGB_8888 bitmap has 400 row bytes × 100 rows = 40,000 bytes, so about 104
			// such images fit before the least recently used ones are evicted.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/** BaseApplication.onCreate 调用，队列用应用的 Context 创建 */
	public static synchronized void init(Context context) {
		if (instance != null) {
			instance.requestQueue.stop();
		}
		instance = new HttpManager(context.getApplicationContext());
	}

	public static synchronized HttpManager getInstance() {
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
