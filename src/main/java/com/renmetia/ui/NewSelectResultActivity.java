/*
 * Screen that lists chosen dishes and posts them to the server as a custom menu dish, a cart
 * entry, or both. Views are bound in onCreate and the adapter is wired to the data list. The list
 * is filled once, on the first resume, from the launch extras or the application's auto-selected
 * entries, and a returned activity result can replace it. The cart button posts the cart first
 * and, on success, chains into the menu post; the menu post's success clears the shared selection
 * and menu name on the application.
 */
package com.renmetia.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renmetia.AppManager;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.adapter.Select_Adapter;
import com.renmetia.bean.CustomDish;
import com.renmetia.bean.DishEntry;
import com.renmetia.bean.PostBaseCartItem;
import com.renmetia.bean.PostCartEntry;
import com.renmetia.bean.PostCartItem4Dish;
import com.renmetia.bean.PostCartItem4SmartSelect;
import com.renmetia.bean.PostCustomDishItem;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 快速点菜 结果
 */
public class NewSelectResultActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout back_rl;
	private BaseApplication application;
	private String dishName;
	/**
	 * Null sends the menu post with dishId "0" and action 1; otherwise it sends this id with
	 * action 2.
	 */
	private String dishID;
	private TextView add_tv;
	private TextView title_tv;
	/**
	 * Intent extra key; when present with 1, initData reads the dish id and name and shows the
	 * name as the title.
	 */
	public static final String SHOW = "show";
	private int show;
	private ImageView to_caipu;
	private ImageView to_cart;
	private ImageView tocart;
	private ListView mListView;
	private ArrayList<DishEntry> data = new ArrayList<DishEntry>();
	private Select_Adapter mAdapter;
	private String requestUrl;
	/**
	 * JSON of the latest request body; each request's getParams reads this field when Volley
	 * builds the body, so it must still hold that request's JSON then.
	 */
	private String jsonString;
	/**
	 * Set when the menu button is pressed and never cleared; decides whether a successful menu
	 * post moves on to the user center.
	 */
	private boolean click2caipu;
	/** The list is filled on the first resume; later resumes keep the user's edits and returned picks. */
	private boolean loaded;
	/**
	 * Created with the activity, so it runs on the main looper; any message refreshes the list on
	 * a later pass, and the message code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_result_activity);
		application = (BaseApplication) getApplication();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		back_rl = (RelativeLayout) findViewById(R.id.smart_result_back_rl);
		add_tv = (TextView) findViewById(R.id.smart_result_top_tianjia);
		title_tv = (TextView) findViewById(R.id.smart_result_top_title_tv);
		to_caipu = (ImageView) findViewById(R.id.result_bottom_addcaipu);
		to_cart = (ImageView) findViewById(R.id.result_bottom_cart);
		tocart = (ImageView) findViewById(R.id.result_tocart);
		mListView = (ListView) findViewById(R.id.result_listview);
	}

	/**
	 * Runs from onResume after initView, so mAdapter already exists. Extras with SHOW other than
	 * -1 take the dish path: only SHOW 1 reads the id and name, the title changes only when a name
	 * is given, and the list stays empty. Otherwise any id extra is read, and the application's
	 * auto-selected entries, if not null, go to the adapter.
	 */
	@SuppressLint("NewApi")
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getInt(SHOW, -1) != -1) {
			show = bundle.getInt(SHOW, -1);
			if (show == 1) {
				dishID = bundle.getString("id", null);
				dishName = bundle.getString("name", null);
				if (dishName != null) {
					title_tv.setText(dishName);
				}
			}
		} else {
			if (bundle != null) {
				dishID = bundle.getString("id", null);
			}
			if (application != null
					&& application.autoSelectedDishEntries != null) {
				mAdapter.setData(application.autoSelectedDishEntries);
				handler.sendEmptyMessage(1);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loaded) {
			return;
		}
		loaded = true;
		// Empty the list and refresh before the one-time fill so it starts from nothing.
		data.clear();
		mAdapter.notifyDataSetChanged();
		initData();
	}

	@Override
	protected void initView() {
		back_rl.setOnClickListener(this);
		add_tv.setOnClickListener(this);
		to_caipu.setOnClickListener(this);
		to_cart.setOnClickListener(this);
		tocart.setOnClickListener(this);
		mAdapter = new Select_Adapter(this, data);
		mListView.setAdapter(mAdapter);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if (v.getId() == back_rl.getId()) {
			finish();
		} else if (v.getId() == add_tv.getId()) {
			// Going back to selection replaces this screen instead of stacking on top of it.
			Intent intent = new Intent(this, NewSmartSelectActivity.class);
			intent.putExtra("add", "add");
			startActivity(intent);
			finish();
		} else if (v.getId() == to_caipu.getId()) {// 添加到我的菜谱
			click2caipu = true;
			put2Caipu();
		} else if (v.getId() == to_cart.getId()) {// 添加到我的超市
			put2Cart();
		} else if (v.getId() == tocart.getId()) {// 查看购物车
			openActivity(ShoppingCartActivity.class);
			finish();
		}
	}

	/**
	 * Builds one item per listed dish, holding its dish id and its selected count as text, and
	 * wraps them with the application's menu name. For example, with no dishID the body carries
	 * dishId "0" and the action parameter is "1".
	 */
	private void put2Caipu() {
		showProgressDialog();
		List<PostCustomDishItem> lsCustomDishItems = new LinkedList<PostCustomDishItem>();
		PostCustomDishItem customDishItem = new PostCustomDishItem();
		for (DishEntry item : data) {
			customDishItem = new PostCustomDishItem();
			customDishItem.setCount(item.getSelece() + "");
			customDishItem.setId(item.getId());
			lsCustomDishItems.add(customDishItem);
		}
		CustomDish customDish = new CustomDish();
		customDish.setDishId(dishID == null ? "0" : dishID);
		customDish.setDishName(application.caipu_name);
		customDish.setSpiceFood(lsCustomDishItems);
		jsonString = new Gson().toJson(customDish);
		requestUrl = "http://app.shop.example:8080/OrderApi/customDish";
		StringRequest addToMyMenuReq = new StringRequest(Method.POST,
				requestUrl, createAddToMyMenuReqSuccessListener(), errorListener) {
			@Override
			protected String getParamsEncoding() {
				return "UTF-8";
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", application.user.getToken());
				map.put("action", Integer.toString(dishID == null ? 1 : 2));
				map.put("customDish", jsonString);
				return map;
			}
		};
		HttpManager.getInstance().addToRequestQueue(addToMyMenuReq);
	}

	/**
	 * Wraps every listed dish, flagged "0" with its count, into one smart-select cart item named
	 * after the menu name and posts it as the cart. The success handler then runs put2Caipu, so
	 * this button saves both the cart and the menu.
	 */
	private void put2Cart() {
		showProgressDialog();
		List<PostCartItem4Dish> mydishes = new ArrayList<PostCartItem4Dish>();
		for (DishEntry entry : data) {
			PostCartItem4Dish tmp = new PostCartItem4Dish();
			tmp.setId(entry.getId());
			tmp.setFlag("0");
			tmp.setCount(entry.getSelece() + "");
			mydishes.add(tmp);
		}

		PostCartItem4SmartSelect cartItem4SmartSelect = new PostCartItem4SmartSelect();
		cartItem4SmartSelect.setName(application.caipu_name);
		cartItem4SmartSelect.setFlag("0");
		cartItem4SmartSelect.setMydishes(mydishes);


		PostCartEntry postCartEntry = new PostCartEntry();
		List<PostBaseCartItem> ls = new ArrayList<PostBaseCartItem>();
		ls.add(cartItem4SmartSelect);
		postCartEntry.setCart(ls);

		String requestUrl = "http://app.shop.example:8080/OrderApi/cart";
		jsonString = new Gson().toJson(postCartEntry);
		StringRequest myReq = new StringRequest(Method.POST, requestUrl,
				createMyReqSuccessListener(), errorListener) {
			@Override
			protected String getParamsEncoding() {
				return "UTF-8";
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", application.user.getToken());
				map.put("cart", jsonString);
				return map;
			}

		};

		HttpManager.getInstance().addToRequestQueue(myReq);

	}

	protected Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				put2Caipu();
			}
		};
	}

	private Response.Listener<String> createAddToMyMenuReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Reached after both the menu-only path and the cart-then-menu path, so the shared
				// selection and menu name are reset either way.
				dismissProgressDialog();
				displayToast("添加成功!");
				application.autoSelectedDishEntries.clear();
				application.caipu_name = "";
				// Only after a menu button press does this open the user center and close the
				// naming screen, the selection screen and this one.
				if (click2caipu) {
					openActivity(UserCenterActivity.class);
					AppManager.getInstance().killActivity(Caipu_Name_Activity.class);
					AppManager.getInstance().killActivity(NewSmartSelectActivity.class);
					AppManager.getInstance().killActivity(NewSelectResultActivity.class);
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("ffc", "onActivityResult 11111");
		if (resultCode == RESULT_OK && data != null) {
			Log.e("ffc", "onActivityResult 22222");
			
			// The parameter shadows the field, hence this.data for the list. A cancelled, missing
			// or empty result keeps the current list; a non-empty one replaces the contents of the
			// list the adapter was built on.
			ArrayList<DishEntry> temp = (ArrayList<DishEntry>) data
					.getSerializableExtra("data");
			if (temp != null && !temp.isEmpty()) {
				Log.e("ffc", "onActivityResult 333333");
				this.data.clear();
				mAdapter.notifyDataSetChanged();
				this.data.addAll(temp);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
