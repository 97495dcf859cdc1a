/*
 * Draws search results from RefreshListAdapter's BaseEntry list, casting each item to DishEntry.
 * The list must therefore hold only DishEntry objects, or getView throws a ClassCastException.
 * Each row shows the thumbnail loaded through the inherited BitmapUtils, or no_image when the
 * thumb is null, along with the name, price, promote price and rate.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.renmetia.R;
import com.renmetia.bean.BaseEntry;
import com.renmetia.bean.DishEntry;

import java.util.List;

public class SearchResultAdapter extends RefreshListAdapter {

	public SearchResultAdapter(Context context, int resource,
			List<BaseEntry> data, BitmapUtils bitmapUtils) {
		super(context, resource, data, bitmapUtils);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
		DishEntry entry;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_search_result, null);
		}

		// A null tag means the view is new; the ViewHolder constructor then builds the holder and
		// sets it as the tag.
		holder = (ViewHolder) v.getTag();
		if (holder == null) {
			holder = new ViewHolder(v);
		}

		entry = (DishEntry) getItem(position);
		// The entry is stored under the id_entry key, separate from the holder in the default tag,
		// so a click handler on the row can fetch the dish.
		v.setTag(R.id.id_entry, entry);

		if (entry.getThumb() != null) {
			getBitmapUtils().display(holder.image, entry.getThumb());
		} else {
			holder.image.setImageResource(R.drawable.no_image);
		}

		// set the title to the item content
		holder.name.setText(entry.getName());
		holder.price.setText(entry.getPrice());
		holder.promotePrice.setText(entry.getPromotePrice());
		holder.rate.setText(entry.getRate());

		return v;
	}

	/**
	 * Caches the row's child views and registers itself as the view's default tag.
	 */
	protected class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView price;
		public TextView promotePrice;
		public TextView rate;

		public ViewHolder(View v) {
			this.image = (ImageView) v.findViewById(R.id.imageview1);
			this.name = (TextView) v.findViewById(R.id.tv_pdt_name);
			this.price = (TextView) v.findViewById(R.id.tv_price);
			this.promotePrice = (TextView) v.findViewById(R.id.tv_promote_price);
			this.rate = (TextView) v.findViewById(R.id.tv_rate);
			v.setTag(this);
		}
	}

}
