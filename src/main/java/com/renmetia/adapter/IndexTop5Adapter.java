/*
 * Shows featured dishes, each with a rank badge from a fixed five-entry drawable table, a network
 * image, a brief, a name and a styled price line. setData appends to the current list instead of
 * replacing it. When the two-argument constructor is used, the appends go into the caller's own
 * list. A tap on a row's cart image posts a Message to the handler given to setHandler, with what
 * set to flag and arg1 set to the row position. Without a handler, the tap does nothing.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renmetia.R;
import com.renmetia.bean.DishEntry;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class IndexTop5Adapter extends BaseAdapter {

	private Context context;
	private List<DishEntry> data = new ArrayList<DishEntry>();
	/**
	 * Rank badge drawables, filled by init. getView reads this array by row position, so the
	 * adapter relies on holding at most five dishes.
	 */
	private int[] indexs = new int[5];
	private Handler handler;
	/**
	 * Copied into Message.what, so one handler can tell this adapter's taps apart from other
	 * senders.
	 */
	private int flag;

	public IndexTop5Adapter(Context context) {
		super();
		this.context = context;
		init();
	}

	public IndexTop5Adapter(Context context, ArrayList<DishEntry> data) {
		super();
		this.context = context;
		this.data = data;
		init();
	}

	/**
	 * Appends to the current list. A null list is ignored, while an empty list still triggers a
	 * redraw.
	 */
	public void setData(List<DishEntry> data) {
		if (data != null) {
			this.data.addAll(data);
			notifyDataSetChanged();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler, int flag) {
		this.handler = handler;
		this.flag = flag;
	}

	private void init() {
		indexs[0] = R.drawable.index_cx_item_index0;
		indexs[1] = R.drawable.index_cx_item_index1;
		indexs[2] = R.drawable.index_cx_item_index2;
		indexs[3] = R.drawable.index_cx_item_index3;
		indexs[4] = R.drawable.index_cx_item_index4;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.index_top5_item, null);
			vh = new ViewHoder();
			vh.det_tv = (TextView) convertView
					.findViewById(R.id.index_top_item_detail_tv);
			vh.gwc_img = (ImageView) convertView
					.findViewById(R.id.index_top_item_gwc_img);
			vh.index_img = (ImageView) convertView
					.findViewById(R.id.index_top_item_index_img);
			vh.pic_img = (NetworkImageView) convertView
					.findViewById(R.id.index_top_item_img);
			vh.pri_tv = (TextView) convertView
					.findViewById(R.id.index_top_item_price_tv);
			vh.title_tv = (TextView) convertView
					.findViewById(R.id.index_top_item_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoder) convertView.getTag();
		}

		if (vh != null) {
			DishEntry dishEntry = data.get(position);
			vh.det_tv.setText(dishEntry.getBrief());

			// For price "12.5", measure "500" and unit "g", this builds "¥ 12.5/500g".
			String str = "¥ " + dishEntry.getPrice()
					+ "/" + dishEntry.getMeasure() + dishEntry.getUnit();

			SpannableString span = new SpannableString(str);
			// The yuan sign takes [0,1). price_inex is 1 + the price length + 1, so for "12.5" it
			// is 6 and [1,6) styles " 12.5". The rest, [6,end), styles "/500g".
			int rmb_index = 1;
			int price_inex =rmb_index+ +dishEntry.getPrice().length() + 1;
			span.setSpan(new TextAppearanceSpan(context, R.style.cx_tv_style3),
					0, rmb_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new TextAppearanceSpan(context, R.style.cx_tv_style1),
					rmb_index, price_inex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new TextAppearanceSpan(context, R.style.cx_tv_style2),
					price_inex, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			vh.pri_tv.setText(span, TextView.BufferType.SPANNABLE);

			vh.title_tv.setText(dishEntry.getName());
			vh.pic_img.setImageUrl(dishEntry.getThumb(), HttpManager
					.getInstance().getImageLoader());
			// The badge is chosen by position from the five-entry table.
			vh.index_img.setBackgroundResource(indexs[position]);

			final int pos = position;
			// The listener is replaced on every bind, so a recycled row reports the position it
			// shows now.
			vh.gwc_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = flag;
						msg.arg1 = pos;
						handler.sendMessage(msg);
					}
				}
			});
		}
		return convertView;
	}

	class ViewHoder {
		private TextView det_tv, pri_tv, title_tv;
		private NetworkImageView pic_img;
		private ImageView gwc_img, index_img;
	}
}
