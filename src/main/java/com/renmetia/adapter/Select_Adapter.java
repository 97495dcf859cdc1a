/*
 * Binds a list of DishEntry rows to a selection list where each row shows a name, a unit price and
 * a thumbnail, and lets the user raise, lower, type or delete a selected count. getView reuses row
 * views through a ViewHoder kept in the view's tag, and on each bind replaces the row's listeners
 * with closures over the current entry and position. The plus and minus buttons change the entry's
 * count and then call notifyDataSetChanged, so every visible row is rebound. Typed text reaches
 * the entry only through the TextWatcher, and only for the row whose position a touch-up on its
 * field last stored in index.
 */
package com.renmetia.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renmetia.R;
import com.renmetia.bean.DishEntry;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;

// 选料适配器

public class Select_Adapter extends BaseAdapter {

	/**
	 * Keeps the caller's list itself in place of the field's empty default, so setData and delete
	 * both change the caller's list as well.
	 */
	public Select_Adapter(Context context, ArrayList<DishEntry> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Appends rather than replaces; null or empty input returns without a redraw.
	 */
	public void setData(ArrayList<DishEntry> data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Position of the row whose count field last got a touch-up, or -1 after any other touch
	 * event; the watcher acts only for this row.
	 */
	protected int index;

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

	private Context context;

	private ArrayList<DishEntry> data = new ArrayList<DishEntry>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		// A new row is inflated and its views looked up once; a recycled row takes the holder back
		// from its tag.
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_result_item, null);

			hoder.delete = (ImageView) convertView
					.findViewById(R.id.sel_res_item_delete_im);

			hoder.et = (EditText)convertView.findViewById(R.id.sel_res_item_sl_et);
			
			hoder.img = (NetworkImageView) convertView
					.findViewById(R.id.sel_res_item_img);

			hoder.jia = (ImageView) convertView
					.findViewById(R.id.sel_res_item_jia_im);

			hoder.jian = (ImageView) convertView
					.findViewById(R.id.sel_res_item_jian_im);

			hoder.name = (TextView) convertView
					.findViewById(R.id.sel_res_item_name);

			hoder.price = (TextView)convertView.findViewById(R.id.sel_res_item_jiage);
			
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		if (hoder != null) {
			final DishEntry entry = data.get(position);
			hoder.name.setText(entry.getName());
			// The watcher of the row's previous bind goes first, so that it neither takes this
			// bind-time write nor later typing into another entry.
			hoder.et.removeTextChangedListener(hoder.watcher);
			hoder.et.setText(entry.getSelece()+"");
			// Values that print as 12, 500 and g give the label "¥ 12/500g".
			hoder.price.setText("¥ "+entry.getPrice()+"/"+entry.getMeasure()+entry.getUnit());
			if (entry.getThumb()!=null) {
				hoder.img.setImageUrl(entry.getThumb(), HttpManager.getInstance().getImageLoader());
			}else{
				// Clearing the URL stops any image load a recycled row still had running, so that
				// load cannot replace the placeholder set next.
				hoder.img.setImageUrl(null, HttpManager.getInstance().getImageLoader());
				hoder.img.setImageResource(R.drawable.no_image);
			}
			hoder.jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int count = entry.getSelece();
					entry.setSelece(count+1);
					notifyDataSetChanged();
				}
			});

			// Counts of 1 or less go to 0, so 3 becomes 2, 1 becomes 0 and 0 stays 0; the count
			// never goes below zero here.
			hoder.jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int count = entry.getSelece();
					if (count > 1) {
						entry.setSelece(count - 1);	
					} else {
						entry.setSelece(0);	
					}
					notifyDataSetChanged();
				}
			});

			hoder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the position captured at this bind; the redraw rebinds every row,
					// so each listener then gets its new position.
					data.remove(position);
					notifyDataSetChanged();
				}
			});
			hoder.et.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = position;
					}else{
						index = -1;
					}
					// Returning false leaves the touch to the EditText, so it still takes focus
					// and places the cursor.
					return false;
				}
			});
			hoder.watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (position == index) {
						String re = s.toString();
						// Empty text counts as 0, and typed values of 0 or less are also stored as
						// 0.
						// A number too long for an int is not taken; the count stays as it was.
						if (re.length() > 0) {
							int result;
							try {
								// For example, "007" parses as 7, and "-5" parses as -5 and is
								// then stored as 0.
								result = Integer.valueOf(s.toString());
							} catch (NumberFormatException e) {
								return;
							}
							if (result > 0) {
								entry.setSelece(result);
							}else{
								entry.setSelece(0);
							}
						}else{
							entry.setSelece(0);
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			hoder.et.addTextChangedListener(hoder.watcher);
			// Focus is dropped on every bind, so after a redraw no recycled field keeps the focus
			// it had for the row it showed before.
			hoder.et.clearFocus();
		}
		return convertView;
	}

	class ViewHoder {

		public ImageView jian;

		public ImageView jia;

		public ImageView delete;

		public TextView name,price;
		
		public EditText et;
		
		public NetworkImageView img;

		public TextWatcher watcher;

	}

}
