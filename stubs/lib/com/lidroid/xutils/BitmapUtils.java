package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for xUtils' BitmapUtils (library not served by any registry): loads the image at url
 * into the view through Universal-Image-Loader, which BaseApplication sets up.
 */
public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	public void display(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view);
	}
}
