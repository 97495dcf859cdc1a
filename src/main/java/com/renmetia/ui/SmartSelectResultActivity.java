/*
 * Edits a custom dish: a name plus a list of ingredient items with counts. On resume, until a
 * fetch has succeeded, it reads the intent extras to pick add or modify mode and fetches item
 * details, either for the ingredients in the application-wide smartSelectedItems list or for a
 * saved dish. Both fetches share one success listener that fills lsCartItems and the name field.
 * The adapter draws lsCartItems, and its row buttons change counts or remove items in place. One
 * click listener posts the list as a cart entry or as a custom dish, or copies it back to
 * smartSelectedItems and opens the picker screen.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.BaseCartItem;
import com.renmetia.bean.CustomDish;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Ids;
import com.renmetia.bean.Data4SmartSelectResultItem;
import com.renmetia.bean.PostBaseCartItem;
import com.renmetia.bean.PostCartEntry;
import com.renmetia.bean.PostCartItem4Dish;
import com.renmetia.bean.PostCartItem4SmartSelect;
import com.renmetia.bean.PostCustomDishItem;
import com.renmetia.bean.SmartSelectedItemEntry;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SmartSelectResultActivity extends BaseActivity {
	private final String tag = SmartSelectResultActivity.class.getSimpleName();
	private EditText myDishName;
	private ListView createListView;
	private CartAdapter adapter;
	private List<BaseCartItem> lsCartItems;
	private Button addToCart;
	private ImageButton addItemsBtn;
	private Button addToMyMenu;
	private BaseApplication baseApplication;
	/**
	 * Set just before each POST is queued; the anonymous request's getParams reads this field when
	 * Volley builds the body, rather than a copy taken at click time.
	 */
	private String jsonString;
	private List<String> selectedItemIds;
	private Button updateMyMenu;
	/**
	 * Holds ACTION_ADD_DISH or ACTION_MODIFY_DISH; it is sent as the "action" form value and picks
	 * the origin code passed to the picker.
	 */
	private int action;

	private static final int ACTION_ADD_DISH = 1;
	private static final int ACTION_MODIFY_DISH = 2;

	/** 定义用于请求获取食材明细数据的监听器 **/
	private Response.Listener<Data<Data4SmartSelectResultItem>> reqItemInfoSuccessListener;

	/**
	 * "0" in add mode, otherwise read from the extras; it goes into both fetch URLs and into the
	 * dishId of the custom dish post.
	 */
	private String myDishId;
	/** 已取得菜谱明细：此后的onResume不再重新加载，以免覆盖用户的修改 **/
	private boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_menu);

		// Views must be bound before initView, which attaches listeners and the adapter to them.
		findViewById();

		// initView creates lsCartItems and the success listener before onResume can start a fetch
		// that uses them.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 决定如何工作
		if (!loaded) {
			// Once a fetch succeeds, later resumes skip this, so counts and removals made in the
			// list are not overwritten.
			chooseModeToDisplay();
		}

		Log.d(tag, "onResume");
	}

	/**
	 * 配置如何展示当前菜谱
	 */
	private void chooseModeToDisplay() {
		// 首先检测本Activity为谁服务的
		Bundle bundle = this.getIntent().getExtras();
		// Only the value 10005 selects modify mode; missing extras or any other value start a new
		// dish.
		if (bundle != null
				&& 10005 == bundle
						.getInt("show_which_mode")) {
			// 修改我的自定义菜谱
			action = ACTION_MODIFY_DISH;
			myDishId = bundle.getString("myDishId");
			addToMyMenu.setVisibility(View.GONE);
			updateMyMenu.setVisibility(View.VISIBLE);
			// Without "picked", the saved dish is loaded by id alone and the shared selection is
			// not consulted.
			if (bundle.getBoolean("picked")) {
				// 添加 → 搜索: the picked ingredients, with the recipe's counts
				initMyDishData();
			} else {
				requestCustomDishInfoData();
			}
		} else {
			// 新建自定义菜谱
			action = ACTION_ADD_DISH;
			myDishId = "0";
			updateMyMenu.setVisibility(View.GONE);
			addToMyMenu.setVisibility(View.VISIBLE);
			initMyDishData();
		}
	}

	/*
	 * 从智能选材处获取
	 */
	private void initMyDishData() {
		// A fresh list each call, so ids from an earlier fetch do not pile up.
		selectedItemIds = new LinkedList<String>();
		for (SmartSelectedItemEntry tmpEntry : baseApplication.smartSelectedItems) {
			selectedItemIds.add(tmpEntry.getId());
		}

		Data4Ids ids = new Data4Ids();
		ids.setId(selectedItemIds);
		Gson gson = new Gson();
		// The JSON holds quotes and brackets, so it is URL-encoded before going into the query
		// string; if encoding fails, the raw JSON is used.
		String idsString = gson.toJson(ids);
		try {
			idsString = URLEncoder.encode(idsString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(tag, e.getMessage());
		}
		String requestUrl = "http://app.shop.example:8080/OrderApi/getSpiceInfoForCustomDish?"
				+ "token=" + baseApplication.user.getToken() + "&" + "id="
				+ myDishId + "&" + "ids=" + idsString;

		// The success listener dismisses this dialog.
		showProgressDialog();
		GsonRequest<Data<Data4SmartSelectResultItem>> request = new GsonRequest<>(
				Request.Method.GET, requestUrl,
				new TypeToken<Data<Data4SmartSelectResultItem>>() {
				}, null, reqItemInfoSuccessListener, errorListener);
		// The request runs asynchronously and its result arrives through
		// reqItemInfoSuccessListener.
		HttpManager.getInstance().addToRequestQueue(request);
	}

	/*
	 * 请求自定义菜谱的信息
	 */
	private void requestCustomDishInfoData() {
		String requestUrl;
		requestUrl = "http://app.shop.example:8080/OrderApi/getCustomDishDetail?" + "token="
				+ baseApplication.user.getToken() + "&" + "id=" + myDishId;
		showProgressDialog();
		GsonRequest<Data<Data4SmartSelectResultItem>> request = new GsonRequest<>(
				Request.Method.GET, requestUrl,
				new TypeToken<Data<Data4SmartSelectResultItem>>() {
				}, null, reqItemInfoSuccessListener, errorListener);
		HttpManager.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void findViewById() {
		myDishName = (EditText) findViewById(R.id.myDishName);
		createListView = (ListView) findViewById(R.id.create_list_View);

		// 加入购物车
		addToCart = (Button) findViewById(R.id.addToCart);

		// 添加新的食材
		addItemsBtn = (ImageButton) findViewById(R.id.addItemsBtn);
		// 更新我的自创菜谱
		updateMyMenu = (Button) findViewById(R.id.updateMyMenu);

		// 加入我的自创菜谱
		addToMyMenu = (Button) findViewById(R.id.addToMyMenu);
	}

	@Override
	protected void initView() {
		// The application object carries the logged-in user and the shared smartSelectedItems list
		// used throughout.
		baseApplication = (BaseApplication) getApplication();
		// Starts empty so the adapter can report a count of 0 before any data arrives.
		lsCartItems = new ArrayList<BaseCartItem>();
		adapter = new CartAdapter();
		createListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		addToCart.setOnClickListener(myOnClickListener);
		updateMyMenu.setOnClickListener(myOnClickListener);
		addToMyMenu.setOnClickListener(myOnClickListener);
		addItemsBtn.setOnClickListener(myOnClickListener);

		// 设置获取食材明细数据成功的监听器
		reqItemInfoSuccessListener = new Response.Listener<Data<Data4SmartSelectResultItem>>() {

			@Override
			public void onResponse(Data<Data4SmartSelectResultItem> response) {
				if (response != null) {
					Data4SmartSelectResultItem data4SmartSelectResultItem = response
							.getData();
					// The name is overwritten only when the server sends a non-empty one, so text
					// already typed stays otherwise.
					if (data4SmartSelectResultItem != null
							&& !TextUtils.isEmpty(data4SmartSelectResultItem
									.getDishName())) {
						myDishName.setText(data4SmartSelectResultItem
								.getDishName());
					}
					
					// Replaces the list object; the adapter and the row handlers read the field
					// each time, so they see the new list.
					lsCartItems = data4SmartSelectResultItem == null ? null
							: data4SmartSelectResultItem.getSpiceFood();
					if (lsCartItems == null) {
						// 不存在数据
						lsCartItems = new ArrayList<BaseCartItem>();
					}
					adapter.notifyDataSetChanged();
					// Set only for a non-null response, so after a null one the next onResume
					// fetches again.
					loaded = true;

					Log.d(tag, "成功获取数据");
				}

				// Runs on null responses too, so the dialog never stays up after a reply.
				dismissProgressDialog();
			}
		};

	}

	/**
	 * 创建成功添加Item信息的监听器
	 */
	protected Response.Listener<String> createMyReqSuccessListener() {
		// Used for the cart POST; the body is only logged, not parsed.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(tag, response);
				dismissProgressDialog();
				displayToast("添加成功!");
			}
		};
	}

	/**
	 * 创建成功添加Item信息的监听器
	 */
	private Response.Listener<String> createAddToMyMenuReqSuccessListener() {
		// Used for the custom dish POST (add or update); the body is only logged.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(tag, response);
				dismissProgressDialog();
				displayToast("添加成功!");
			}
		};
	}
	
	/**
	 * ViewHolder模式
	 */
	private class ViewHolder {
		NetworkImageView itemImageView;
		TextView itemName;
		TextView itemPrice;
		TextView itemMeasure;
		TextView tvNumber;
		Button btnMinus;
		Button btnPlus;
		Button cartItemDeleteBtn;
		TextView itemSN;
		/**
		 * 初始化各个View的监听器
		 */
		public void initListener() {
			
			// The count is read from the row's text rather than the item, then clamped at 1: "3"
			// becomes "2", and "1" stays "1". parseInt throws if the text is not an integer.
			btnMinus.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					BaseCartItem item = (BaseCartItem) v.getTag();

					int current = Integer.parseInt(tvNumber.getText()
							.toString());
					--current;
					if (current < 1) {
						item.setCount("1");
					} else {
						item.setCount(Integer.toString(current));
					}

					adapter.notifyDataSetChanged();
				}
			});

			// Adds one, e.g. "3" becomes "4"; the clamp only matters when the text was below 0,
			// e.g. "-5" gives -4 and is stored as "1".
			btnPlus.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					BaseCartItem item = (BaseCartItem) v.getTag();

					int current = Integer.parseInt(tvNumber.getText()
							.toString());
					++current;
					if (current < 1) {
						item.setCount("1");
					} else {
						item.setCount(Integer.toString(current));
					}

					adapter.notifyDataSetChanged();
				}
			});

			// Removes the first element equal to the row's tagged item, then redraws.
			cartItemDeleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseCartItem item = (BaseCartItem) v.getTag();

					lsCartItems.remove(item);

					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Every method reads the lsCartItems field at call time rather than holding its own copy.
	 */
	private class CartAdapter extends BaseAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return lsCartItems.size();
		}

		@Override
		public Object getItem(int position) {
			return lsCartItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			Log.d("CheckBox", position + "" + convertView);

			final BaseCartItem item = (BaseCartItem) getItem(position);
			
			// Used only when a new row is inflated; for recycled rows it is replaced by the holder
			// stored in the tag.
			ViewHolder holder = new ViewHolder();
			
			// 我们创建了convertView
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_4_create_menu,
						null);
				
				holder.itemSN = (TextView) convertView.findViewById(R.id.itemSN);
				holder.itemImageView = (NetworkImageView) convertView
						.findViewById(R.id.itemImageView);
				holder.itemName = (TextView) convertView
						.findViewById(R.id.itemName);
				holder.itemPrice = (TextView) convertView
						.findViewById(R.id.itemPrice);
				holder.itemMeasure = (TextView) convertView
						.findViewById(R.id.itemMeasure);
				holder.tvNumber = (TextView) convertView
						.findViewById(R.id.tvNumber);
				holder.btnMinus = (Button) convertView.findViewById(R.id.btnMinus);
				holder.btnPlus = (Button) convertView.findViewById(R.id.btnPlus);
				holder.cartItemDeleteBtn = (Button) convertView
						.findViewById(R.id.cartItemDeleteBtn);
				
				convertView.setTag(holder);
			} 
					
			// For recycled rows this holder keeps the views found at first inflation.
			holder = (ViewHolder) convertView.getTag();
			// The tags are reset on every bind, so after recycling the buttons act on the item now
			// shown in the row, not the one first bound.
			holder.btnMinus.setTag(item);
			holder.btnPlus.setTag(item);
			holder.cartItemDeleteBtn.setTag(item);
			
			// Shows only the first thumbnail URL, loaded through the shared image loader.
			holder.itemImageView.setImageUrl(item.getThumbs().get(0),
					HttpManager.getInstance().getImageLoader());
			
			holder.itemName.setText(item.getName());
			holder.itemPrice.setText("￥" + item.getPrice());
			// Joins measure and unit with nulls read as empty: "500" and "g" show as "/500g", and
			// both null show "/".
			String tmpMeasure = (item.getMeasure() == null ? "" : item
					.getMeasure())
					+ (item.getUnit() == null ? "" : item.getUnit());
			holder.itemMeasure.setText("/" + tmpMeasure);

			holder.tvNumber.setText(item.getCount());
			holder.itemSN.setText(item.getSn());

			// Listeners are rebuilt on each bind so they capture this holder's tvNumber.
			holder.initListener();

			return convertView;
		}
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addToCart:
				// Requires a user whose token is not the empty string; otherwise it asks the user
				// to log in.
				if (baseApplication.user != null
						&& !"".equals(baseApplication.user.getToken())) {
					// An empty name stops here before any dialog is shown or request built.
					if (myDishName.getText().length() == 0) {
						displayToast("请输入自创的菜谱的名称");
						break;
					}
					showProgressDialog();

					// Each item becomes an id and count pair with flag "0"; the whole dish is then
					// wrapped as the single entry of the cart.
					List<PostCartItem4Dish> mydishes = new ArrayList<PostCartItem4Dish>();

					for (BaseCartItem entry : lsCartItems) {
						PostCartItem4Dish tmp = new PostCartItem4Dish();
						tmp.setId(entry.getId());
						tmp.setFlag("0");
						tmp.setCount(entry.getCount());
						mydishes.add(tmp);
					}

					PostCartItem4SmartSelect cartItem4SmartSelect = new PostCartItem4SmartSelect();
					cartItem4SmartSelect.setName(myDishName.getText()
							.toString());
					cartItem4SmartSelect.setFlag("0");
					cartItem4SmartSelect.setMydishes(mydishes);
					// 配置cart

					PostCartEntry postCartEntry = new PostCartEntry();
					List<PostBaseCartItem> ls = new ArrayList<PostBaseCartItem>();
					ls.add(cartItem4SmartSelect);
					postCartEntry.setCart(ls);

					String requestUrl = "http://app.shop.example:8080/OrderApi/cart";

					Gson gson = new Gson();
					jsonString = gson.toJson(postCartEntry);
					

					// A form POST with token and cart JSON, encoded as UTF-8 so non-ASCII dish
					// names survive.
					StringRequest myReq = new StringRequest(Request.Method.POST,
							requestUrl, createMyReqSuccessListener(),
							errorListener) {
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("token", baseApplication.user.getToken());
							map.put("cart", jsonString);
							return map;
						}

						@Override
						protected String getParamsEncoding() {
							return "UTF-8";
						}
					};
					
					HttpManager.getInstance().addToRequestQueue(myReq);
				} else {
					displayToast("请您先登录！");
				}

				break;
				
			// Add and update share this code; the action value sent with the form tells the server
			// which one is meant. Unlike the cart case, there is no login or name check.
			case R.id.updateMyMenu:
			case R.id.addToMyMenu:
				showProgressDialog();
				List<PostCustomDishItem> lsCustomDishItems = new LinkedList<PostCustomDishItem>();
				PostCustomDishItem tmpItem;
				for (BaseCartItem entry : lsCartItems) {
					tmpItem = new PostCustomDishItem();
					tmpItem.setCount(entry.getCount());
					tmpItem.setId(entry.getId());
					lsCustomDishItems.add(tmpItem);
				}

				CustomDish customDish = new CustomDish();
				// "0" for a new dish, the saved id when modifying.
				customDish.setDishId(myDishId);
				customDish.setDishName(myDishName.getText().toString());
				customDish.setSpiceFood(lsCustomDishItems);
				Gson gson = new Gson();

				jsonString = gson.toJson(customDish);

				String requestUrl = "http://app.shop.example:8080/OrderApi/customDish";

				StringRequest addToMyMenuReq = new StringRequest(Request.Method.POST,
						requestUrl, createAddToMyMenuReqSuccessListener(),
						errorListener) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("token", baseApplication.user.getToken());
						map.put("action", Integer.toString(action));
						map.put("customDish", jsonString);
						return map;
					}

					@Override
					protected String getParamsEncoding() {
						return "UTF-8";
					}
				};

				HttpManager.getInstance().addToRequestQueue(addToMyMenuReq);
				break;

			// Rebuilds the shared selection from the current list so the picker starts with these
			// items; only id and name are copied, so counts do not go with them.
			case R.id.addItemsBtn:
				List<SmartSelectedItemEntry> list = baseApplication.smartSelectedItems;
				list.clear();
				SmartSelectedItemEntry tmpEntry;
				for (BaseCartItem item : lsCartItems) {
					tmpEntry = new SmartSelectedItemEntry();
					tmpEntry.setId(item.getId());
					tmpEntry.setName(item.getName());
					list.add(tmpEntry);
				}

				// 切换到智能选材
				Bundle bundle = new Bundle();
				// Codes 10004 (new) and 10005 with the dish id (modify) tell the picker where it
				// was opened from; 10005 matches the mode value read in chooseModeToDisplay.
				if (ACTION_ADD_DISH == action) {
					bundle.putInt("from_which_activity", 10004);
				}
				if (ACTION_MODIFY_DISH == action) {
					bundle.putInt("from_which_activity", 10005);
					bundle.putString("myDishId", myDishId);
				}

				openActivity(SmartSelectActivity.class, bundle);
				break;

			default:
				break;
			}
		}
	};
}
