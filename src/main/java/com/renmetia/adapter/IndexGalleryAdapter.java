/*
 * Generic tile adapter: each row inflates the caller's layout, loads the item's image URL into the
 * view with id viewIds[0] and writes its price into viewIds[1]. Rows are reused through
 * convertView, and items is read straight from the caller's list on every call.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmetia.entity.IndexGalleryItemData;

import java.util.List;

/**
 * Promotion gallery tiles: row layout layoutId, viewIds = {image view id, price text view id}.
 */
public class IndexGalleryAdapter extends BaseAdapter {

	private Context context;
	private int layoutId;
	private List<IndexGalleryItemData> items;
	/**
	 * Needs at least two ids, image first and price text second; a shorter array throws
	 * ArrayIndexOutOfBoundsException in getView.
	 */
	private int[] viewIds;

	public IndexGalleryAdapter(Context context, int layoutId, List<IndexGalleryItemData> items, int[] viewIds) {
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
		this.viewIds = viewIds;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public IndexGalleryItemData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		IndexGalleryItemData item = getItem(position);
		// The views are cast without checks, so the ids must name an ImageView and a TextView
		// inside layoutId.
		ImageLoader.getInstance().displayImage(item.getImageUrl(), (ImageView) convertView.findViewById(viewIds[0]));
		((TextView) convertView.findViewById(viewIds[1])).setText(item.getPrice());
		return convertView;
	}
}
