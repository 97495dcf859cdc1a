/*
 * Feeds title strings to a row of tabs, reusing row views, and marks one row as selected.
 * setSelectIndex stores the index and asks for a redraw, so getView recolours every visible row.
 * The default of -1 matches no position, so no tab is highlighted until setSelectIndex is called.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetia.R;

import java.util.ArrayList;

/**
 * Tab strip titles (horizontal_list_item); the selected one is highlighted and underlined.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> titles;
	private int selectIndex = -1;

	public HorizontalListViewAdapter(Context context, ArrayList<String> titles) {
		this.context = context;
		this.titles = titles;
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public String getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.horizontal_list_item, parent, false);
		}
		// Colour and underline are set in both cases because convertView may be a recycled row
		// that was selected before.
		boolean selected = position == selectIndex;
		TextView text = (TextView) convertView.findViewById(R.id.text_list_item);
		text.setText(getItem(position));
		text.setTextColor(context.getResources().getColor(
				selected ? R.color.sclb_bottom_press : R.color.sclb_bottom_tv_normal));
		// INVISIBLE rather than GONE keeps the underline's space in the layout.
		convertView.findViewById(R.id.select_line).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
