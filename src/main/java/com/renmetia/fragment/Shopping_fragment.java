/*
 * Shows one filtered page of the signed-in user's shopping cart as a list that is sized to its
 * full content. getInstance stores the filter type and window size as arguments, and onCreate
 * reads them back. onCreate also builds the cart URL from the user token and creates the success
 * listener. onCreateView attaches CartAdapter and posts loadRunnable 200 ms later, and
 * setUserVisibleHint cancels that post when the page is hidden. The response replaces lsCartItems,
 * which the adapter reads, and then resizes the ListView. The host must be
 * NewShoppingCartActivity, because its error listener is fetched by a cast.
 */
package com.renmetia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.BaseCartItem;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Carts;
import com.renmetia.ui.NewShoppingCartActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class Shopping_fragment extends Fragment {

	private ListView mListView;
	private Response.Listener<Data<Data4Carts>> requestSuccessListener;
	private  String requestUrl;
	private CartAdapter cartAdapter;
	private List<BaseCartItem> lsCartItems = new ArrayList<BaseCartItem>();
	private Handler uIHandler = new Handler();
	private BaseApplication baseApplication;
	private String type;
	private int winWidth;
	private int winHei;
	/**
	 * Keys "type", "width" and "hei" must match the ones onCreate reads.
	 */
	public static Shopping_fragment getInstance(String data_type, int wi, int hei) {
		Bundle bundle = new Bundle();
		Shopping_fragment f = new Shopping_fragment();
		bundle.putString("type", data_type);
		bundle.putInt("width", wi);
		bundle.putInt("hei", hei);
		f.setArguments(bundle);
		return f;
	}

	ArrayList<String> data = new ArrayList<String>();

	/**
	 * Appends 30 strings to data on every call, so each onCreate adds 30 more.
	 */
	private void getData() {
		for (int i = 0; i < 30; i++) {
			data.add("test data +" + i);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments, type stays null and winWidth and winHei stay 0.
		if (bundle != null) {
			type = bundle.getString("type");
			winHei = bundle.getInt("hei");
			winWidth = bundle.getInt("width");
		}
		baseApplication = (BaseApplication) getActivity().getApplication();
		// The URL ends in "&filter=" so requestData can append the filter value directly, e.g.
		// "…&filter=" plus "2".
		requestUrl = "http://app.vendor.example:8080/OrderApi/getcart?token=" + baseApplication.user.getToken() + "&filter=";
		// The listener must exist before loadRunnable runs, because requestData hands the current
		// requestSuccessListener reference to the request.
		initListener();
		getData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Removes a load still waiting out its 200 ms delay; becoming visible again does not
		// re-post it, since only onCreateView posts loads.
		if (!isVisibleToUser) {
			uIHandler.removeCallbacks(loadRunnable);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shopping_list_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.swipe_listview);
		cartAdapter = new CartAdapter();
		mListView.setAdapter(cartAdapter);
		uIHandler.postDelayed(loadRunnable, 200);
		return view;
	}

	/**
	 * Created with the fragment, so setUserVisibleHint can remove it even before onCreateView has
	 * run.
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			requestData(type);
		}
	};
	 /**
	  * getActivity() is evaluated when the request is built, so this runs only while the fragment
	  * is attached.
	  */
	 private void requestData(String filter){
			GsonRequest<Data<Data4Carts>> request = new GsonRequest<Data<Data4Carts>>(
					GsonRequest.Method.GET, requestUrl+filter,
					new TypeToken<Data<Data4Carts>>() {
					}, null, requestSuccessListener, ((NewShoppingCartActivity)getActivity()).getErrorListener());

			Log.e("ffc", "filter=="+filter);
			HttpManager.getInstance().addToRequestQueue(request);
		}
	 private void initListener() {
			requestSuccessListener = new Response.Listener<Data<Data4Carts>>() {
				@Override
				public void onResponse(Data<Data4Carts> response) {
					// A non-null but empty list still reaches setData, which ignores it and keeps
					// the old rows.
					if (response!=null) {
						List<BaseCartItem> items = response.getData().getCarts();
						Log.e("ffc", "items.size=="+(items == null ? 0 : items.size()));
						if (items!=null) {
							cartAdapter.setData(items);
							// Runs after setData so that the measurement counts the new rows.
							setListViewHeightBasedOnChildren(mListView);
						}
					}
				}
			};
		}
	 /**
	  * Builds every row through getView with no recycled view and measures each with unspecified
	  * size, so the sum is the natural height of all rows.
	  */
	 public static void setListViewHeightBasedOnChildren(ListView listView) {   
		    // 获取ListView对应的Adapter   
		    ListAdapter listAdapter = listView.getAdapter();   
		    if (listAdapter == null) {   
		        // 没有Adapter时不做处理
		        return;   
		    }   
		  
		    int totalHeight = 0;   
		    for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目   
		        View listItem = listAdapter.getView(i, null, listView);   
		        // 计算子项View 的宽高   
		        listItem.measure(0, 0);   
		        // 计算所有子项的高度和  
		        totalHeight +=listItem.getMeasuredHeight(); 
		    }   
		    // listView.getDividerHeight()获取子项间分隔符占用的高度   
		    // params.height最后得到整个ListView完整显示需要的高度   
		    ViewGroup.LayoutParams params = listView.getLayoutParams();   
		    // For 3 rows of 100 px and a 2 px divider: 300 + 2 × (3 − 1) = 304 px.
		    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
		    listView.setLayoutParams(params);   
		}   
	/**
	 * Holds no items itself and reads the fragment's lsCartItems directly.
	 */
	private class CartAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CartAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		/**
		 * Replaces the whole list; null or empty input leaves the previous rows and sends no
		 * change notification.
		 */
		public void setData(List<BaseCartItem> data) {
			if (data != null && !data.isEmpty()) {
				lsCartItems.clear();
				lsCartItems.addAll(data);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return lsCartItems.size();
		}

		@Override
		public BaseCartItem getItem(int position) {
			return lsCartItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CartViewHoder holder;
			Log.e("ffc", "getView  type=="+type+"  position=="+position);
			// Inflates and caches views only when no recycled row is passed in.
			if (convertView == null) {
				holder = new CartViewHoder();
				convertView = inflater.inflate(R.layout.shopping_list_item, null);
				holder.et_sl = (EditText) convertView.findViewById(R.id.shopping_item_sl_et);
				holder.img = (NetworkImageView) convertView.findViewById(R.id.shopping_item_img);
				holder.img_check = (ImageView) convertView.findViewById(R.id.shopping_item_check);
				holder.img_jia = (ImageView) convertView.findViewById(R.id.shopping_item_jia_img);
				holder.img_jian = (ImageView) convertView.findViewById(R.id.shopping_item_jian_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.shopping_item_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.shopping_item_price);
				convertView.setTag(holder);
				// Inflating with a null parent gives the row no layout params, so width comes from
				// the window width argument and height from a dimension resource.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(winWidth,(int)getActivity().getResources().getDimension(R.dimen.shopping_item_hei));
				convertView.setLayoutParams(params);
			} else {
				holder = (CartViewHoder) convertView.getTag();
			}
			BaseCartItem item = getItem(position);
			// Shows only the first thumbnail URL, loaded through the shared Volley image loader.
			holder.img.setImageUrl(item.getThumbs().get(0), HttpManager.getInstance().getImageLoader());
			Log.e("ffc", "type =="+type+"  position=="+position);
			holder.tv_name.setText(item.getName());
			// Prefixes the price with the fullwidth currency sign U+FFE5.
			holder.tv_price.setText("\uffe5"+item.getPrice());
			return convertView;
		}
	}

	/**
	 * Stored as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class CartViewHoder {
		private NetworkImageView img;
		private ImageView img_jia;
		private TextView tv_name;
		private ImageView img_jian;
		private EditText et_sl;
		private ImageView img_check;
		private TextView tv_price;
	}
}
