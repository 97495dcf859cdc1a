/*
 * Lists dishes for a category or a search keyword in a pull-to-refresh grid, with a sort bar and
 * pages of 30 items. Each onResume rebuilds the base URL from the intent extras. Every request
 * then takes currentRequesturl, which is the base URL plus any sort parameters, and appends the
 * paging offset. The shared success listener replaces dishEntries for the first page and appends
 * later pages, and the adapter always reads the dishEntries field. Tapping an item stores it on
 * the application object and opens a detail screen chosen by the item's type.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4DishesList;
import com.renmetia.bean.DishEntry;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.widgets.AutoClearEditText;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SpiceFoodListActivity extends BaseActivity {

	private GridView gridview;
	private PullToRefreshGridView pullToRefreshGridView;

	private int fromWhichActivity;

	/**
	 * Base URL from the intent extras, with no sort or paging parameters; every sort option
	 * rebuilds from it so parameters never pile up.
	 */
	private String initialRequestUrl;
	/**
	 * Base URL plus the chosen sort parameters; load-more requests reuse it so later pages keep
	 * the same order.
	 */
	private String currentRequesturl;

	private ImageView imageDefault;
	private ImageView imageNewest;
	private ImageView imageSale;
	private ImageView imagePrice;

	private AutoClearEditText mEditText;

	private List<DishEntry> dishEntries = new ArrayList<DishEntry>();
	private SpiceFoodListAdapter adapter;

	private SortBarOnClickListener sortBarOnClickListener;
	private Response.Listener<Data<Data4DishesList>> requestSuccessListener;

	/**
	 * Records which price direction was sent last, so repeated taps on the price button alternate
	 * between direction=1 and direction=0.
	 */
	private boolean isLastOrderByPrice;

	private int pagingNumber = 30;
	/**
	 * Offset of the next page: 0, then 30, 60 and so on. A value of 0 also tells the success
	 * listener to replace the list instead of appending.
	 */
	private int pagingStart = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spice_food_list);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from a detail screen rebuilds the URL,
		// drops any chosen sort and loads the first page again.
		initData();
		showProgressDialog();
		requestData(currentRequesturl);
	}

	private void initData() {

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Codes 10002 and 100001 both build a category URL that uses the keyword extra as the
			// category id. Code 10003 builds a search URL with the keyword URL-encoded as UTF-8,
			// so a space becomes "+". Any other code leaves initialRequestUrl as it was.
			switch (extras.getInt("show_which_result")) {
			case 10002:
			case 100001:
				initialRequestUrl = "http://app.shop.example:8080/OrderApi/category/dishes?categoryid="
						+ extras.getString("search_result_key_word");
				break;
			case 10003:
				try {
					initialRequestUrl = "http://app.shop.example:8080/OrderApi/search?keyword="
							+ URLEncoder.encode(
									extras.getString("search_result_key_word"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.e(SpiceFoodListActivity.class.getSimpleName(), "Unsupported encoding exception");
				}
				break;
			default:
				break;
			}
		}
		// Resetting the sort toggle and the offset here means each resume starts from the unsorted
		// first page.
		currentRequesturl = initialRequestUrl;
		isLastOrderByPrice = false;
		pagingStart = 0;
	}

	private void initListener() {
		requestSuccessListener = new Response.Listener<Data<Data4DishesList>>() {

			@Override
			public void onResponse(Data<Data4DishesList> response) {
				if (response != null) {
					Log.e("ffc","onresponse=="+response.getData().getDishEntryList());
					// Page 0 swaps in a new list reference, which the grid still shows because the
					// adapter reads the dishEntries field on every call. Later pages are added to
					// the end of the list that the earlier response supplied.
					if (pagingStart == 0) {
						dishEntries = response.getData().getDishEntryList();
					} else {
						dishEntries.addAll(response.getData().getDishEntryList());
					}
					adapter.notifyDataSetChanged();
					
					// Ends the pull-to-refresh indicator started by the pull gesture.
					pullToRefreshGridView.onRefreshComplete();
				}
				dismissProgressDialog();

			}
		};

		sortBarOnClickListener = new SortBarOnClickListener();
		gridview.setOnItemClickListener(new ItemClickListener());

		imageDefault.setOnClickListener(sortBarOnClickListener);
		imageNewest.setOnClickListener(sortBarOnClickListener);
		imagePrice.setOnClickListener(sortBarOnClickListener);
		imageSale.setOnClickListener(sortBarOnClickListener);
	}

	private void requestData(String requestUrl) {

		// Only the local copy changes, not the field passed in. The base URLs already carry a
		// query string, so paging is joined with "&". For example, a current URL ending in
		// &orderby=sale&direction=0 with pagingStart 30 becomes
		// ...&orderby=sale&direction=0&start=30&num=30.
		requestUrl += ("&start=" + pagingStart + "&num=" + pagingNumber);
		GsonRequest<Data<Data4DishesList>> requestForSearchResultList = new GsonRequest<Data<Data4DishesList>>(
				Request.Method.GET, requestUrl,
				new TypeToken<Data<Data4DishesList>>() {
				}, null, requestSuccessListener, errorListener);

		HttpManager.getInstance().addToRequestQueue(requestForSearchResultList);

	}

	@Override
	protected void findViewById() {
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridView);
		// The adapter and the item click listener are attached to this inner GridView, not to the
		// pull-to-refresh wrapper.
		gridview = pullToRefreshGridView.getRefreshableView();
		
		imageDefault = (ImageView) findViewById(R.id.imageDefault);
		imageNewest = (ImageView) findViewById(R.id.imageNewest);
		imageSale = (ImageView) findViewById(R.id.imageSale);
		imagePrice = (ImageView) findViewById(R.id.imagePrice);
		
		mEditText = (AutoClearEditText) findViewById(R.id.searchKeyWord);
	}

	@Override
	protected void initView() {
		adapter = new SpiceFoodListAdapter();
		gridview.setAdapter(adapter);
		// Not focusable, so a tap never opens the keyboard here; the click is forwarded to
		// goSearchResult instead.
		mEditText.setFocusable(false);
		
		
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSearchResult(v);
			}
		});
		
		//上拉加载更多
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//refresh 加载更多
				pagingStart += pagingNumber; 
				requestData(currentRequesturl);
			}
		});
	}

	public void openSearchActivity(View view) {
		openActivity(SearchActivity.class);
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SpiceFoodListAdapter adapter = (SpiceFoodListAdapter) parent.getAdapter();
			DishEntry dishEntry = (DishEntry) adapter.getItem(position);
			
			// The chosen entry is kept on the application object for the next screen. Its id goes
			// into the DISH_ID extra that SpiceFoodDetailsActivity reads.
			BaseApplication baseApplication = (BaseApplication) getApplication();
			baseApplication.currentDishEntry = dishEntry;
			
			Bundle bundle = new Bundle();
			bundle.putString("DISH_ID", dishEntry.getId());
			
			// Type "1" opens DishDetailsActivity and type "2" opens SpiceFoodActivity; an entry of
			// any other type opens nothing.
			if (dishEntry.getType().equals("1")) {
				openActivity(DishDetailsActivity.class, bundle);
			} 
			
			if(dishEntry.getType().equals("2")) {
				openActivity(SpiceFoodActivity.class, bundle);
			}			
		}
	}

	class SortBarOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ImageView iv = (ImageView) v;
			// Every case starts from initialRequestUrl, so only one sort is applied at a time. For
			// price, the first tap sends direction=1 and a second tap sends direction=0. Choosing
			// any other option resets the toggle, so the next price tap sends direction=1 again.
			switch (iv.getId()) {
			case R.id.imageDefault:
				isLastOrderByPrice = false;
				currentRequesturl = initialRequestUrl;
				break;
			case R.id.imageNewest:
				isLastOrderByPrice = false;
				currentRequesturl = initialRequestUrl + "&orderby=newest&direction=0";
				break;
			case R.id.imageSale:
				isLastOrderByPrice = false;
				currentRequesturl = initialRequestUrl + "&orderby=sale&direction=0";
				break;
			case R.id.imagePrice:
				if (isLastOrderByPrice) {
					isLastOrderByPrice = false;
					currentRequesturl = initialRequestUrl + "&orderby=price&direction=0";
				} else {
					isLastOrderByPrice = true;
					currentRequesturl = initialRequestUrl + "&orderby=price&direction=1";
				}
				break;
			default:
				currentRequesturl = initialRequestUrl;
				break;
			}
			showProgressDialog();
			//sort 重置加载更多
			pagingStart = 0;
			requestData(currentRequesturl);
		}
	}

	// 适配器
	private class SpiceFoodListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SpiceFoodListAdapter() {
			super();
			this.inflater = LayoutInflater.from(SpiceFoodListActivity.this);
		}

		@Override
		public int getCount() {
			return dishEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return dishEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DishEntry dishEntry = (DishEntry) getItem(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.spice_food_list_item,
						parent, false);
				holder.imageView = (NetworkImageView) convertView
						.findViewById(R.id.imageview);
				holder.itemName = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.itemPrice = (TextView) convertView
						.findViewById(R.id.item_price);
				holder.itemUnit = (TextView) convertView
						.findViewById(R.id.item_unit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Default and error images are set on every bind, for recycled rows and newly inflated
			// rows alike.
			holder.imageView.setDefaultImageResId(R.drawable.default_waiting_img);
			holder.imageView.setErrorImageResId(R.drawable.default_waiting_img);
			holder.imageView.setImageUrl(dishEntry.getThumb(), HttpManager.getInstance().getImageLoader());
			holder.itemName.setText(dishEntry.getName());
			
			if ((dishEntry.getPromotePrice()) == null) {
				holder.itemPrice.setText("￥"+dishEntry.getPrice());
			} else {
				holder.itemPrice.setText("￥"+dishEntry.getPromotePrice());
			}
			
			// Measure and unit are joined with no separator; measure "500" and unit "g" give
			// "/500g".
			holder.itemUnit.setText("/"+dishEntry.getMeasure() + dishEntry.getUnit());

			return convertView;
		}

		/**
		 * 缓存
		 *
		 */
		private class ViewHolder {
			NetworkImageView imageView;
			TextView itemName;
			TextView itemPrice;
			TextView itemUnit;
		}

	}

}
