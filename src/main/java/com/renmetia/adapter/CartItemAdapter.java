/*
 * Renders cart dishes, each with a thumbnail, name, rate and price. The price is the promotion
 * price when it is not empty, and the regular price otherwise. The count shown comes from the
 * application's map4Dishes, keyed by dish id. The list passed in is shared with ArrayAdapter and
 * kept as data, so the caller's edits appear after notifyDataSetChanged. When a click listener is
 * given, the left and right buttons of every row get it and carry the row's DishEntry as their
 * tag, so one handler can tell which dish to change.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.DishEntry;

import java.util.ArrayList;
import java.util.List;

public class CartItemAdapter extends ArrayAdapter<DishEntry> {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<DishEntry> data = new ArrayList<DishEntry>();
	private BitmapUtils bitmapUtils;
	private BaseApplication application;
	/**
	 * Null when the four-argument constructor is used; in that case the row buttons get no handler
	 * from this adapter.
	 */
	private View.OnClickListener listener;

	public CartItemAdapter(Context context, List<DishEntry> data,
			BitmapUtils bitmapUtils, BaseApplication application) {
		super(context, 0, data);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.bitmapUtils = bitmapUtils;
		this.application = application;
	}

	public CartItemAdapter(Context context, List<DishEntry> data,
			BitmapUtils bitmapUtils, BaseApplication application,
			View.OnClickListener l) {
		super(context, 0, data);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.bitmapUtils = bitmapUtils;
		this.application = application;
		this.listener = l;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DishEntry entry = data.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_cart, null);
		}

		// The holder is found through the view's tag, which the ViewHolder constructor sets. A
		// freshly inflated view gets a new holder, and a recycled view reuses its own.
		holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder(convertView);
		}

		// A non-null thumb is loaded through BitmapUtils; a null thumb shows the no_image
		// drawable.
		if (entry.getThumb() != null) {
			bitmapUtils.display(holder.thumb, entry.getThumb());
		} else {
			holder.thumb.setImageResource(R.drawable.no_image);
		}

		// set the title to the item content
		if (!TextUtils.isEmpty(entry.getPromotePrice())) {
			holder.promotePrice.setText(entry.getPromotePrice());
		} else {
			holder.promotePrice.setText(entry.getPrice());
		}
		holder.name.setText(entry.getName());
		holder.rate.setText(entry.getRate());

		// If map4Dishes has no entry for this dish id, the count shows "1"; otherwise the stored
		// string is shown as it is.
		String countInfo = application.map4Dishes.get(entry.getId());
		if (countInfo == null) {
			holder.count.setText("1");
		} else {
			holder.count.setText(countInfo);
		}

		// Tags are reset on every bind, because a recycled row's buttons would otherwise still
		// point at the dish they showed before.
		if (listener != null) {
			holder.leftBtn.setOnClickListener(listener);
			holder.leftBtn.setTag(entry);
			holder.rightBtn.setOnClickListener(listener);
			holder.rightBtn.setTag(entry);
		}

		return convertView;
	}

	/**
	 * Looks up the row's child views once and stores itself as the view's tag.
	 */
	private class ViewHolder {
		public ImageView thumb;
		public TextView name;
		public EditText count;
		public TextView promotePrice;
		public TextView rate;
		public Button leftBtn;
		public Button rightBtn;

		public ViewHolder(View v) {
			this.thumb = (ImageView) v.findViewById(R.id.imageview1);
			this.name = (TextView) v.findViewById(R.id.textview1);
			this.count = (EditText) v.findViewById(R.id.textview3);
			this.promotePrice = (TextView) v.findViewById(R.id.textview2);
			this.rate = (TextView) v.findViewById(R.id.textview4);
			this.leftBtn = (Button) v.findViewById(R.id.btn1);
			this.rightBtn = (Button) v.findViewById(R.id.btn2);

			v.setTag(this);
		}
	}
}
