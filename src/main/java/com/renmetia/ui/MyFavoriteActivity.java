/*
 * Lists the signed-in user's favorited items filtered by food type, and lets the user add checked
 * items to the cart or delete them from favorites. initListener must run before initView, because
 * initView requests filter 0 and then checks the All radio button, whose listener requests the
 * list again. Each load replaces lsCollectItems and rebuilds dishIdMapBaseCartItem, keyed by dish
 * id. checkBoxStatus holds each row's checked state under the same key, and the commit and delete
 * buttons read the checked keys from it. CartAdapter renders one row layout per food type.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Collect;
import com.renmetia.bean.PostBaseCartItem;
import com.renmetia.bean.PostCartEntry;
import com.renmetia.bean.PostCartItem4Dish;
import com.renmetia.bean.PostCollectEntry;
import com.renmetia.bean.PostCollectItem;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavoriteActivity extends BaseActivity  {
	private final String TAG = MyFavoriteActivity.class.getSimpleName();
	private BaseApplication baseApplication;
	// 界面元素
	private ListView listView;
	private RadioGroup shoppingCartSortBar;
	private CheckBox countCheckBox;// 用于记录全选框操作
	private ImageButton commitOrder;// 提交订单
	private ImageButton deleteButton;// 删除所选项

	// 全局变量
	protected String collectValue;
	private CartAdapter cartAdapter;
	/**
	 * Base list URL with the token, paging and an empty filter parameter. It is built only in
	 * chooseViewToDisplay, and only when the token is non-empty.
	 */
	private String requestUrl;
	private Response.Listener<Data<Data4Collect>> requestSuccessListener;
	private List<BaseCartItem> lsCollectItems;
	/**
	 * One of "0" to "3", set by the sort bar's radio listener. A successful delete reloads the
	 * list with this value.
	 */
	private String currentDisplayFoodType;// 记录当前显示种类
	/**
	 * Checked state per row, keyed by the dish id parsed to int. Absent keys read as false, and
	 * every reload or select-all clears it.
	 */
	private SparseBooleanArray checkBoxStatus;
	/**
	 * Lookup from dish id (as int) to its item, rebuilt on each successful load. If a dish id
	 * repeats, the later item overwrites the earlier one.
	 */
	private SparseArray<BaseCartItem> dishIdMapBaseCartItem;
	/**
	 * The cart JSON here and the delete JSON in collectValue are kept in fields so that the
	 * anonymous requests' getParams can read them when Volley builds the form body.
	 */
	protected String cartJsonString;

	private Response.Listener<String> deleteItemListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseApplication = (BaseApplication) getApplication();
		setContentView(R.layout.activity_my_favorite);
		findViewById();
		initListener();
		initView();
	}

	/**
	 * The filter is appended to requestUrl, whose last parameter is filter=, so filter 2 ends the
	 * URL with &start=0&num=30&filter=2. requestSuccessListener dismisses the progress dialog
	 * shown here.
	 */
	private void requestData(String filter) {
		showProgressDialog();
		GsonRequest<Data<Data4Collect>> request = new GsonRequest<Data<Data4Collect>>(
				Request.Method.GET, requestUrl + filter,
				new TypeToken<Data<Data4Collect>>() {
				}, null, requestSuccessListener, errorListener);
		HttpManager.getInstance().addToRequestQueue(request);
	}

	private void initListener() {
		requestSuccessListener = new Response.Listener<Data<Data4Collect>>() {

			@Override
			public void onResponse(Data<Data4Collect> result) {
				// 请求成功
				if (result != null) {
					// A null collect list becomes an empty one, so getCount returns 0 instead of
					// throwing.
					lsCollectItems = result.getData().getCollect();
					if (lsCollectItems == null) {
						lsCollectItems = new ArrayList<BaseCartItem>();
					}
					// Both maps are cleared before the rebuild, so checks from the previous list
					// never carry over to the new one.
					dishIdMapBaseCartItem.clear();
					checkBoxStatus.clear();
					// Integer.parseInt throws NumberFormatException for a dish id that is not
					// numeric.
					for (BaseCartItem baseCartItem : lsCollectItems) {
						dishIdMapBaseCartItem.put(
								Integer.parseInt(baseCartItem.getDishId()),
								baseCartItem);
					}
					if (lsCollectItems != null) {
						cartAdapter.notifyDataSetChanged();
					}
					Log.d("ShoppingCartActivity", "成功获取数据");
				}

				// 关闭进度条
				dismissProgressDialog();
			}

		};
		shoppingCartSortBar
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Log.d("CHECKED_ID", String.valueOf(checkedId));
						// sortBarAll maps to 0, sortBarDish to 1, sortBarSipceFood to 2 and
						// sortBarSmartSelect to 3. Any other id leaves currentDisplayFoodType
						// unchanged, and the list is still requested with it.
						switch (checkedId) {
						case R.id.sortBarAll:
							currentDisplayFoodType = "0";
							break;
						case R.id.sortBarSipceFood:
							currentDisplayFoodType = "2";
							break;
						case R.id.sortBarSmartSelect:
							currentDisplayFoodType = "3";
							break;
						case R.id.sortBarDish:
							currentDisplayFoodType = "1";
							break;
						}
						requestData(currentDisplayFoodType);
					}
				});

		countCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Select-all writes the box's new value for every loaded item, then
						// redraws the rows so each row's CheckBox picks up the stored state.
						checkBoxStatus.clear();
						for (BaseCartItem item : lsCollectItems) {
							checkBoxStatus.put(
									Integer.parseInt(item.getDishId()),
									isChecked);
						}
						cartAdapter.notifyDataSetChanged();
					}
				});

		commitOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == baseApplication.user) {
					displayToast("请您先登录！");
				} else {
					// An empty token is handled the same way as having no user.
					if (!"".equals(baseApplication.user.getToken())) {
						List<PostBaseCartItem> lsCartItems = new ArrayList<PostBaseCartItem>();
						// Only keys whose value is true are submitted. Each becomes one cart line
						// with count 1, built from the id of the item mapped to that dish id.
						for (int i = 0; i < checkBoxStatus.size(); i++) {
							if (checkBoxStatus.valueAt(i)) {
								BaseCartItem baseCartItem = dishIdMapBaseCartItem
										.get(checkBoxStatus.keyAt(i));
								PostCartItem4Dish cartItem4Dish = new PostCartItem4Dish();
								cartItem4Dish.setCartid("");
								cartItem4Dish.setCount("1");
								cartItem4Dish.setFlag("0");
								cartItem4Dish.setId(baseCartItem.getId());
								lsCartItems.add(cartItem4Dish);
							}
						}
						// With nothing checked, no request is sent and the user is prompted
						// instead.
						if (lsCartItems.size() == 0) {
							displayToast("请选择提交内容");
						} else {
							PostCartEntry cartEntry = new PostCartEntry();
							cartEntry.setCart(lsCartItems);
							cartJsonString = new Gson().toJson(cartEntry);
							String requestUrl = "http://app.orders.example:8080/OrderApi/"
									+ "cart";
							// Volley sends getParams as a form-encoded POST body in the encoding
							// given by getParamsEncoding, here the token and the cart JSON in
							// UTF-8.
							StringRequest myReq = new StringRequest(Request.Method.POST,
									requestUrl,
									createMyReqSuccessListener(), errorListener) {
								@Override
								protected String getParamsEncoding() {
									return "UTF-8";
								}

								@Override
								protected Map<String, String> getParams()
										throws AuthFailureError {
									Map<String, String> map = new HashMap<String, String>();
									map.put("token", baseApplication.user
											.getToken());
									map.put("cart", cartJsonString);
									return map;
								}
							};
							HttpManager.getInstance().addToRequestQueue(myReq);
						}
					} else {
						displayToast("请您先登录！");
					}
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PostCollectEntry collectEntry = new PostCollectEntry();
				List<PostCollectItem> lsCollectItems = new ArrayList<PostCollectItem>();
				// Each checked dish id key is sent as a collect_id with flag 2, and unchecked
				// entries are skipped.
				for (int i = 0; i < checkBoxStatus.size(); i++) {
					if (checkBoxStatus.valueAt(i)) {
						PostCollectItem collectItem = new PostCollectItem();
						collectItem.setCollect_id(Integer
								.toString(checkBoxStatus.keyAt(i)));
						collectItem.setFlag("2");
						lsCollectItems.add(collectItem);
					}
				}
				if (lsCollectItems.size() == 0) {
					displayToast("请选择提交内容");
				} else {
					collectEntry.setCollects(lsCollectItems);
					collectValue = new Gson().toJson(collectEntry);
					String requesString = "http://app.orders.example:8080/OrderApi/" + "collect";
					// The deleteItemListener field is read when the button is clicked, so
					// assigning it further down in initListener still takes effect.
					StringRequest myReq = new StringRequest(Request.Method.POST,
							requesString, deleteItemListener, errorListener) {
						@Override
						protected String getParamsEncoding() {
							return "UTF-8";
						}

						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							// The form body carries the user's token and the collect JSON under
							// the key collect.
							map.put("token", baseApplication.user.getToken());
							map.put("collect", collectValue);
							return map;
						}
					};
					HttpManager.getInstance().addToRequestQueue(myReq);
				}
			}
		});

		deleteItemListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Any response text containing errorCode counts as a failure. Otherwise the
				// current filter is reloaded so the deleted items leave the list.
				if (response.contains("errorCode")) {
					displayToast("删除失败");
				} else {
					requestData(currentDisplayFoodType);
				}
			}
		};
	}

	/**
	 * Used by each commit request. It logs the raw response and shows the success toast for every
	 * response Volley delivers as a success.
	 */
	protected Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
				displayToast("添加成功!");
			}
		};
	}

	/**
	 * 各个元素的Id
	 */
	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.listView);
		shoppingCartSortBar = (RadioGroup) findViewById(R.id.shoppingCartSortBar);
		countCheckBox = (CheckBox) findViewById(R.id.countCheckBox);
		commitOrder = (ImageButton) findViewById(R.id.commitOrder);
		deleteButton = (ImageButton) findViewById(R.id.deleteButton);

	}

	/**
	 * 初始化view
	 */
	@Override
	protected void initView() {
		// The maps must exist before chooseViewToDisplay starts a load whose callback fills them.
		// lsCollectItems must be non-null before the adapter is attached, since getCount reads its
		// size.
		checkBoxStatus = new SparseBooleanArray();
		dishIdMapBaseCartItem = new SparseArray<BaseCartItem>();
		currentDisplayFoodType = "0";
		chooseViewToDisplay();
		lsCollectItems = new ArrayList<BaseCartItem>();
		cartAdapter = new CartAdapter();
		listView.setAdapter(cartAdapter);
		// Checking All fires the sort bar listener set in initListener, which calls requestData
		// with filter 0.
		shoppingCartSortBar.check(R.id.sortBarAll);
	}

	// 根据是否登录、选择来显示界面
	private void chooseViewToDisplay() {
		// Without a user, or with an empty token, LoginActivity is opened with 11007 under
		// to_which_activity, and this method requests nothing.
		if (null == baseApplication.user) {
			Bundle bundle = new Bundle();
			bundle.putInt("to_which_activity", 11007);
			openActivity(LoginActivity.class, bundle);
			return;
		} else {
			if (!"".equals(baseApplication.user.getToken())) {
				requestUrl = "http://app.orders.example:8080/OrderApi/" + "getcollect"
						+ "?token=" + baseApplication.user.getToken()
						+ "&start=0&num=30&filter=";
				requestData("0");
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("to_which_activity", 11007);
				openActivity(LoginActivity.class, bundle);
			}
		}
	}

	/**
	 * Adapter that reads lsCollectItems live on every call, so notifyDataSetChanged after a reload
	 * or select-all shows the current list.
	 */
	private class CartAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public CartAdapter() {
			inflater = LayoutInflater.from(MyFavoriteActivity.this);
		}

		@Override
		public int getCount() {
			return lsCollectItems.size();
		}

		@Override
		public Object getItem(int position) {
			return lsCollectItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the row id, while other code identifies rows by dish id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("CheckBox", String.valueOf(position) + convertView);
			BaseCartItem baseCartItem = (BaseCartItem) getItem(position);
			// A new row is inflated on every call from the layout for the item's food type, and
			// each row gets its own holder.
			ViewHolder viewHolder = new ViewHolder();
			if ("1".equals(baseCartItem.getFoodType())) {
				convertView = inflater.inflate(R.layout.favorite_item_4_dish,
						null);
				viewHolder.itemSN = (TextView) convertView
						.findViewById(R.id.itemSN);
				viewHolder.itemPrice = (TextView) convertView
						.findViewById(R.id.itemPrice);
				viewHolder.itemMeasure = (TextView) convertView
						.findViewById(R.id.itemMeasure);

				viewHolder.itemPrice.setText("￥"
						+ baseCartItem.getPrice());
				// Null measure or unit parts become empty. For example, measure 500 and unit g
				// give /500g, and both null give /.
				String tmpMeasure = (baseCartItem.getMeasure() == null ? "" : baseCartItem
						.getMeasure())
						+ (baseCartItem.getUnit() == null ? "" : baseCartItem
								.getUnit());
				viewHolder.itemMeasure.setText("/" + tmpMeasure);
				viewHolder.itemSN.setText(baseCartItem.getSn());
			}
			if ("2".equals(baseCartItem.getFoodType())) {
				convertView = inflater.inflate(
						R.layout.favorite_item_4_spicefood, null);
				viewHolder.itemSN = (TextView) convertView
						.findViewById(R.id.itemSN);
				viewHolder.itemPrice = (TextView) convertView
						.findViewById(R.id.itemPrice);
				viewHolder.itemMeasure = (TextView) convertView
						.findViewById(R.id.itemMeasure);

				viewHolder.itemPrice.setText("￥"
						+ baseCartItem.getPrice());
				String tmpMeasure = (baseCartItem.getMeasure() == null ? "" : baseCartItem
						.getMeasure())
						+ (baseCartItem.getUnit() == null ? "" : baseCartItem
								.getUnit());
				viewHolder.itemMeasure.setText("/" + tmpMeasure);
				viewHolder.itemSN.setText(baseCartItem.getSn());
			}
			if ("3".equals(baseCartItem.getFoodType())) {
				convertView = inflater.inflate(
						R.layout.favorite_item_4_smartselect, null);
				viewHolder.materialValues = (TextView) convertView
						.findViewById(R.id.materialValues);
				viewHolder.cartItemModifyBtn = (Button) convertView
						.findViewById(R.id.cartItemModifyBtn);
				// The click handler reads the item back from the tag and passes its dish id to
				// SmartSelectResultActivity with mode 10005.
				viewHolder.cartItemModifyBtn.setTag(baseCartItem);
				viewHolder.cartItemModifyBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BaseCartItem item = (BaseCartItem) v.getTag();
								Bundle bundle = new Bundle();
								bundle.putInt("show_which_mode", 10005);
								bundle.putString("myDishId",
										item.getDishId());
								openActivity(SmartSelectResultActivity.class,
										bundle);
							}
						});
				if (baseCartItem.getIngredients() != null) {
					StringBuilder temp = new StringBuilder();
					// Joins the ingredients with commas, adding one before each entry once the
					// builder is non-empty, so a, b, c gives a,b,c.
					for (String str : baseCartItem.getIngredients()) {
						if (temp.length() != 0)
							str = "," + str;
						temp.append(str);
					}
					viewHolder.materialValues.setText(temp.toString());
				} else {
					viewHolder.materialValues.setText("");
				}
			}
			// These three views are looked up by the same ids in whichever row layout was
			// inflated.
			viewHolder.itemImageView = (NetworkImageView) convertView
					.findViewById(R.id.itemImageView);
			viewHolder.cartItemCheckBox = (CheckBox) convertView
					.findViewById(R.id.cartItemCheckBox);
			viewHolder.itemName = (TextView) convertView
					.findViewById(R.id.itemName);
			// The stored state is applied before initListener attaches the listener, so setting it
			// does not write back into checkBoxStatus. Missing keys read as false.
			viewHolder.cartItemCheckBox.setChecked(checkBoxStatus
					.get(Integer.parseInt(baseCartItem.getDishId())));
			viewHolder.cartItemCheckBox.setTag(baseCartItem);
			if (baseCartItem.getThumbs() != null
					&& baseCartItem.getThumbs().size() != 0) {
				viewHolder.itemImageView.setImageUrl(
						baseCartItem.getThumbs().get(0), HttpManager
								.getInstance().getImageLoader());
			}
			viewHolder.itemName.setText(baseCartItem.getName());
			viewHolder.initListener();
			return convertView;
		}
	}

	/**
	 * Holds one row's views. Its checkbox listener records the user's toggles in checkBoxStatus
	 * under the dish id of the item in the checkbox's tag.
	 */
	private class ViewHolder {
		CheckBox cartItemCheckBox;
		NetworkImageView itemImageView;
		TextView itemName;
		TextView itemSN;
		TextView itemPrice;
		TextView itemMeasure;
		TextView materialValues;
		public Button cartItemModifyBtn;

		public void initListener() {
			cartItemCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// The tag set in getView identifies the row's item, since the listener
							// is given no position.
							BaseCartItem baseCartItem = (BaseCartItem) buttonView
									.getTag();
							checkBoxStatus.put(
									Integer.parseInt(baseCartItem.getDishId()),
									isChecked);
							Log.d("CheckBox", "checkBoxStatus:"
									+ baseCartItem.getDishId() + ":"
									+ isChecked);
						}
					});
		}
	}

}
