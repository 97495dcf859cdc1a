/*
 * Binds a fixed list of ImageViews to ViewPager pages and reuses each view rather than creating
 * one. The page's image is loaded by URL each time the page is instantiated. views and urls are
 * read by the same index, so urls needs at least as many entries as views.
 */
package com.renmetia.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Image carousel: page i shows views.get(i) with urls.get(i) loaded into it; a tap on a page sends
 * Message{what, arg1 = position} to the handler given by setHandler.
 */
public class BasePagerAdapter extends PagerAdapter {

	private List<ImageView> views;
	private List<String> urls;
	private Handler handler;
	private int flag;

	public BasePagerAdapter(List<ImageView> views, List<String> urls) {
		this.views = views;
		this.urls = urls;
	}

	public void setHandler(Handler handler, int flag) {
		this.handler = handler;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView view = views.get(position);
		// The same ImageView object always backs its page, so it is added only when not already
		// attached; adding a view that already has a parent throws IllegalStateException.
		if (view.getParent() == null) {
			container.addView(view);
		}
		ImageLoader.getInstance().displayImage(urls.get(position), view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before setHandler is called are ignored.
				if (handler != null) {
					Message msg = new Message();
					msg.what = flag;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
