/*
 * Shows five sample addresses in a list, with the one at index 1 marked as chosen and its row
 * highlighted. getData fills mData before initView hands it to AddrAdapter, which caches each
 * row's child views in a holder and restyles the row on every bind.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetia.R;
import com.renmetia.bean.Address;
import com.renmetia.ui.base.BaseActivity;

import java.util.ArrayList;

public class AddressListActivity extends BaseActivity {
	private LayoutInflater inflater;
	private ListView mListView;
	private AddrAdapter mAdapter;
	private ArrayList<Address> mData = new ArrayList<Address>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		inflater = LayoutInflater.from(this);
		getData();
		findViewById();
		initView();
	}
	
	public void getData()
	{
		// Every sample has the same address and mobile and differs only by a numeric suffix on the
		// name.
		for(int i = 0 ; i < 5 ; i++)
		{
			Address address = new Address();
			address.setAddress("示例市  示例区  示例大厦A栋8楼DEF室");
			address.setAddressname("刘德华" + i);
			address.setMobile("1500000000");
			if(1 == i)
				address.setSelect(true);
			mData.add(address);
		}
	}

	@Override
	protected void findViewById() {
		mListView = (ListView) findViewById(R.id.address_list);
	}

	@Override
	protected void initView() {
		mAdapter = new AddrAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	class AddrAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Address getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ADDHolder holder;
			// Child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.add_list_item, null);
				holder = new ADDHolder();
				holder.address = (TextView) convertView
						.findViewById(R.id.add_item_add_tv);
				holder.name = (TextView) convertView
						.findViewById(R.id.add_item_name_tv);
				holder.phone = (TextView) convertView
						.findViewById(R.id.add_item_phone_tv);
				holder.img_edit = (ImageView) convertView
						.findViewById(R.id.add_item_edit);
				holder.img_select = (ImageView) convertView
						.findViewById(R.id.add_item_select);
				convertView.setTag(holder);
			} else {
				holder = (ADDHolder) convertView.getTag();
			}
			if (holder != null)
			{
				Address address = mData.get(position);
				// Both branches set background, text colours and check visibility, so a recycled
				// row fully drops the styling of the row it showed before.
				if(address.isSelect())
				{
					convertView.setBackgroundColor(getResources().getColor(R.color.addr_rl_bg));
					int press = getResources().getColor(R.color.addr_tv_color_select);
					holder.address.setTextColor(press);
					holder.name.setTextColor(press);
					holder.phone.setTextColor(press);
					
					holder.img_select.setVisibility(View.VISIBLE);
					
				}
				else 
				{
					convertView.setBackgroundColor(getResources().getColor(R.color.white));
					int defau = getResources().getColor(R.color.addr_tv_color_default);
					holder.address.setTextColor(defau);
					holder.name.setTextColor(defau);
					holder.phone.setTextColor(defau);
					
					// GONE rather than INVISIBLE, so the check takes no space on rows that are not
					// chosen.
					holder.img_select.setVisibility(View.GONE);
				}
				holder.name.setText(address.getAddressname());
				holder.phone.setText(address.getMobile());
				holder.address.setText(address.getAddress());
			}
			return convertView;
		}
		
		class ADDHolder {
			public TextView address, name, phone;
			public ImageView img_edit, img_select;
		}
	}
	
}
