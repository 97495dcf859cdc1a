/*
 * Shows the signed-in user's shopping cart fetched from the server, filtered by a food type chosen
 * on a sort bar, and lets the user tick items, change quantities, delete entries and pass the
 * ticked cart ids and total to OrderActivity. Every quantity change or delete posts one cart
 * entry, and a reply containing "data" triggers a fresh GET for the current filter. Tick states
 * live in a SparseBooleanArray keyed by numeric cart id, so they survive refetches and are read by
 * both the list adapter and the total calculation. Views must be found before listeners are
 * attached, and the error listener must exist before any request is built.
 */
package com.renmetia.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.BaseCartItem;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Carts;
import com.renmetia.bean.PostBaseCartItem;
import com.renmetia.bean.PostCartEntry;
import com.renmetia.bean.PostCartItem4Dish;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.widgets.SweetAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartActivity extends BaseActivity {
	private PostCartItem4Dish postCartItem4Dish;

	/**
	 * Tick state per cart id parsed as int; missing keys read as false, so newly fetched items
	 * start unticked.
	 */
	private SparseBooleanArray checkBoxStatus;
	private List<BaseCartItem> lsCartItems;
	/**
	 * Cart ids of the ticked items, rebuilt by countAndUpdateView and sent on order commit.
	 */
	private List<String> listCartids;
	/**
	 * Filter code appended to the request URL: "0", "1", "2" or "3", set from the sort bar
	 * buttons.
	 */
	private String currentDisplayFoodType;
	private RadioGroup shoppingCartSortBar;
	private TextView titleName;
	private ListView listView;
	private CheckBox countCheckBox;
	private TextView bottomAmountTextView;
	private ImageButton commitOrder;
	private LinearLayout noLoginLayout;
	/**
	 * Stays null until chooseViewToDisplay finds a logged-in user; it then ends in "&filter=" so
	 * requestData only appends the type.
	 */
	private String requestUrl;
	private CartAdapter cartAdapter;

	private Response.Listener<Data<Data4Carts>> requestSuccessListener;
	private Response.Listener<String> changeProductNumberListener;
	protected Response.ErrorListener errorListener;
	/**
	 * Form value posted by changeDishNumber; getParams reads this field rather than a local.
	 */
	private String cartJsonString;

	private BaseApplication baseApplication;
	private BigDecimal totalAmount = new BigDecimal("0");
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseApplication = (BaseApplication) getApplication();
		setContentView(R.layout.activity_shopping_cart);
		// Runs first because every request built later passes errorListener.
		initErrorListener();
		findViewById();
		// Must follow findViewById, since it attaches listeners to the sort bar, select-all box
		// and commit button.
		initListener();
		// Sets the default filter "0", and checking sortBarAll fires the sort bar listener already
		// attached above, which requests data once requestUrl is set.
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Listeners are rebuilt and the login state rechecked, so logging in elsewhere shows the
		// cart on return.
		initListener();
		chooseViewToDisplay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initListener();
		chooseViewToDisplay();
	}

	/**
	 * request cart list from server:根据不同的查询条件获取不同的数据
	 * 
	 * @param foodType
	 */
	private void requestData(String foodType) {
		showProgressDialog();
		// URL is requestUrl plus the filter code, e.g. "...&filter=2"; the success and error
		// listeners dismiss the progress dialog shown above.
		GsonRequest<Data<Data4Carts>> request = new GsonRequest<Data<Data4Carts>>(
				Request.Method.GET, requestUrl + foodType,
				new TypeToken<Data<Data4Carts>>() {
				}, null, requestSuccessListener, errorListener);
		Log.e("ffc", "filter==" + foodType);
		HttpManager.getInstance().addToRequestQueue(request);
	}

	private void initListener() {
		requestSuccessListener = new Response.Listener<Data<Data4Carts>>() {
			@Override
			public void onResponse(Data<Data4Carts> arg0) {
				// A null body skips the update, but the progress dialog is still dismissed below.
				if (arg0 != null) {
					lsCartItems = arg0.getData().getCarts();
					if (lsCartItems == null) {
						lsCartItems = new ArrayList<>();
					}
					Log.e("ffc", "lsCartItems==" + lsCartItems.toString());
					if (lsCartItems != null) {
						// setSelected changes only the selected state, not checked, so it does not
						// fire the select-all listener.
						countCheckBox.setSelected(true);
						cartAdapter.notifyDataSetChanged();
					}
					// Totals are recomputed because tick states kept from before may match cart
					// ids in the new list.
					countAndUpdateView();
					Log.d(ShoppingCartActivity.class.getSimpleName(), "成功获取数据");
				}
				dismissProgressDialog();
			}
		};
		shoppingCartSortBar
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Log.d("CHECKED_ID", String.valueOf(checkedId));
						// Each sort button maps to a filter code; an unknown id leaves the
						// previous code in place.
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
						// 根据不同的条件查询不同的数据
						if (requestUrl != null) {
							requestData(currentDisplayFoodType);
						}
					}
				});

		countCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Applies the select-all state to every item of the currently loaded list
						// only.
						for (BaseCartItem item : lsCartItems) {
							checkBoxStatus.put(
									Integer.parseInt(item.getCartid()),
									isChecked);
						}
						cartAdapter.notifyDataSetChanged();
						countAndUpdateView();
						Log.d("ffc", "countCheckBox:" + isChecked + "   items=="
								+ lsCartItems.size());
					}
				});

		commitOrder
				.setOnClickListener(new ImageButton.OnClickListener() {
					@Override
					public void onClick(View v) {
						// listCartids reflects the last countAndUpdateView run, so an empty
						// selection stops here with a toast.
						if (listCartids.size() == 0) {
							Toast.makeText(ShoppingCartActivity.this, "请选择提交内容",
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							// Selected ids travel as a JSON array, e.g. ["12","15"], together with
							// the total as a decimal string.
							String cartids = new Gson().toJson(listCartids);
							Bundle bundle = new Bundle();
							bundle.putString("responseInfo", cartids);
							bundle.putString("amount", totalAmount.toString());
							openActivity(OrderActivity.class, bundle);
						}
					}
				});

		changeProductNumberListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				// A refetch happens only when the reply text contains "data"; any other successful
				// reply leaves the list as it is.
				if (arg0.contains("data")) {
					requestData(currentDisplayFoodType);
				}
			}
		};
	}

	/**
	 * 加号减号以及删除操作将引起数据改变,以下方法会被调用
	 * 
	 * @param postCartItem4Dish
	 */
	private void changeDishNumber(PostCartItem4Dish postCartItem4Dish) {
		// Logged out means no user object or an empty token; then nothing is posted.
		if (baseApplication.user == null
				|| "".equals(baseApplication.user.getToken())) {
			// 还未登录
			displayToast("请您先登录！");
		} else {
			String requestUrl = "http://app.shop.example:8080/OrderApi/cart";
			PostCartEntry postCartEntry = new PostCartEntry();
			// The server receives a cart list holding just this one entry.
			List<PostBaseCartItem> ls = new ArrayList<PostBaseCartItem>();
			ls.add(postCartItem4Dish);
			postCartEntry.setCart(ls);
			cartJsonString = new Gson().toJson(postCartEntry);

			StringRequest myReq = new StringRequest(Request.Method.POST,
					requestUrl, changeProductNumberListener, errorListener) {

				@Override
				protected String getParamsEncoding() {
					return "UTF-8";
				}

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// 在这里设置需要post的参数
					Map<String, String> params = new HashMap<String, String>();
					// Sent as form fields "token" and "cart", encoded as UTF-8 via
					// getParamsEncoding.
					params.put("token", baseApplication.user.getToken());
					params.put("cart", cartJsonString);
					return params;
				}
			};
			HttpManager.getInstance().addToRequestQueue(myReq);
		}
	}

	// 返回键监听
	public void goPersonalSettings(View view) {
		finish();
	}

	@Override
	protected void findViewById() {
		shoppingCartSortBar = (RadioGroup) findViewById(R.id.shoppingCartSortBar);
		listView = (ListView) findViewById(R.id.listView);
		noLoginLayout = (LinearLayout) findViewById(R.id.layout_no_login);
		countCheckBox = (CheckBox) findViewById(R.id.countCheckBox);
		bottomAmountTextView = (TextView) findViewById(R.id.bottomAmountTextView);
		commitOrder = (ImageButton) findViewById(R.id.commitOrder);
		titleName = (TextView) findViewById(R.id.onlyBackTitle);
	}

	@Override
	protected void initView() {
		checkBoxStatus = new SparseBooleanArray();
		listCartids = new ArrayList<>();
		postCartItem4Dish = new PostCartItem4Dish();

		// Default filter before the first request.
		currentDisplayFoodType = "0";
		chooseViewToDisplay();
		lsCartItems = new ArrayList<>();
		cartAdapter = new CartAdapter();
		listView.setAdapter(cartAdapter);
		// Called after the adapter is set, so the fetch it triggers can notify a live adapter.
		shoppingCartSortBar.check(R.id.sortBarAll);
		titleName.setText("购物车");
	}

	@Override
	public void back2LastActivity(View v) {
		finish();
	}

	/**
	 * Renders lsCartItems, picking a row layout from each item's food type.
	 */
	private class CartAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater
				.from(ShoppingCartActivity.this);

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
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("CheckBox", String.valueOf(position) + convertView);
			BaseCartItem item = (BaseCartItem) getItem(position);
			// A new holder and a freshly inflated row are made on every call, so listeners are
			// never carried over from another item.
			ViewHolder holder = new ViewHolder();
			// 每次按食品类型重新加载对应布局
			if ("1".equals(item.getFoodType())) {
				convertView = inflater.inflate(R.layout.cart_item_4_dish,
						null);
			}
			if ("3".equals(item.getFoodType())) {
				convertView = inflater.inflate(
						R.layout.cart_item_4_smartselect, null);
				holder.materialValues = (TextView) convertView
						.findViewById(R.id.materialValues);
			}
			if ("2".equals(item.getFoodType())) {

				convertView = inflater.inflate(
						R.layout.cart_item_4_spicefood, null);
			}
			holder.itemImageView = (NetworkImageView) convertView
					.findViewById(R.id.itemImageView);
			holder.cartItemCheckBox = (CheckBox) convertView
					.findViewById(R.id.cartItemCheckBox);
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

			/** 与item绑定数据 */
			holder.cartItemCheckBox.setChecked(checkBoxStatus.get(Integer
					.parseInt(item.getCartid())));

			// The item is stored as a tag so the shared listener code can tell which cart entry
			// was touched.
			holder.cartItemCheckBox.setTag(item);
			holder.btnMinus.setTag(item);
			holder.btnPlus.setTag(item);
			holder.cartItemDeleteBtn.setTag(item);

			// Uses the first thumbnail; the item is expected to have at least one.
			holder.itemImageView.setImageUrl(item.getThumbs().get(0),
					HttpManager.getInstance().getImageLoader());
			holder.itemName.setText(item.getName());
			holder.itemPrice.setText("￥" + item.getPrice());
			// Null parts become empty, e.g. measure "500" and unit "g" give "/500g", and both null
			// give "/".
			String tmpMeasure = (item.getMeasure() == null ? "" : item
					.getMeasure())
					+ (item.getUnit() == null ? "" : item.getUnit());
			holder.itemMeasure.setText('/' + tmpMeasure);
			holder.tvNumber.setText(item.getCount());
			// Ingredients are joined with commas and no trailing separator: ["a","b","c"] becomes
			// "a,b,c".
			if ("3".equals(item.getFoodType())) {
				if (item.getIngredients() != null) {
					StringBuilder sb = new StringBuilder();
					for (String str : item.getIngredients()) {
						sb.append(sb.length() == 0 ? str : ("," + str));
					}
					holder.materialValues.setText(sb.toString());
				} else {
					holder.materialValues.setText("");
				}
			}
			holder.initListener();
			return convertView;
		}
	}

	/**
	 * Holds one row's widgets; its listeners close over this row's tvNumber.
	 */
	private class ViewHolder {
		NetworkImageView itemImageView;
		CheckBox cartItemCheckBox;
		TextView itemName;
		TextView itemPrice;
		TextView itemMeasure;
		TextView tvNumber;
		Button btnMinus;
		Button btnPlus;
		Button cartItemDeleteBtn;
		TextView materialValues;

		public void initListener() {
			cartItemCheckBox
					.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							BaseCartItem item = (BaseCartItem) buttonView
									.getTag();
							// Stores the new tick state under the row's cart id, then recomputes
							// totals and the selected id list.
							checkBoxStatus.put(
									Integer.parseInt(item.getCartid()),
									isChecked);
							countAndUpdateView();
						}
					});

			btnMinus.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseCartItem item = (BaseCartItem) v.getTag();
					// The displayed count is the starting point, so the value shown must be a
					// plain integer string.
					int n = Integer.parseInt(tvNumber.getText().toString());
					n--;
					// The count never drops below 1: from "1" it becomes 0 and is reset to "1",
					// and count 1 is still posted.
					if (n < 1) {
						tvNumber.setText("1");
					} else {
						tvNumber.setText(Integer.toString(n));
					}
					// The single shared postCartItem4Dish is overwritten with this row's cart id,
					// item id and new count, with flag "1".
					postCartItem4Dish.setCartid(item.getCartid());
					postCartItem4Dish.setFlag("1");
					postCartItem4Dish.setId(item.getId());
					postCartItem4Dish.setCount(tvNumber.getText().toString());
					changeDishNumber(postCartItem4Dish);
				}
			});

			btnPlus.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseCartItem item = (BaseCartItem) v.getTag();
					int n = Integer.parseInt(tvNumber.getText().toString());
					n++;
					// Incrementing from a displayed count of at least 1 always passes this check,
					// so the new value is shown.
					if (n < 1) {
						tvNumber.setText("1");
					} else {
						tvNumber.setText(Integer.toString(n));
					}
					postCartItem4Dish.setCartid(item.getCartid());
					postCartItem4Dish.setFlag("1");
					postCartItem4Dish.setId(item.getId());
					postCartItem4Dish.setCount(tvNumber.getText().toString());
					changeDishNumber(postCartItem4Dish);
				}
			});

			cartItemDeleteBtn
					.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							BaseCartItem item = (BaseCartItem) v.getTag();
							// Delete posts flag "2" with count "0" for this cart entry; the row
							// disappears only after the refetch that a reply containing "data"
							// triggers.
							postCartItem4Dish.setCartid(item.getCartid());
							postCartItem4Dish.setFlag("2");
							postCartItem4Dish.setId(item.getId());
							postCartItem4Dish.setCount("0");
							changeDishNumber(postCartItem4Dish);
						}
					});
		}
	}

	/**
	 * 计算已选中商品的数量与总金额 并更新界面:
	 */
	private void countAndUpdateView() {
		// Both sums restart from zero and listCartids is cleared, so each call rebuilds them from
		// the ticked items.
		totalAmount = new BigDecimal("0");
		BigDecimal numberOfSelected = new BigDecimal("0");
		listCartids.clear();
		for (BaseCartItem item : lsCartItems) {
			// Example: ticked items with count "2" at price "3.50" and count "1" at price "10"
			// give total 7.00 + 10 = 17.00 and 3 items; count and price must be decimal strings or
			// BigDecimal throws.
			if (checkBoxStatus.get(Integer.parseInt(item.getCartid()))) {
				BigDecimal count = new BigDecimal(item.getCount());
				BigDecimal price = new BigDecimal(item.getPrice());
				totalAmount = totalAmount.add(count.multiply(price));
				numberOfSelected = numberOfSelected.add(count);
				listCartids.add(item.getCartid());
			}
		}
		// BigDecimal keeps the scale of the prices, so 17.00 shows as "17.00".
		bottomAmountTextView.setText("总金额:￥" + totalAmount.toString());
		countCheckBox.setText(" 共" + numberOfSelected.toString() + "件商品");
	}

	/**
	 * 初始化错误信息监听：
	 */
	private void initErrorListener() {
		errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Dismissed before the status is checked, so a failed fetch or post always clears
				// the spinner.
				dismissProgressDialog();
				// No network response means the request never reached a server reply, so a
				// connectivity message is shown.
				if (error.networkResponse == null) {
					displayDialog("网络异常，请检查网络设置");

				} else {
					Log.e("ffc", "error code==" + error.networkResponse.statusCode);
					switch (error.networkResponse.statusCode) {
					// A 404 shows no dialog.
					case 404:
						break;
					case 450:
						displayDialog(getString(R.string.http_status_code_450));
						break;
					case 451://账号非法
						displayDialog(getString(R.string.http_status_code_451));
						// Clears the stored "user" preferences before opening the login screen.
						sp = getSharedPreferences("user", MODE_PRIVATE);
						sp.edit().clear().commit();
						openActivity(LoginActivity.class);
						break;
					case 452:
						displayDialog(getString(R.string.http_status_code_452));
						break;
					case 453:
						displayDialog(getString(R.string.http_status_code_453));
						break;
					case 454:
						displayDialog(getString(R.string.http_status_code_454));
						break;
					case 455:
						displayDialog(getString(R.string.http_status_code_455));
						break;
					case 456:
						displayDialog(getString(R.string.http_status_code_456));
						break;
					case 457:
						displayDialog(getString(R.string.http_status_code_457));
						break;
					case 458:
						displayDialog(getString(R.string.http_status_code_458));
						break;
					case 459:
						displayDialog(getString(R.string.http_status_code_459));
						break;
					case 460:
						displayDialog(getString(R.string.http_status_code_460));
						break;
					case 466:
						// Only status 466 uses the dialog whose confirm button refetches the cart.
						displayKCDialog(getString(R.string.http_status_code_466));
						break;
					// Any unlisted status reuses the 460 message.
					default:
						displayDialog(getString(R.string.http_status_code_460));
						break;
					}
				}
			}
		};
	}

	protected void displayKCDialog(String str) {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("温馨提示").setContentText(str)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// Refetches with the current filter before the dialog closes.
						requestData(currentDisplayFoodType);
						sweetAlertDialog.dismiss();
					}
				}).show();
	}

	/**
	 * 选择数据:如果没有登录，则显示未登录画面，登录了，则直接请求数据
	 */
	private void chooseViewToDisplay() {
		// The logged-out test matches changeDishNumber: no user object or an empty token.
		if (baseApplication.user == null
				|| "".equals(baseApplication.user.getToken())) {
			// 还未登录
			noLoginLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noLoginLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The token goes in the query string, and the URL is rebuilt on each call so a new
			// token after login is used.
			requestUrl = "http://app.shop.example:8080/OrderApi/getcart?token="
					+ baseApplication.user.getToken() + "&filter=";
			requestData(currentDisplayFoodType);
		}
	}

}
