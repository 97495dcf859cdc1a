/*
 * Fragment that lists the dishes of one category in a pull-to-refresh grid and lets each tile open
 * the dish detail screen or add the dish to the cart. onCreate picks the category id from the
 * arguments, onCreateView sets up the grid and schedules the first load 200 ms later, and each
 * pull fetches the next page of the same category. Responses come back through
 * requestSuccessListener, which fills the adapter, while failures go to errorListener, which maps
 * HTTP status codes to toasts. Tile taps arrive through onClick from SCLB_Adapter.
 */
package com.renmetia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.adapter.SCLB_Adapter;
import com.renmetia.bean.CategoryEntry;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4DishesList;
import com.renmetia.bean.DishEntry;
import com.renmetia.bean.PostBaseCartItem;
import com.renmetia.bean.PostCartEntry;
import com.renmetia.bean.PostCartItem4Dish;
import com.renmetia.ui.LoginActivity;
import com.renmetia.ui.SpiceFoodActivity;
import com.renmetia.utils.CommonTools;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示所有
 * 
 *
 */
public class SCLB_Fragment extends Fragment implements SCLB_Adapter.itemClickListner {

	private PullToRefreshGridView pullToRefreshGridView;
	/**
	 * Type codes passed to onClick by the adapter: TYPE_DETAIL opens the dish screen, TYPE_GWC
	 * adds the dish to the cart.
	 */
	final public static int TYPE_DETAIL = 2001;
	final public static int TYPE_GWC = 2002;

	private GridView gridview;
	private SCLB_Adapter adapter;
	/**
	 * Page size and offset sent as num and start; pagingStart stays 0 for the first load and grows
	 * by pagingNumber on each pull, so it is 30 after the first pull.
	 */
	private int pagingNumber = 30;
	private int pagingStart = 0;

	private List<DishEntry> dishEntries = new ArrayList<DishEntry>();
	private CategoryEntry parent_Entry;
	private boolean isAll;
	private int select_index;

	private String id = null;

	protected SharedPreferences sp;

	private Response.Listener<Data<Data4DishesList>> requestSuccessListener;

	private PostCartItem4Dish cartItem4Dish;

	private BaseApplication baseApplication;

	private String cartJsonString;

	protected Response.ErrorListener errorListener;

	private int screenW;

	/**
	 * Returns null when parent_entry is null. select_index is used only when isAll is false, as
	 * the index into the entry's subcategories.
	 */
	public static SCLB_Fragment newInstance(CategoryEntry parent_entry,
			boolean isAll, int select_index, int screenW) {
		SCLB_Fragment newFragment = new SCLB_Fragment();
		if (parent_entry != null) {
			Bundle args = new Bundle();
			args.putBoolean("isall", isAll);
			args.putInt("select", select_index);

			args.putSerializable("entry", parent_entry);
			args.putInt("screenW", screenW);
			newFragment.setArguments(args);
		} else {
			newFragment = null;
		}
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();

		if (data != null) {
			this.isAll = data.getBoolean("isall");
			this.select_index = data.getInt("select");
			this.screenW = data.getInt("screenW");
			this.parent_Entry = (CategoryEntry) data.getSerializable("entry");
		}
		baseApplication = (BaseApplication) getActivity().getApplication();
		initListener();
		initErrorListener();
		// With isAll the parent category itself is listed; otherwise the subcategory at
		// select_index, which must exist in getSubcategorys().
		if (isAll) {
			this.id = this.parent_Entry.getCategoryid();
		} else {
			this.id = this.parent_Entry.getSubcategorys().get(select_index)
					.getCategoryid();
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Cancels the delayed first load when the page is swiped away before it runs, so hidden
		// pages send no request; uIHandler is set at construction, so this works even before
		// onCreate.
		if (!isVisibleToUser) {
			uIHandler.removeCallbacks(loadRunnable);
		}
	}

	private void requestData(String url) {
		// Callers pass the base URL ending in the category id; the paging parameters are appended
		// here, e.g. "&start=30&num=30" after the first pull.
		url += "&start=" + pagingStart + "&num=" + pagingNumber;

		GsonRequest<Data<Data4DishesList>> request = new GsonRequest<Data<Data4DishesList>>(
				Request.Method.GET, url,
				new TypeToken<Data<Data4DishesList>>() {
				}, null, requestSuccessListener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// the failed page is asked again on the next pull
						pagingStart = Math.max(0, pagingStart - pagingNumber);
						// Stops the pull spinner before handing the error to the shared
						// errorListener for its toast.
						pullToRefreshGridView.onRefreshComplete();
						errorListener.onErrorResponse(error);
					}
				});

		HttpManager.getInstance().addToRequestQueue(request);
		Log.e("ffc", "isall==" + isAll + "  select_id==" + select_index);
	}

	private void putToCart(String dishId) {

		// Adding to the cart needs a logged-in user with a non-empty token; otherwise only a toast
		// is shown and nothing is sent.
		if (baseApplication.user == null
				|| "".equals(baseApplication.user.getToken())) {
			displayToast("请您先登录！");

			return;
		}
		String requestUrl = "http://api.shop.example:8080/OrderApi/cart";

		// The cart body holds a single item for this dish with count "1" and flag "0", serialised
		// to JSON with Gson.
		cartItem4Dish = new PostCartItem4Dish();
		cartItem4Dish.setId(dishId);
		cartItem4Dish.setFlag("0");
		cartItem4Dish.setCount("1");

		PostCartEntry postCartEntry = new PostCartEntry();
		List<PostBaseCartItem> ls = new ArrayList<PostBaseCartItem>();
		ls.add(cartItem4Dish);
		postCartEntry.setCart(ls);
		Gson gson = new Gson();
		cartJsonString = gson.toJson(postCartEntry);
		Log.e("ffc", "cartJsonString==" + cartJsonString);
		// Posted as the form fields token and cart in UTF-8; success shows a toast, and failures
		// go to errorListener.
		StringRequest myReq = new StringRequest(Request.Method.POST, requestUrl,
				createToCarSuccessListener(), errorListener) {

			@Override
			protected String getParamsEncoding() {
				return "UTF-8";
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", baseApplication.user.getToken());
				map.put("cart", cartJsonString);
				return map;
			}

		};

		HttpManager.getInstance().addToRequestQueue(myReq);
	}

	private void displayToast(String toastContent) {
		CommonTools.showShortToast(getActivity(), toastContent);
	}

	/*
	 * 
	 * 菜品数据的回调监听
	 */
	public void initListener() {

		this.requestSuccessListener = new Response.Listener<Data<Data4DishesList>>() {

			@Override
			public void onResponse(Data<Data4DishesList> response) {
				if (response != null) {
					Log.e("ffc", "onresponse=="
							+ response.getData().getDishEntryList().size()
							+ "  select++" + select_index);

					// Offset 0 means a fresh first load, so the list is replaced; later pages are
					// appended to it.
					if (pagingStart == 0) {
						dishEntries = response.getData().getDishEntryList();
					} else
						dishEntries.addAll(response.getData()
								.getDishEntryList());
					adapter.setData(response.getData().getDishEntryList());
					adapter.notifyDataSetChanged();

					// Ends the pull-to-refresh animation once the page has been handed to the
					// adapter.
					pullToRefreshGridView.onRefreshComplete();
				}
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sclb_fragment, container, false);
		pullToRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.sclb_gv);

		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull moves the offset forward one page before requesting, so the first
						// pull asks for start=30.
						pagingStart += pagingNumber;

						requestData("http://api.shop.example:8080/OrderApi/category/dishes?categoryid="
								+ id);
					}

				});

		adapter = new SCLB_Adapter(getActivity());
		adapter.setScreenW(screenW);
		adapter.setListner(this);
		gridview = pullToRefreshGridView.getRefreshableView();
		gridview.setAdapter(adapter);
		// The first page, at offset 0, is requested 200 ms after the view is built;
		// setUserVisibleHint can cancel it before then.
		uIHandler.postDelayed(loadRunnable, 200);
		return view;
	}

	/*
	 * 请求数据
	 */
	private Handler uIHandler = new Handler();
	private Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			requestData("http://api.shop.example:8080/OrderApi/category/dishes?categoryid="
					+ id);
		}
	};

	protected Response.Listener<String> createToCarSuccessListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				displayToast("添加成功!");
			}
		};
	}

	private void initErrorListener() {
		errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// No network response means no status code came back, so a generic network toast
				// is shown.
				if (error.networkResponse == null) {
					displayToast("网络异常，请检查网络设置");
					return;
				}
				// 404 shows nothing; 450 to 460 each show their matching string resource, and any
				// other code reuses the 460 message.
				switch (error.networkResponse.statusCode) {
				case 404: {
					break;
				}
				case 450: {
					displayToast(getString(R.string.http_status_code_450));
					break;
				}
				// 451 also clears the "user" preferences and opens LoginActivity.
				case 451: {
					displayToast(getString(R.string.http_status_code_451));
					sp = getActivity().getSharedPreferences("user",
							getActivity().MODE_PRIVATE);
					sp.edit().clear().commit();
					openActivity(LoginActivity.class);
					break;
				}
				case 452: {

					displayToast(getString(R.string.http_status_code_452));
					break;
				}
				case 453: {
					displayToast(getString(R.string.http_status_code_453));
					break;
				}
				case 454: {
					displayToast(getString(R.string.http_status_code_454));
					break;
				}
				case 455: {
					displayToast(getString(R.string.http_status_code_455));
					break;
				}
				case 456: {
					displayToast(getString(R.string.http_status_code_456));
					break;
				}
				case 457: {
					displayToast(getString(R.string.http_status_code_457));
					break;
				}
				case 458: {
					displayToast(getString(R.string.http_status_code_458));
					break;
				}
				case 459: {
					displayToast(getString(R.string.http_status_code_459));
					break;
				}
				case 460: {
					displayToast(getString(R.string.http_status_code_460));
					break;
				}
				default: {
					displayToast(getString(R.string.http_status_code_460));
					break;
				}
				}
			}
		};
	}

	protected void openActivity(Class<LoginActivity> cls) {
		Intent intent = new Intent(getActivity(), cls);
		getActivity().startActivity(intent);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(int type, String ID) {
		// TYPE_DETAIL opens SpiceFoodActivity with the dish id under DISH_ID; TYPE_GWC posts it to
		// the cart; other types are ignored.
		if (type == TYPE_DETAIL) {
			Bundle bundle = new Bundle();
			Log.e("ffc", "DISH_ID==" + ID);
			bundle.putString("DISH_ID", ID);
			Intent intent = new Intent(getActivity(), SpiceFoodActivity.class);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);

		} else if (type == TYPE_GWC) {
			putToCart(ID);

		}

	}

}
