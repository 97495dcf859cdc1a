/*
 * Base ArrayAdapter for BaseEntry rows that keeps a BitmapUtils and hands it to subclasses through
 * getBitmapUtils for loading images. It adds no row layout logic, so subclasses such as
 * SearchResultAdapter override getView.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lidroid.xutils.BitmapUtils;
import com.renmetia.bean.BaseEntry;

import java.util.List;

public class RefreshListAdapter extends ArrayAdapter<BaseEntry> {

	private BitmapUtils bitmapUtils;

	public RefreshListAdapter(Context context, int resource,
			List<BaseEntry> data, BitmapUtils bitmapUtils) {
		super(context, resource, data);
		this.bitmapUtils = bitmapUtils;
	}

	protected BitmapUtils getBitmapUtils() {
		return this.bitmapUtils;
	}
}
