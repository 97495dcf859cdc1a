/*
 * Loads a catalog of ingredient categories from a remote service and shows each leaf category as a
 * titled grid inside a horizontal scroller. Tapped ingredients are added to a selection list
 * stored on the application object, so the selection outlives this screen, and they appear as
 * removable chips in a second grid. onCreate calls findViewById, initView, initListener and
 * requestData in that order: initView needs the grid found first, and the request needs the
 * success listener built first. The search button passes the mode and dish id on to the result
 * screen, or sends the user to log in.
 */
package com.renmetia.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.CategoryEntry;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4AllSpiceFood;
import com.renmetia.bean.DishEntry;
import com.renmetia.bean.SmartSelectedItemEntry;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.widgets.Navigation;
import com.renmetia.widgets.NavigationHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class SmartSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener {
	public List<Navigation> autoSelectElements;
	private BaseApplication application;
	private NavigationHorizontalScrollView mHorizontalScrollView;
	private SmartSelectAdapter autoSelectAdapter;
	private GridView selectedItemsGridView;
	private List<SmartSelectedItemEntry> selectedItemList;// 已经选择的项目列表
	private SelectedItemsAdapter selectedItemsAdapter;
	private View.OnClickListener selectedItemOnClickListener;
	private Response.Listener<Data<Data4AllSpiceFood>> requestSuccessListener;
	private Button searchButton ;
	/**
	 * Stays 0 unless the launching intent carries "from_which_activity"; it is forwarded to the
	 * result screen as "show_which_mode".
	 */
	private int ssrMode = 0;
	/** The recipe being changed (mode 10005), handed on to the result screen. */
	private String myDishId;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume, so a screen opened without extras clears the shared
		// selection each time it comes back to the front; the notify then redraws the chips.
		setSSRMode();
		selectedItemsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_select);
		autoSelectElements = new ArrayList<Navigation>();
		mHorizontalScrollView = (NavigationHorizontalScrollView) findViewById(R.id.horizontal_scrollview);
		mHorizontalScrollView.setImageView(
				(ImageView) findViewById(R.id.iv_pre),
				(ImageView) findViewById(R.id.iv_next));
		autoSelectAdapter = new SmartSelectAdapter(this, R.layout.navigation_item,
				autoSelectElements, this);
        mHorizontalScrollView.setAdapter(autoSelectAdapter);
        
        searchButton =(Button)findViewById(R.id.btn_search_autoselect);
        searchButton.setOnClickListener(this);
		findViewById();
		initView();
		initListener();
		requestData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findViewById() {
		selectedItemsGridView = (GridView) findViewById(R.id.selectedItemsGridView);
	}

	@Override
	protected void initView() {
		selectedItemsAdapter = new SelectedItemsAdapter();
		application = (BaseApplication) getApplication();
		// The list is shared with the application, not copied, so additions and removals here are
		// visible to any screen that reads smartSelectedItems.
		selectedItemList = application.smartSelectedItems;
		// Must come after the list is assigned above, because the no-extras branch clears that
		// list.
		setSSRMode();
		selectedItemsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		selectedItemsGridView.setAdapter(selectedItemsAdapter);
	}

	private void setSSRMode() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so the mode falls back to 0.
			ssrMode = bundle.getInt("from_which_activity");
			myDishId = bundle.getString("myDishId");
		} else {
			selectedItemList.clear();
		}
	}

	private void initListener() {
		selectedItemOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayToast(String.valueOf(v.getId()));
				// the delete icon's id holds the item's position
				selectedItemList.remove(v.getId());
				selectedItemsAdapter.notifyDataSetChanged();
			}
		};
		requestSuccessListener = new Response.Listener<Data<Data4AllSpiceFood>>() {

			@Override
			public void onResponse(Data<Data4AllSpiceFood> response) {
				// Builds one navigation page per leaf category. A leaf top-level category gives a
				// page titled with its own name. A non-leaf one gives a page per leaf subcategory,
				// titled "parent-sub", for example "Meat" with a leaf "Beef" gives "Meat-Beef".
				// Non-leaf subcategories get no page.
				CategoryEntry[] categoryEntries = response.getData()
						.getCategorys();
				for (CategoryEntry entry : categoryEntries) {
					String parent = entry.getCategoryname();
					if (entry.isIsleaf()) {
						ArrayList<DishEntry> temp1 = new ArrayList<DishEntry>();
						for (int i = 0; i < entry.getSpices().length; i++) {
							temp1.add(entry.getSpices()[i]);
						}
						Navigation navigation = new Navigation(parent, temp1);
						autoSelectElements.add(navigation);
					} else {
						for (CategoryEntry subEntry : entry.getSubcategorys()) {
							if (subEntry.isIsleaf()) {
								ArrayList<DishEntry> temp1 = new ArrayList<DishEntry>();
								for (int i = 0; i < subEntry.getSpices().length; i++) {
									temp1.add(subEntry.getSpices()[i]);
								}
								Navigation navigation = new Navigation(parent
										+ "-" + subEntry.getCategoryname(),
										temp1);
								autoSelectElements.add(navigation);
							}
						}
					}
				}
				// The scroller reads autoSelectElements directly, so it only shows the parsed
				// pages after this notify. The progress dialog opened in requestData is closed
				// here.
				autoSelectAdapter.notifyDataSetChanged();
				dismissProgressDialog();
				Log.i("onSuccess", "parse OK");
			}
		};
	}

	private void requestData() {
		showProgressDialog();
		// The parsed response reaches requestSuccessListener, which is why initListener must run
		// before this method.
		String requestUrl = "http://api.example:8080/OrderApi/getAllSpiceFood";
		GsonRequest<Data<Data4AllSpiceFood>> request = new GsonRequest<Data<Data4AllSpiceFood>>(Request.Method.GET,
				requestUrl,new TypeToken<Data<Data4AllSpiceFood>>(){}, null, requestSuccessListener, errorListener);
		HttpManager.getInstance().addToRequestQueue(request);
	}

	/**
	 * Caches the name and delete views of a chip cell so a recycled view needs no new lookups.
	 */
	class ViewHolder {
		ImageView deleteItem;
		TextView itemName;
	}

	/**
	 * Fills one category's grid with ingredient cells, each showing a name and a thumbnail loaded
	 * through the shared Volley image loader.
	 */
	class AutoSelectElementsAdapter extends ArrayAdapter<DishEntry> {

		public AutoSelectElementsAdapter(Context context, int resource,
				List<DishEntry> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.lautoselect_list_item, null);
			}
			NetworkImageView imgView = (NetworkImageView) convertView
					.findViewById(R.id.id_autoselect_item_img);
			TextView txtView = (TextView) convertView
					.findViewById(R.id.id_autoselect_item_name);
			DishEntry entry = getItem(position);
			Log.d("SmartSelectActivity", position + entry.getName());

			txtView.setText(entry.getName());
			imgView.setDefaultImageResId(R.drawable.default_waiting_img);
			imgView.setErrorImageResId(R.drawable.default_waiting_img);
			// Clearing the URL first means a recycled cell does not later receive the image of the
			// entry it showed before. The no_image drawable then fills the cell.
			if (entry.getThumb() == null) {
				imgView.setImageUrl(null, HttpManager.getInstance().getImageLoader());
				imgView.setImageResource(R.drawable.no_image);
			} else {
				imgView.setImageUrl(entry.getThumb(), HttpManager.getInstance().getImageLoader());
			}
			return convertView;
		}
	}
	
	/**
	 * Renders one page per category. Every inner grid gets the activity as its item-click
	 * listener, so the parent in onItemClick is always such an inner grid.
	 */
	class SmartSelectAdapter extends ArrayAdapter<Navigation> {
		private AdapterView.OnItemClickListener listener;
		public SmartSelectAdapter(Context context, int resource,
				List<Navigation> objects,AdapterView.OnItemClickListener listener) {
			super(context, resource, objects);
			this.listener = listener;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.navigation_item, null);
			}
			Navigation oneElem = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.id_autoselect_name);
			GridView elements = (GridView) convertView.findViewById(R.id.id_autoselect_gridview);
			elements.setOnItemClickListener(listener);
			title.setText(oneElem.getTitle());
			// Creates a new inner adapter on every bind, so a recycled page shows the current
			// category's ingredients.
			elements.setAdapter(new AutoSelectElementsAdapter(getContext(), R.layout.lautoselect_list_item, oneElem.getChildElem()));
			return convertView;
		}
	}
	/**
	 * Reads selectedItemList live, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class SelectedItemsAdapter extends BaseAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		public SelectedItemsAdapter() {
		}

		@Override
		public int getCount() {
			return selectedItemList.size();
		}

		@Override
		public SmartSelectedItemEntry getItem(int position) {
			return selectedItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used; the chip's position is passed through the view id instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHolder viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.smart_selected_item,
						null);
				viewHolder.itemName = (TextView) convertView
						.findViewById(R.id.itemName);
				viewHolder.deleteItem = (ImageView) convertView
						.findViewById(R.id.deleteItem);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.itemName.setText(this.getItem(position).getName());
			// Reset on each bind because cells are recycled. The shared delete listener reads this
			// id back as the list position.
			viewHolder.deleteItem.setId(position);
			viewHolder.deleteItem
					.setOnClickListener(selectedItemOnClickListener);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast holds because only the inner category grids register this listener.
		AutoSelectElementsAdapter elementsAdapter = (AutoSelectElementsAdapter) parent
				.getAdapter();
		DishEntry currenEntry = elementsAdapter.getItem(position);
		SmartSelectedItemEntry sltEntry = new SmartSelectedItemEntry();
		sltEntry.setName(currenEntry.getName());
		sltEntry.setId(currenEntry.getId());

		// At 15 or more items the tap is refused with a toast and nothing is added. Duplicates are
		// caught by contains, which uses SmartSelectedItemEntry's equals on a new instance, so
		// whether a repeat tap is ignored depends on how that class compares entries.
		if (selectedItemList.size() >= 15) {
			displayToast("最多选择15种食材");
		} else if (!selectedItemList.contains(sltEntry)) {

			selectedItemList.add(sltEntry);
			selectedItemsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_autoselect:
			Bundle bundle = new Bundle();
			// With no logged-in user, the login screen is opened with 11005 under
			// "to_which_activity" in place of the search.
			if (application.user == null) {
				displayToast("请您先登录");
				bundle.putInt("to_which_activity", 11005);
				openActivity(LoginActivity.class, bundle);
			} else {
				bundle.putInt("show_which_mode",ssrMode);
				bundle.putString("myDishId", myDishId);
				// Tells the result screen that the user picked ingredients here; myDishId may be
				// null when the launch extras had none.
				bundle.putBoolean("picked", true);
				openActivity(SmartSelectResultActivity.class, bundle);
			}
			break;
		default:
			break;
		}
	}
}
