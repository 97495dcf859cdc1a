/*
 * Fills cells of half the screen width with dishes, each showing a name, price, promote price and
 * network image. setData only appends lists that are not empty. Taps on the cart image and on the
 * whole cell go to the single itemClickListner, with SCLB_Fragment.TYPE_GWC or TYPE_DETAIL and the
 * dish id. Cell and image sizes are computed only when a cell is first inflated, so screenW must
 * be set before the grid is shown. Recycled cells keep the sizes computed at that time.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renmetia.R;
import com.renmetia.bean.DishEntry;
import com.renmetia.fragment.SCLB_Fragment;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class SCLB_Adapter extends BaseAdapter {

	private Context context;
	private List<DishEntry> data = new ArrayList<DishEntry>();
	private itemClickListner listner;
	private LayoutInflater inflater;
	/**
	 * Screen width, in the same pixel units that getDimension returns. It is zero until setScreenW
	 * is called.
	 */
	private int screenW;

	public SCLB_Adapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends to the current list. A null or empty list leaves both the data and the view
	 * untouched.
	 */
	public void setData(List<DishEntry> data) {
		if (data != null && !data.isEmpty()) {
			this.data.addAll(data);
			notifyDataSetChanged();
		}
	}

	public int getScreenW() {
		return screenW;
	}

	public void setScreenW(int screenW) {
		this.screenW = screenW;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DishEntry getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public itemClickListner getListner() {
		return listner;
	}

	public void setListner(itemClickListner listner) {
		this.listner = listner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SCLB_Viewholder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sclb_gv_item, null);
			vh = new SCLB_Viewholder();
			vh.rl_all = (RelativeLayout) convertView
					.findViewById(R.id.sclb_item0_rl);
			vh.rl_detail = (RelativeLayout) convertView
					.findViewById(R.id.sclb_item0_detail_rl);
			vh.rl_img = (RelativeLayout) convertView
					.findViewById(R.id.sclb_item0_img_rl);
			vh.best_img = (ImageView) convertView.findViewById(R.id.item0_best);
			vh.xinpin_img = (ImageView) convertView
					.findViewById(R.id.item0_xinpin);
			vh.gwc_img = (ImageView) convertView
					.findViewById(R.id.item0_detail_gwc_img);
			vh.sc_img = (NetworkImageView) convertView
					.findViewById(R.id.item0_img);

			vh.name_tv = (TextView) convertView.findViewById(R.id.item0_name);
			vh.price_tv = (TextView) convertView
					.findViewById(R.id.item0_detail_price_tv);
			vh.markect_tv = (TextView) convertView
					.findViewById(R.id.item0_detail_market_tv);
			// The cell width is half the screen minus one horizontal margin, and the height is
			// 630/520 of that width. For example, screenW 1080 and margin 16 give a width of 524
			// and a height of 524*630/520 = 634, using integer division.
			int mar = (int) context.getResources().getDimension(
					R.dimen.activity_horizontal_margin);
			int wi = screenW / 2 - mar;
			int hei = wi * 630 / 520;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (screenW / 2 - context.getResources().getDimension(
							R.dimen.activity_horizontal_margin)), hei);
			vh.rl_all.setLayoutParams(params);
			// The image is a square inset by one margin on each side of the cell. With a cell
			// width of 524 and a margin of 16, it is 492 by 492.
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(params.width - mar * 2,
					params.width - mar * 2);
			vh.sc_img.setLayoutParams(p1);
			convertView.setTag(vh);
		} else {
			vh = (SCLB_Viewholder) convertView.getTag();
		}

		final DishEntry entry = data.get(position);
		if (vh != null) {
			// Both badges are hidden on every bind; nothing in this adapter shows them.
			vh.best_img.setVisibility(View.GONE);
			vh.xinpin_img.setVisibility(View.GONE);
			vh.name_tv.setText(entry.getName());
			vh.price_tv.setText("¥ " + entry.getPrice());
			vh.markect_tv.setText("¥ " + entry.getPromotePrice());
			vh.sc_img.setImageUrl(entry.getThumb(), HttpManager.getInstance()
					.getImageLoader());
		}

		// Both listeners are set again on every bind, so a recycled cell reports the id of the
		// dish it shows now.
		vh.gwc_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listner != null) {
					listner.onClick(SCLB_Fragment.TYPE_GWC, entry.getId());
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listner != null) {
					listner.onClick(SCLB_Fragment.TYPE_DETAIL, entry.getId());
				}
			}
		});
		return convertView;
	}

	/**
	 * state is SCLB_Fragment.TYPE_GWC for a tap on the cart image, or TYPE_DETAIL for a tap
	 * elsewhere on the cell; id is the dish id.
	 */
	public interface itemClickListner {
		void onClick(int state, String id);
	}

	class SCLB_Viewholder {
		private RelativeLayout rl_all, rl_img, rl_detail;
		private ImageView best_img, xinpin_img, gwc_img;
		private NetworkImageView sc_img;
		private TextView name_tv, price_tv, markect_tv;
	}
}
