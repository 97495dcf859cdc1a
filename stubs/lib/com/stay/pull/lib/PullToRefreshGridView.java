package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Stand-in for com.stay.pull.lib.PullToRefreshGridView (library not served by any registry): a
 * GridView built from the same XML attributes (numColumns, spacing ...), with pull-up refresh.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// The XML id belongs to this wrapper, so that findViewById returns the wrapper.
		gridView.setId(View.NO_ID);
		return gridView;
	}
}
