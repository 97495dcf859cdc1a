package com.renmetia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that, while intercept is on, keeps every touch from its children and handles
 * it itself (the home page turns it on while the side panel is open).
 */
public class ShieledRelativeLayout extends RelativeLayout {

	private boolean mIntercept;

	public ShieledRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIntercept(boolean intercept) {
		mIntercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mIntercept || super.onInterceptTouchEvent(ev);
	}
}
