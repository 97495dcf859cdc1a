/*
 * Shows categories fetched from the server as an expandable list in which each group row holds two
 * image tiles, one per category. onCreate queues a GET request, and its listener pairs the
 * returned entries into MyListItem rows in mData and installs ExampleAdapter. Tapping a tile calls
 * setDataSelect, which records which tile of the row is selected and then expands, re-expands or
 * collapses that row. The single child of an expanded row is a grid of the selected category's
 * subcategories built by MyAdapter. Tapping a grid cell opens TestFragmentActivity with the cell
 * position and the selected category.
 */
package com.renmetia.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.renmetia.R;
import com.renmetia.bean.CategoryEntry;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Categorys;
import com.renmetia.config.ConstantValues;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.widgets.AnimatedExpandableListView;
import com.renmetia.widgets.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class NewSpiceFoodCategoryActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Replaced wholesale by the server's category list in the response listener; the empty list
	 * made in initAdapter only holds until then.
	 */
	private List<CategoryEntry> entries;
	private LayoutInflater inflater;
	private static int[] scfls = new int[7];
	private static int[] bots = new int[7];
	static {
		scfls[0] = R.drawable.scfl_01;
		scfls[1] = R.drawable.scfl_02;
		scfls[2] = R.drawable.scfl_03;
		scfls[3] = R.drawable.scfl_04;
		scfls[4] = R.drawable.scfl_05;
		scfls[5] = R.drawable.scfl_06;
		scfls[6] = R.drawable.scfl_07;

		bots[0] = R.drawable.scfl_bg_01;
		bots[1] = R.drawable.scfl_bg_02;
		bots[2] = R.drawable.scfl_bg_03;
		bots[3] = R.drawable.scfl_bg_04;
		bots[4] = R.drawable.scfl_bg_05;
		bots[5] = R.drawable.scfl_bg_06;
		bots[6] = R.drawable.scfl_bg_07;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shicaifenlei);
		// The dialog stays up until the success listener has built the list and dismisses it.
		showProgressDialog();
		inflater = LayoutInflater.from(this);
		Display display = getWindowManager().getDefaultDisplay();
		// Screen size goes into shared static fields; getGroupView reads winWidth to size the
		// header images, so this must run before any row is bound.
		ConstantValues.winHeight = display.getHeight();
		ConstantValues.winWidth = display.getWidth();

		initAdapter();
		// Assigned after the request is queued; Volley delivers responses on the main thread, so
		// the listener cannot run before onCreate returns and listView is set by the time
		// setAdapter is called on it.
		listView = (AnimatedExpandableListView) findViewById(R.id.scfl_expend_listview);
	}

	private ExampleAdapter adapter;
	private AnimatedExpandableListView listView;

	private void initAdapter() {
		entries = new ArrayList<CategoryEntry>();

		String url = "http://app.orders.example:8080/OrderApi/category?type=2";
		// The anonymous TypeToken subclass keeps the full generic type Data<Data4Categorys> at
		// runtime so the response body can be parsed into it.
		GsonRequest<Data<Data4Categorys>> myReq = new GsonRequest<Data<Data4Categorys>>(
				Method.GET, url,
				new TypeToken<Data<Data4Categorys>>() {
				}, null, createMyReqSuccessListener(), errorListener);

		HttpManager.getInstance().addToRequestQueue(myReq);

	}

	/**
	 * Rows of the list, each holding one or two categories; ExampleAdapter, the grid clicks and
	 * setDataSelect all read it, and setDataSelect writes each row's select value.
	 */
	private List<MyListItem> mData = new ArrayList<MyListItem>();

	private Response.Listener<Data<Data4Categorys>> createMyReqSuccessListener() {
		return new Response.Listener<Data<Data4Categorys>>() {
			@Override
			public void onResponse(Data<Data4Categorys> response) {
				// On a null response no list is built, but the progress dialog is still dismissed
				// below.
				if (response != null) {
					entries = response.getData().getCategorys();
					adapter = new ExampleAdapter(NewSpiceFoodCategoryActivity.this);
					Log.e("ffc", "entry.size ==" + entries.toString());
					// Group the categories in pairs, one pair per list row
					int temp = 0;
					// temp indexes the first entry not yet placed; a pair is taken while two
					// entries remain, and a lone last entry is added only when i reaches temp.
					// With 5 entries: i=0 adds (0,1) and temp=2, i=1 adds (2,3) and temp=4, i=2
					// and i=3 add nothing, i=4 adds entry 4 alone, giving 3 rows; with 4 entries
					// only 2 rows are made.
					for (int i = 0; i < entries.size(); i++) {
						if (entries.size() > temp + 1) {
							MyListItem item = new MyListItem();
							item.addItem(entries.get(temp));
							item.addItem(entries.get(temp + 1));
							mData.add(item);
							temp = temp + 2;
						} else if (i == temp) {
							MyListItem item = new MyListItem();
							item.addItem(entries.get(i));
							mData.add(item);
						}

					}

					adapter.setData(mData);

					listView.setAdapter(adapter);
					// Removes the default expand and collapse arrow from group rows.
					listView.setGroupIndicator(null);
				}
				dismissProgressDialog();
			}
		};
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void findViewById() {

	}

	/**
	 * Group opened by the last call that expanded a closed row; it is collapsed when a different
	 * row is tapped.
	 */
	private int select_index;
	/**
	 * Holds either the row's previous select or, when the same tile is tapped again, the new
	 * select; comparing it with select decides between re-expanding and collapsing.
	 */
	private int temp_select = -1;

	/**
	 * Handles a tap on tile select (0 left, 1 right) of the group at position firstVisibleItem,
	 * the value the callers pass. Only the tapped row keeps a select value and all others are set
	 * to -1. Cases: a closed row is expanded and scrolled to. An open row tapped on its other tile
	 * goes from select 1 to 0 with temp_select 1, and is collapsed and expanded again so its grid
	 * is bound for the new category. An open row tapped on the same tile gets select -1 and is
	 * collapsed.
	 */
	public void setDataSelect(int firstVisibleItem, int select) {
		// Opening a different row closes the one opened before.
		if (firstVisibleItem != select_index)
			listView.collapseGroup(select_index);
		for (int i = 0; i < mData.size(); i++) {
			if (firstVisibleItem == i) {
				if (!listView.isGroupExpanded(firstVisibleItem)
						|| mData.get(i).getSelect() != select) {
					temp_select = mData.get(i).getSelect();
					mData.get(i).setSelect(select);

				} else {
					mData.get(i).setSelect(-1);
					temp_select = select;
				}
			} else {
				mData.get(i).setSelect(-1);
			}
		}
		if (listView.isGroupExpanded(firstVisibleItem)) {
			if (temp_select != select) {
				listView.collapseGroup(firstVisibleItem);
				// Collapsing and expanding again makes the child grid bind anew with the new
				// select value.
				listView.setSelection(firstVisibleItem);
				listView.expandGroup(firstVisibleItem);
			} else
				listView.collapseGroup(firstVisibleItem);

		} else {

			Log.e("ffc", "6666666");
			listView.expandGroup(firstVisibleItem);
			listView.setSelection(firstVisibleItem);
			select_index = firstVisibleItem;
		}
	}

	/**
	 * One list row: the categories the pairing loop put in it, in insertion order, plus select,
	 * the index in data of the tapped tile or -1 for none; select starts at 0 as an int field
	 * default.
	 */
	class MyListItem {
		private int select;
		private ArrayList<CategoryEntry> data = new ArrayList<CategoryEntry>();

		public void addItem(CategoryEntry item) {
			// contains relies on CategoryEntry.equals; an entry equal to one already present is
			// not added, leaving the row with a single tile.
			if (!data.contains(item)) {
				data.add(item);
			}
		}

		public void remove(CategoryEntry item) {
			if (data.contains(item)) {
				data.remove(item);
			}
		}

		public ArrayList<CategoryEntry> getData() {
			return data;
		}

		public int getSelect() {
			return select;
		}

		public void setSelect(int select) {
			this.select = select;
		}

	}

	/**
	 * Adapter for the list of {@link MyListItem}s.
	 */
	private class ExampleAdapter
			extends
			AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private List<MyListItem> groupItems;

		public ExampleAdapter(Context context) {
		}

		public void setData(List<MyListItem> data) {
			groupItems = data;
		}

		@Override
		public CategoryEntry getChild(int groupPosition, int childPosition) {
			// Reads mData directly rather than groupItems; both refer to the same list once
			// setData(mData) has run.
			return mData.get(groupPosition).getData().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Each expanded group has exactly one child, per getRealChildrenCount, whose grid lists
		 * the subcategories of the selected entry. The visible arrow, left for select 0 and right
		 * for 1, points at the tapped tile. When select is -1 the view is returned without
		 * rebinding.
		 */
		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_child, null);
				holder = new ChildHolder();
				holder.left_arrow = (ImageView) convertView
						.findViewById(R.id.view_child_left_arrow);
				holder.right_arrow = (ImageView) convertView
						.findViewById(R.id.view_child_right_arrow);
				holder.mGridView = (MyGridView) convertView
						.findViewById(R.id.view_child_grid);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			MyListItem item = mData.get(groupPosition);
			if (item.getSelect() != -1) {
				CategoryEntry entry = item.getData().get(item.getSelect());
				if (entry != null) {
					if (item.getSelect() == 0) {
						holder.left_arrow.setVisibility(View.VISIBLE);
						holder.right_arrow.setVisibility(View.GONE);
					} else if (item.getSelect() == 1) {
						holder.left_arrow.setVisibility(View.GONE);
						holder.right_arrow.setVisibility(View.VISIBLE);
					}

					// A new MyAdapter is made on every bind; because its setData appends, starting
					// fresh keeps earlier subcategories out of the grid.
					MyAdapter myAdapter = new MyAdapter();
					myAdapter.setData(entry.getSubcategorys());
					// parentId lets a grid click find this row's selected category in mData.
					myAdapter.setParentId(groupPosition);
					holder.mGridView.setAdapter(myAdapter);
				}

			}

			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public MyListItem getGroup(int groupPosition) {
			return groupItems.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupItems.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			MyListItem item = getGroup(groupPosition);
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.view_header, parent,
						false);
				holder.img0 = (NetworkImageView) convertView
						.findViewById(R.id.scfl_head_img0);
				holder.img1 = (NetworkImageView) convertView
						.findViewById(R.id.scfl_head_img1);
				holder.rl0 = (RelativeLayout) convertView
						.findViewById(R.id.scfl_rl0);
				holder.rl1 = (RelativeLayout) convertView
						.findViewById(R.id.scfl_rl1);

				// Both images share one params object sized to half the screen width with a
				// 500:350 aspect, so a winWidth of 1080 gives 540 by 378 pixels.
				RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) holder.img0
						.getLayoutParams();
				params0.width = (int) (ConstantValues.winWidth * 1.0 / 2);
				params0.height = params0.width * 350 / 500;
				holder.img0.setLayoutParams(params0);
				holder.img1.setLayoutParams(params0);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			if (item != null) {
				if (item.getData().size() > 1) {
					holder.rl1.setVisibility(View.VISIBLE);

				} else {
					// INVISIBLE rather than GONE keeps the second tile's space in the layout when
					// the row holds one category.
					holder.rl1.setVisibility(View.INVISIBLE);
				}

				for (int i = 0; i < item.getData().size(); i++) {
					Log.e("ffc", "url==" + item.getData().get(i).getCaturl());
					// Index 0 binds the left image and every later index the right; the pairing
					// loop puts at most two entries in a row.
					NetworkImageView img = i == 0 ? holder.img0 : holder.img1;
					img.setImageUrl(item.getData().get(i).getCaturl(),
							HttpManager.getInstance().getImageLoader());
				}

				// Listeners are set on every bind because a recycled view may have belonged to
				// another group position.
				holder.rl0.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setDataSelect(groupPosition, 0);
					}
				});

				holder.rl1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setDataSelect(groupPosition, 1);
					}
				});
				return convertView;
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private static class GroupHolder {
		NetworkImageView img0;
		NetworkImageView img1;
		RelativeLayout rl0;
		RelativeLayout rl1;
	}

	private static class ChildHolder {
		MyGridView mGridView;
		ImageView left_arrow;
		ImageView right_arrow;
	}

	/**
	 * Grid adapter for one row's subcategories; getView inflates a new view for each position and
	 * does not reuse convertView.
	 */
	class MyAdapter extends BaseAdapter {

		private ArrayList<CategoryEntry> data = new ArrayList<CategoryEntry>();
		/**
		 * Position of the owning row in mData; -1 until setParentId is called, which
		 * getRealChildView does right after setData.
		 */
		private int parentId = -1;

		public void setParentId(int parentId) {
			this.parentId = parentId;
		}

		public void setData(List<CategoryEntry> d) {
			if (d != null) {
				data.addAll(d);
				this.notifyDataSetChanged();
				Log.e("ffc", "data.size==" + d.size());
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CategoryEntry getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = inflater.inflate(R.layout.view_child_item, null);
			ImageView img = (ImageView) view
					.findViewById(R.id.view_child_item_space);
			TextView text = (TextView) view
					.findViewById(R.id.view_child_item_tv);
			// Hides the spacer image at positions 2, 5, 8 and so on, every third cell counting
			// from 1.
			if ((position + 1) % 3 == 0) {
				img.setVisibility(View.INVISIBLE);
			}
			text.setText(data.get(position).getCategoryname());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("select", position);
					// The category is looked up when the cell is clicked, using the row's select
					// value at that moment, and passed as a Serializable extra.
					bundle.putSerializable("entry", mData.get(parentId).getData().get(mData.get(parentId).getSelect()));
					openActivity(TestFragmentActivity.class, bundle);
				}
			});
			return view;
		}

	}

	/**
	 * Handles taps on TextViews tagged with a CategoryEntry; an empty label is ignored, otherwise
	 * SpiceFoodListActivity opens with the category id as search key and show_which_result 10002.
	 */
	@Override
	public void onClick(View v) {
		TextView tv = (TextView) v;
		if (!"".equals(tv.getText().toString())) {
			Bundle bundle = new Bundle();
			bundle.putString("search_result_key_word", ((CategoryEntry) tv
					.getTag()).getCategoryid());
			bundle.putInt("show_which_result", 10002);
			openActivity(SpiceFoodListActivity.class, bundle);
		}

	}
}
