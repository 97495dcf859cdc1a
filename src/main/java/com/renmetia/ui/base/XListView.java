/*
 * Tracks finger movement in onTouchEvent and turns vertical pulls into header height or footer
 * bottom margin, scaled down by PULL_RATIO. The header is a list header whose layout height starts
 * at 0. Once it grows past its content's full height it is ready, and releasing then enters the
 * refreshing state, keeps the header at full height and calls onRefresh. The footer is added with
 * the first adapter and grows through its bottom margin; a release past LOAD_MORE_DELTA or a tap
 * starts loading. Callers end each phase with stopRefresh or stopLoadMore.
 */
package com.renmetia.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetia.R;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for more rows.
 * Pulling the first row down past the header's height and letting go calls onRefresh; pulling
 * the last row up, or tapping the footer, calls onLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** A finger move of 1.8 px shows 1 px of header or footer. */
	private static final float PULL_RATIO = 1.8f;
	/** How far (px) the footer must be pulled up before letting go loads more. */
	private static final int LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no gesture has a baseline yet; the next event supplies one.
	 */
	private float mLastY = -1;
	private IXListViewListener mListener;

	private final LinearLayout mHeader;
	private final View mHeaderContent, mHeaderProgress;
	private final TextView mHeaderHint, mHeaderTime;
	private final ImageView mArrow;
	private boolean mEnablePullRefresh = true, mPullRefreshing, mHeaderReady;

	private final View mFooter, mFooterContent, mFooterProgress;
	private final TextView mFooterHint;
	private boolean mEnablePullLoad, mPullLoading, mNoData, mFooterAdded;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeader.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		mArrow = (ImageView) mHeader.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
		// Collapsing to 0 before adding keeps the header hidden until it is pulled;
		// setHeaderHeight creates the list-type params it needs here.
		setHeaderHeight(0);
		addHeaderView(mHeader, null, false);

		mFooter = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooter.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading)
					startLoadMore();
			}
		});
		// Pull-to-load starts disabled, with the footer content gone, until a caller enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, so it is added once, with the first adapter.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable)
			showFooter(false, false);
	}

	/** Shows the header's "last updated" line with the given time. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** The footer says there is no data until the next load starts. */
	public void setNoDataState(boolean noData) {
		mNoData = noData;
		// While loading, the spinner stays; the no-data text appears at the next non-loading
		// footer update.
		if (!mPullLoading)
			showFooter(false, false);
	}

	public void startLoadMore() {
		mPullLoading = true;
		// Clearing no-data lets the footer show the loading state instead of the no-data text.
		mNoData = false;
		showFooter(true, false);
		if (mListener != null)
			mListener.onLoadMore();
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			showFooter(false, false);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderReady = false;
			showHeader();
			// Collapses the header at once, with no animation.
			setHeaderHeight(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gives a baseline when a move arrives without a preceding ACTION_DOWN, so dy is never
		// measured from -1.
		if (mLastY == -1)
			mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// An upward move while the header is open shrinks it before the list scrolls; for
			// example, dy = 90 px grows the header by 50 px.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
				pullHeader(dy / PULL_RATIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && (getFooterMargin() > 0 || dy < 0)) {
				// Negated so an upward finger, dy < 0, grows the margin; dy = -90 adds 50 px.
				pullFooter(-dy / PULL_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// Refresh fires only from the ready state and never while a refresh is already
				// running.
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderReady) {
					mPullRefreshing = true;
					showHeader();
					if (mListener != null)
						mListener.onRefresh();
				}
				if (!mPullRefreshing) {
					mHeaderReady = false;
					showHeader();
				}
				// While refreshing, the header holds its full height so the spinner stays visible;
				// otherwise it collapses to 0.
				setHeaderHeight(mPullRefreshing ? getFullHeaderHeight() : 0);
			}
			if (getFooterMargin() > 0) {
				// For example, a margin of 60 starts loading, while 40 just springs back to 0.
				if (mEnablePullLoad && !mPullLoading && getFooterMargin() > LOAD_MORE_DELTA)
					startLoadMore();
				setFooterMargin(0);
			}
			break;
		}
		// The event always reaches ListView as well, so normal scrolling and clicks keep working
		// during pulls.
		return super.onTouchEvent(ev);
	}

	private void pullHeader(float delta) {
		setHeaderHeight((int) Math.max(0, getHeaderHeight() + delta));
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Ready requires the header to be strictly taller than its content.
			boolean ready = getHeaderHeight() > getFullHeaderHeight();
			// The header is redrawn only when readiness flips, not on every move.
			if (ready != mHeaderReady) {
				mHeaderReady = ready;
				showHeader();
			}
		}
		// Pins the list to the top so the growing header stays in view.
		setSelection(0);
	}

	private void pullFooter(float delta) {
		int margin = (int) Math.max(0, getFooterMargin() + delta);
		if (mEnablePullLoad && !mPullLoading)
			showFooter(false, margin > LOAD_MORE_DELTA);
		setFooterMargin(margin);
	}

	/** Header text, arrow and spinner for the current state. */
	private void showHeader() {
		if (mPullRefreshing) {
			mArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			return;
		}
		mArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(mHeaderReady ? R.string.xlistview_header_hint_ready
				: R.string.xlistview_header_hint_normal);
	}

	private void showFooter(boolean loading, boolean ready) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(loading ? View.GONE : View.VISIBLE);
		// The no-data text takes precedence over the ready and normal hints.
		mFooterHint.setText(mNoData ? R.string.xlistview_footer_hint_nodata
				: ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	/** Height of the header's content; it is fixed in xlistview_header, so it is known before layout. */
	private int getFullHeaderHeight() {
		int h = mHeaderContent.getHeight();
		// getHeight is 0 until the first layout pass, hence the fallback.
		return h > 0 ? h : mHeaderContent.getLayoutParams().height;
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// Params are null during the constructor's first call, before the header is attached, so
		// list-type params are created.
		if (lp == null)
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	private int getFooterMargin() {
		// The cast relies on the footer content sitting inside a LinearLayout in xlistview_footer.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}
}
