package com.renmetia.widgets.jazzviewpager;

import android.content.Context;
import android.widget.FrameLayout;

/** Frame that holds one JazzyViewPager page; the page is its first child. */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
