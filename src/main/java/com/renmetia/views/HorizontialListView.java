package com.renmetia.views;

import android.content.Context;
import android.util.AttributeSet;

import com.renmetia.widgets.HorizontalListView;

/** The home page's sideways category list; it behaves as widgets.HorizontalListView. */
public class HorizontialListView extends HorizontalListView {

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
