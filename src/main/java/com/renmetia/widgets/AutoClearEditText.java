/*
 * Shows the clear mark in the right compound-drawable slot only while the field is focused and
 * non-empty, and rechecks after every text change and focus change. Releasing a touch over the
 * mark empties the text, which hides the mark again through afterTextChanged.
 */
package com.renmetia.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.renmetia.R;

/**
 * EditText that shows a clear mark at its right end while it has focus and text; tapping the
 * mark empties the field.
 */
public class AutoClearEditText extends EditText implements TextWatcher {

	private final Drawable mClear;

	public AutoClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClear = getResources().getDrawable(R.drawable.auto_clear_selector);
		// Bounds are needed because setCompoundDrawables draws a drawable with the bounds it
		// already has, unlike the WithIntrinsicBounds variant.
		mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
		addTextChangedListener(this);
		showClear();
	}

	private void showClear() {
		Drawable[] d = getCompoundDrawables();
		boolean show = hasFocus() && length() > 0;
		// Keeps the left, top and bottom drawables as they are and changes only the right slot.
		setCompoundDrawables(d[0], d[1], show ? mClear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses x from the view's left edge. With width 300, right padding 10 and a 40-pixel mark,
		// a release at x ≥ 250 clears the text. The event still reaches EditText afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - mClear.getBounds().width())
			setText("");
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showClear();
	}

	@Override
	public void afterTextChanged(Editable s) {
		showClear();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
