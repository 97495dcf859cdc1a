/*
 * Shows category names. Entries whose level is "3" use the child layout, and any other level uses
 * the parent layout. Leaf entries are marked not clickable.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renmetia.R;
import com.renmetia.bean.CategoryEntry;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends ArrayAdapter<CategoryEntry> {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<CategoryEntry> categories = new ArrayList<CategoryEntry>();

	public CategoriesAdapter(Context context, List<CategoryEntry> data) {
		super(context, 0, data);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		categories = data;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		// A new view is inflated on every call and convertView is ignored, since the layout
		// depends on the entry's level. getCategorylevel must not return null, or equals throws a
		// NullPointerException.
		CategoryEntry categoryEntry = categories.get(position);

		// a new item view
		if (categoryEntry.getCategorylevel().equals("3")) {
			v = mInflater.inflate(R.layout.item_child_category, null);
		} else{
			v = mInflater.inflate(R.layout.item_parent_category, null);
		}
		// Non-leaf rows are made clickable and leaf rows are not. A clickable row view takes the
		// touch itself instead of passing it on to the list's item click listener.
		if (categoryEntry.isIsleaf()) {
			v.setClickable(false);
		} else {
			v.setClickable(true);
		}
		
		// set the title to the item content
		((TextView) v.findViewById(R.id.tv_category_item))
				.setText(categoryEntry.getCategoryname());

		return v;
	}

}
