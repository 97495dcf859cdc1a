/*
 * Backs a list of address strings in which one row, picked by index, is drawn as selected with its
 * own background and a visible check image. The constructor copies the given strings into the
 * adapter's own list, so later changes to the caller's list are not seen. setSelect moves the
 * highlight and redraws.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetia.R;

import java.util.ArrayList;
import java.util.List;

public class AddThdAdapter extends BaseAdapter {
	private Context context;
	private List<String> mData = new ArrayList<String>();
	/**
	 * Index of the highlighted row. A value outside 0..count-1, such as -1, leaves every row
	 * unselected, because no position equals it.
	 */
	private int select;

	public AddThdAdapter(Context context, List<String> data, int select) {
		super();
		this.context = context;
		this.mData.addAll(data);
		this.select = select;
	}

	public void setSelect(int select) {
		this.select = select;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.address_htd_item, null);
			vh = new ViewHolder();
			vh.img_yes = (ImageView) convertView
					.findViewById(R.id.add_thd_select);
			vh.tv_thd = (TextView) convertView.findViewById(R.id.add_thd_add);
			vh.rl_all = (RelativeLayout) convertView
					.findViewById(R.id.add_thd_rl);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		String address = getItem(position);
		// Both branches set the background and the visibility, so a recycled row never keeps the
		// highlight of the position it showed before.
		if (select == position) {
			vh.rl_all.setBackgroundResource(R.drawable.add_thd_itembg1);
			vh.img_yes.setVisibility(View.VISIBLE);
		} else {
			vh.rl_all.setBackgroundResource(R.drawable.add_thd_itembg0);
			vh.img_yes.setVisibility(View.INVISIBLE);
		}
		vh.tv_thd.setText(address);
		return convertView;
	}

	class ViewHolder {
		public ImageView img_yes;
		public TextView tv_thd;
		public RelativeLayout rl_all;
	}
}
