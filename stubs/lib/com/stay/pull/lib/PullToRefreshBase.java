package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the pull-to-refresh library com.stay.pull.lib (not served by any registry): wraps
 * the scrollable view the subclass builds from the XML attributes. A pull-up that starts and ends
 * with the view scrolled to its bottom calls OnRefreshListener.onRefresh() (the callers load their
 * next page); a spinner shows below the view until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T refreshableView;
	private final ProgressBar footer;
	private final int touchSlop;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean bottomOnDown;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footer = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footer.setVisibility(GONE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(footer, params);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			bottomOnDown = !refreshableView.canScrollVertically(1);
			break;
		case MotionEvent.ACTION_UP:
			if (bottomOnDown && !refreshing && onRefreshListener != null && downY - ev.getY() > touchSlop
					&& !refreshableView.canScrollVertically(1)) {
				refreshing = true;
				footer.setVisibility(VISIBLE);
				onRefreshListener.onRefresh();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
