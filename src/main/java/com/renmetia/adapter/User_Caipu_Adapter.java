/*
 * Shows a list of BaseCartItem entries. Each row has a selection mark that toggles on tap, plus
 * cart and edit buttons that report the row to a Handler. Selection state lives in the items
 * themselves: a tap flips isSelect and calls notifyDataSetChanged, and the redraw picks the
 * selected or unselected drawable from that flag. A cart or edit tap sends a Message whose what is
 * TYPE_TOCART or TYPE_EDIT. While no Handler is set, those taps do nothing.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetia.R;
import com.renmetia.bean.BaseCartItem;
import com.renmetia.ui.UserCenterActivity;

import java.util.ArrayList;

public class User_Caipu_Adapter extends BaseAdapter {

	/**
	 * Both drawables are loaded once here and shared by every row's mark.
	 */
	public User_Caipu_Adapter(Context context) {
		this.context = context;
		selected = context.getResources().getDrawable(
				R.drawable.user_caipu_select1);
		unselected = context.getResources().getDrawable(
				R.drawable.user_caipu_select0);
	}

	/**
	 * Appends to the adapter's own list; null or empty input leaves the list and the display
	 * unchanged.
	 */
	public void setData(ArrayList<BaseCartItem> lsCollectItems) {
		if (lsCollectItems == null || lsCollectItems.isEmpty()) {
			return;
		}
		this.lsCollectItems.addAll(lsCollectItems);
		notifyDataSetChanged();
	}

	private ArrayList<BaseCartItem> lsCollectItems = new ArrayList<BaseCartItem>();

	private Drawable selected, unselected;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Null until setHandler runs; cart and edit taps are dropped while it stays null.
	 */
	private Handler handler;

	@Override
	public int getCount() {
		return lsCollectItems.size();
	}

	@Override
	public BaseCartItem getItem(int position) {
		return lsCollectItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Context context;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused; each call inflates a fresh row and looks up its views
		// again.
		View view = LayoutInflater.from(context).inflate(
				R.layout.user_center_caipu_item, null);
		ViewHolder holder = new ViewHolder();
		holder.sel_rl = (RelativeLayout) view
				.findViewById(R.id.user_center_item_sel_rl);
		holder.cart_img = (ImageView) view
				.findViewById(R.id.user_center_item_tocart);
		holder.edit_img = (ImageView) view
				.findViewById(R.id.user_center_item_edit);
		holder.name_tv = (TextView) view.findViewById(R.id.user_center_item_name);
		holder.select_img = (ImageView) view
				.findViewById(R.id.user_center_item_select);
		if (holder != null) {
			BaseCartItem item = lsCollectItems.get(position);
			if (item.isSelect()) {
				holder.select_img.setBackgroundDrawable(selected);
			} else {
				holder.select_img.setBackgroundDrawable(unselected);
			}
			holder.sel_rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looks the item up again at tap time by the bound position and flips its
					// flag; the redraw then shows the new mark.
					BaseCartItem item = lsCollectItems.get(position);
					item.setSelect(!item.isSelect());
					notifyDataSetChanged();
				}
			});
			holder.name_tv.setText(item.getName());
			holder.cart_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(handler!=null){
						Message msg = new Message();
						// arg1 carries the row position.
						msg.what = UserCenterActivity.TYPE_TOCART;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				}
			});
			holder.edit_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(handler!=null){
						Message msg = new Message();
						// arg1 carries the row position.
						msg.what = UserCenterActivity.TYPE_EDIT;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				}
			});
		}
		return view;
	}

	
	class ViewHolder {
		public RelativeLayout sel_rl;
		public ImageView cart_img, edit_img, select_img;
		public TextView name_tv;
	}
}
