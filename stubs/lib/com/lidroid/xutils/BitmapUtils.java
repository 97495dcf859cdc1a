package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for xUtils' BitmapUtils (library not served by any registry): loads the image at url
 * into the view through Universal-Image-Loader. The constructor may run before the Activity is
 * attached, so the context is only used later.
 */
public class BitmapUtils {

	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(ImageView view, String url) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		loader.displayImage(url, view);
	}
}
