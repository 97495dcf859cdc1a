/*
 * Shows a list of sample days in which each row offers a morning and an afternoon slot, and
 * tapping a slot makes it the only choice in the whole list. getData fills mData before the
 * adapter is created, DateAdapter draws each day from its type, and setSelect rewrites every day's
 * type and redraws. A type of 0 means no slot is chosen on that day.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;

import java.util.ArrayList;

public class AddressDateActivity extends BaseActivity {
	
	private LayoutInflater inflater;
	private ListView mListView;
	private DateAdapter mAdapter;
	public ArrayList<MyDate> mData = new ArrayList<MyDate>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_date_choise);
		inflater = LayoutInflater.from(this);
		getData();
		findViewById();
		initView();
	}

	public void getData()
	{
		// Builds four days labelled "8/20" to "8/23"; the day at index 1 starts with its afternoon
		// chosen.
		for(int i = 0 ; i < 4 ; i++)
		{
			MyDate date = new MyDate();
			date.setDay("8/2" + i);
			date.setWeek("周一");
			date.setType(0);
			if(1 == i)
				date.setType(TYPE_AFERTNOON);
			mData.add(date);
		}
	}
	
	@Override
	protected void findViewById() {
		mListView = (ListView) findViewById(R.id.addr_date_listview);
	}

	@Override
	protected void initView() {
		mAdapter = new DateAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Values stored in MyDate.type; 0, which setSelect uses when clearing, means neither slot.
	 */
	public static final int TYPE_MORNING = 1;
	public static final int TYPE_AFERTNOON = 2;
	
	class MyDate
	{
		private String day;
		private String week;
		private int type;//1 morning 2 afertnoon
		public String getDay()
		{
			return day;
		}
		public void setDay(String day)
		{
			this.day = day;
		}
		public String getWeek()
		{
			return week;
		}
		public void setWeek(String week)
		{
			this.week = week;
		}
		public int getType()
		{
			return type;
		}
		public void setType(int type)
		{
			this.type = type;
		}
	}
	
	class DateAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public MyDate getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Clears every day to 0 and sets only the given position, so at most one slot is chosen
		 * across all days; for example, setSelect(2, TYPE_MORNING) leaves only day 2 with a
		 * morning check.
		 */
		public void setSelect(int position,int type)
		{
			for(int i = 0 ; i < mData.size() ; i++)
			{
				MyDate date = mData.get(i);
				date.setType(0);
				if(position == i)
				{
					date.setType(type);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ADDHolder holder;
			// Inflates and caches the child views once per row view, and reuses them through the
			// tag when the list recycles that view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.address_date_item, null);
				holder = new ADDHolder();
				holder.day = (TextView) convertView.findViewById(R.id.date_item_day);
				holder.week = (TextView) convertView.findViewById(R.id.date_item_weak);
				
				holder.img_afertnoon = (ImageView) convertView.findViewById(R.id.date_item_select_afertnoon);
				holder.img_morning = (ImageView) convertView.findViewById(R.id.date_item_select_morning);
				
				holder.rl_afertnoon = (RelativeLayout) convertView.findViewById(R.id.date_item_rl_afertnoon);
				holder.rl_morning = (RelativeLayout) convertView.findViewById(R.id.date_item_rl_morning);
				convertView.setTag(holder);
			} else {
				holder = (ADDHolder) convertView.getTag();
			}
			if (holder != null) {
				MyDate date = mData.get(position);
				// Both checks are hidden first so a recycled row does not keep the previous day's
				// mark; the switch then shows at most one.
				holder.img_morning.setVisibility(View.INVISIBLE);
				holder.img_afertnoon.setVisibility(View.INVISIBLE);
				holder.day.setText(date.getDay());
				holder.week.setText("[" + date.getWeek() + "]" );
				
				// Listeners are set on every bind because a recycled row can stand for a different
				// position.
				holder.rl_afertnoon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setSelect(position, TYPE_AFERTNOON);
					}
				});
				holder.rl_morning.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setSelect(position, TYPE_MORNING);
					}
				});
				
				switch (date.getType()) {
				case TYPE_MORNING:
					holder.img_morning.setVisibility(View.VISIBLE);
					break;
				case TYPE_AFERTNOON:
					holder.img_afertnoon.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			return convertView;
		}

		class ADDHolder {
			public TextView day, week;
			public RelativeLayout rl_afertnoon,rl_morning;
			public ImageView img_morning, img_afertnoon;
		}
	}
}
