/*
 * Keeps one horizontal LinearLayout as the scroll view's only child and refills it with a view per
 * adapter item whenever the adapter is set or reports a change. Each measure pass sets every item
 * to the strip's own width, so items line up like pages. The optional previous/next arrows are
 * updated after each layout and each scroll.
 */
package com.renmetia.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Sideways strip of the adapter's sections, each one as wide as the strip. It is filled again
 * whenever the adapter's data change. The "previous"/"next" arrows show only while there is
 * more to scroll to on their side.
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

	private final LinearLayout mRow;
	private ListAdapter mAdapter;
	private ImageView mPre, mNext;

	/**
	 * Both a change and an invalidation rebuild every item view from scratch, without reusing
	 * views.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageView(ImageView pre, ImageView next) {
		mPre = pre;
		mNext = next;
		showArrows();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		fill();
	}

	private void fill() {
		mRow.removeAllViews();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++)
			mRow.addView(mAdapter.getView(i, null, mRow),
					new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Takes the width from the measure spec, since the view's own width is not known yet on
		// the first pass. A 720-pixel spec makes each item 720 wide.
		for (int i = 0; i < mRow.getChildCount(); i++)
			mRow.getChildAt(i).getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showArrows();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows();
	}

	private void showArrows() {
		// The arrows stay untouched until setImageView has supplied them.
		if (mPre == null)
			return;
		// Previous shows once the strip has left its start. Next shows while the row's end lies
		// past the visible area. For example, with a 2160-wide row in a 720-wide view, both show
		// at scroll 720, and next hides at 1440.
		mPre.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.INVISIBLE);
		mNext.setVisibility(getScrollX() + getWidth() < mRow.getWidth() ? View.VISIBLE : View.INVISIBLE);
	}
}
