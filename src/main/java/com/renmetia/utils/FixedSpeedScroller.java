/*
 * Forces every scroll to last mDuration milliseconds, 250 unless setmDuration changes it, by
 * overriding both startScroll forms.
 */
package com.renmetia.utils;

import android.content.Context;
import android.widget.Scroller;

/**
 * 以固定时长滚动的 Scroller（通过反射装入 ViewPager）
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 250;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the caller passes, such as the one a ViewPager computes itself, is ignored.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
