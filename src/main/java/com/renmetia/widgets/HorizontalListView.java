/*
 * Lays every adapter row out left to right and scrolls them by moving its own scroll X, clamped so
 * the content never scrolls past either end. A data change only sets mDataChanged. The next
 * onMeasure then rebuilds all children from the adapter, onLayout places them and re-clamps the
 * scroll, and any selection requested before then is applied at the end of onLayout. Touches go to
 * the children first, then to a gesture detector that handles drags and taps.
 */
package com.renmetia.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list whose rows stand side by side and scroll sideways. Every row of the adapter is built
 * (the lists shown here are short); a tap on a row reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	/**
	 * -1 means no selection, and then getSelectedView returns null.
	 */
	private int mSelection = -1;
	private boolean mSelectionPending;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Once a drag starts, asks the parent not to take the touch stream, so a
				// vertically scrolling parent cannot steal a sideways drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				// dx is the distance since the previous scroll event and is positive when the
				// finger moves left. For example, scroll 100 plus dx 30 gives 130 before clamping.
				scrollTo(clamp(getScrollX() + (int) dx), 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap into content coordinates, where the children are laid out.
				// Child index i equals adapter position because each row is added in order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		scrollTo(0, 0);
		// Forces a rebuild on the next measure even if the new adapter never notifies.
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return mSelection >= 0 ? getChildAt(mSelection) : null;
	}

	/** Scrolls the row at position into view, after the next layout if the rows are not placed yet. */
	@Override
	public void setSelection(int position) {
		mSelection = position;
		mSelectionPending = true;
		// When rows are about to be rebuilt or placed, their positions are stale, so the scroll
		// waits for onLayout, which checks mSelectionPending.
		if (mDataChanged || isLayoutRequested())
			requestLayout();
		else
			scrollToSelection();
	}

	private void scrollToSelection() {
		mSelectionPending = false;
		View child = getChildAt(mSelection);
		if (child == null)
			return;
		int x = getScrollX();
		// Moves by the least amount that shows the whole row. In a 300-wide view scrolled to 100,
		// a row at 500–600 sets the scroll to 300. A row already in view leaves the scroll
		// unchanged.
		if (child.getLeft() < x)
			x = child.getLeft();
		else if (child.getRight() > x + getWidth())
			x = child.getRight() - getWidth();
		scrollTo(clamp(x), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			}
		}
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed-width child gets exactly that width. Any other child may be as wide as its
			// content, since the strip scrolls.
			child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The wanted width is all row widths plus padding. resolveSize fits it to the parent's
		// limit, so the view can be narrower than its content and scroll.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Re-clamps because the content may have shrunk since the last scroll.
		scrollTo(clamp(getScrollX()), 0);
		if (mSelectionPending)
			scrollToSelection();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Because onDown returns true, an ACTION_DOWN no child takes still returns true, so this
		// view keeps receiving the rest of the gesture.
		return mGesture.onTouchEvent(ev) || handled;
	}

	private int maxScroll() {
		// Rows ending at 900 with right padding 10 in a 400-wide view allow a scroll of up to 510.
		// Content narrower than the view, or no rows, gives 0.
		int end = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
		return Math.max(0, end - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}
}
