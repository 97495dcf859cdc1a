package com.renmetia.widgets.jazzviewpager;

import java.util.HashMap;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that turns its pages as it scrolls, by the chosen TransitionEffect. Pages are found
 * again through the objects the adapter registers with setObjectForPosition.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		/** The pages turn away like the outer faces of a cube. */
		CubeOut
	}

	private TransitionEffect mEffect;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/** The child view that holds the object registered for position, or null. */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		if (o == null || getAdapter() == null)
			return null;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, o))
				return v;
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.CubeOut) {
			boolean moving = offset > 0.0001f && offset < 0.9999f;
			View left = findViewFromObject(position), right = findViewFromObject(position + 1);
			if (left != null) {
				left.setPivotX(left.getMeasuredWidth());
				left.setPivotY(left.getMeasuredHeight() * 0.5f);
				left.setRotationY(moving ? 90 * offset : 0);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setPivotY(right.getMeasuredHeight() * 0.5f);
				right.setRotationY(moving ? -90 * (1 - offset) : 0);
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
