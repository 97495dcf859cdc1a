/*
 * Adapter that renders each DishEntry as a row with its name and a thumbnail fetched through the
 * shared Volley image loader, reusing recycled row views.
 */
package com.renmetia.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renmetia.R;
import com.renmetia.bean.DishEntry;
import com.renmetia.utils.volley.HttpManager;

import java.util.List;

public class AutoSelectElementsAdapter extends ArrayAdapter<DishEntry>
{

	
	public AutoSelectElementsAdapter(Context context, int resource,
			List<DishEntry> objects) {
		super(context, resource, objects);
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{

		NetworkImageView imgView;
		TextView  txtView;
		// Rows are inflated only when no recycled view is given; a reused view still holds its old
		// text and image, which the lines below overwrite on every call.
		if (convertView == null)
		{
			convertView =  LayoutInflater.from(getContext()).inflate(
					R.layout.lautoselect_list_item, null);

		}

		imgView = (NetworkImageView) convertView
				.findViewById(R.id.id_autoselect_item_img);

		txtView = (TextView) convertView
				.findViewById(R.id.id_autoselect_item_name);
		
		DishEntry dishEntry = getItem(position);
		
		Log.d("SmartSelectActivity",position+""+ dishEntry.getName());
		
		txtView.setText(dishEntry.getName());
		
		imgView.setDefaultImageResId(R.drawable.default_waiting_img);
		imgView.setErrorImageResId(R.drawable.default_waiting_img);
		
		// For a missing thumbnail the URL is cleared first, which cancels any load still pending
		// for a recycled row, so that load cannot later replace the no_image picture set next.
		if(dishEntry.getThumb() == null)
		{
			imgView.setImageUrl(null, HttpManager.getInstance().getImageLoader());
			imgView.setImageResource(R.drawable.no_image);
		}
		else 
		{
			imgView.setImageUrl(dishEntry.getThumb(), HttpManager.getInstance().getImageLoader());
		} 
		
		return convertView;

	}
}
