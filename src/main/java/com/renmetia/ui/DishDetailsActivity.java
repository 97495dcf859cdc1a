/*
 * Shows one dish fetched by id and lets a logged-in user add it to a collection or to the cart.
 * onCreate binds the views, reads the dish id in initView and builds the listeners. It then shows
 * a progress dialog and issues a GET whose success listener fills in the text, images, ingredient
 * rows, numbered steps and tips, and closes the dialog. The two bottom buttons share one click
 * listener: it checks the application's user token, sends the user to LoginActivity when the token
 * is missing, and otherwise POSTs a form carrying the token and a Gson-built JSON body.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.Cookway;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4DishDetails;
import com.renmetia.bean.DishDetails;
import com.renmetia.bean.Ingredient;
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

public class DishDetailsActivity extends BaseActivity {

	private NetworkImageView mainImageView;
	private NetworkImageView personalImageView;
	
	private TextView personName;
	private TextView dishName;
	private TextView dishNumber;
	private TextView xldPrice;
	private TextView dishDetails;

	/**
	 * 下方5个imageButton
	 */
	private ImageButton btnShareWithFriend;
	private ImageButton btnShareWithCircle;
	private ImageButton btnFavorites;
	private ImageButton btnComments;
	private ImageButton btnPicture;

	/**
	 * 最下方2个按钮
	 */
	private Button addToMyMenu;
	private Button addToCart;

	private LinearLayout layout4ZhuLiao;
	private LinearLayout layout4FuLiao;
	private LinearLayout layout4Steps;
	private TextView difficulty;
	private TextView time;
	private TextView tipsContent;

	private TextView textView4ZhuLiao;
	private TextView textView4FuLiao;
	private TextView textView4Steps;
	private TextView textView4Tips;
	private TextView textView4Everyone;
	private TextView textView4EveryoneSays;
	private TextView titleName;

	private BaseApplication baseApplication;

	/**
	 * Id used in the detail query, the collect item and the cart item; initView sets it from the
	 * DISH_ID extra, or to "1" when that extra is absent.
	 */
	private String dishId;

	/**
	 * Built in initListener and passed to the GET in requestData, so initListener must run before
	 * requestData or the request would get a null listener.
	 */
	private Response.Listener<Data<Data4DishDetails>> requestSuccessListener;

	/**
	 * A single cart line, prepared once in initView with count "1" and flag "0"; every addToCart
	 * click posts this same object.
	 */
	private PostCartItem4Dish cartItem4Dish;

	private View.OnClickListener onClickListener;

	/**
	 * Holds the JSON for the latest cart click; the POST's getParams reads this field when Volley
	 * builds the body, not when the request is created.
	 */
	private String cartJsonString = "";

	protected Response.Listener<String> addToMyFavoriteListener;

	/**
	 * Collect JSON for the latest addToMyMenu click, read by getParams when the body is built,
	 * just as cartJsonString is.
	 */
	protected String collectValue;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_dish_details);

		// findViewById must come before initView, which sets bold paint on the bound title views,
		// and initListener before requestData, which hands requestSuccessListener to the request.
		findViewById();
		Log.e("ffc", "DishDetailsActivity onCreate ");
		initView();
		initListener();
		showProgressDialog();
		requestData();
	}

	private void requestData() {
		// With no DISH_ID extra, the query ends in dishid=1.
		String requestUrl = "http://app.shop.example:8080/OrderApi/category/dishes/detail?dishid="
				+ dishId;
		// The TypeToken carries the generic type Data<Data4DishDetails> so GsonRequest can parse
		// the nested response; errorListener is inherited from the base activity.
		GsonRequest<Data<Data4DishDetails>> request = new GsonRequest<Data<Data4DishDetails>>(
				Request.Method.GET, requestUrl,
				new TypeToken<Data<Data4DishDetails>>() {
				}, null, requestSuccessListener, errorListener);

		HttpManager.getInstance().addToRequestQueue(request);
	}

	private void initListener() {

		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both bottom buttons share this listener, and the view id picks the branch; any
				// other id does nothing.
				switch (v.getId()) {
				case R.id.addToMyMenu: {
					// A null user or an empty token counts as logged out; the login screen gets
					// the same DISH_ID key that initView reads, and break skips the request.
					if (baseApplication.user == null
							|| "".equals(baseApplication.user.getToken())) {
						displayToast("请您先登录");
						Bundle login = new Bundle();
						login.putInt("to_which_activity", 11002);
						login.putString("DISH_ID", dishId);
						openActivity(LoginActivity.class, login);
						break;
					}

					final PostCollectEntry postCollectEntry = new PostCollectEntry();
					final List<PostCollectItem> collectItems = new ArrayList<PostCollectItem>();
					PostCollectItem collectItem = new PostCollectItem();
					// Wraps this dish as a one-item collects list with flag "0"; the resulting
					// JSON is kept in collectValue for getParams.
					collectItem.setFlag("0");
					collectItem.setId(dishId);
					collectItems.add(collectItem);
					postCollectEntry.setCollects(collectItems);
					collectValue = new Gson().toJson(postCollectEntry);

					String requesString = "http://app.shop.example:8080/OrderApi/collect";
					StringRequest myReq = new StringRequest(Request.Method.POST,
							requesString, addToMyFavoriteListener, errorListener) {
						@Override
						protected String getParamsEncoding() {
							return "UTF-8";
						}

						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							// Sent as the form fields token and collect; the token is read again
							// at send time from the same user object checked above.
							Map<String, String> params = new HashMap<String, String>();
							params.put("token", baseApplication.user.getToken());
							params.put("collect", collectValue);
							return params;
						}
					};

					HttpManager.getInstance().addToRequestQueue(myReq);

					break;
				}
				case R.id.addToCart: {
					if (baseApplication.user == null
							|| "".equals(baseApplication.user.getToken())) {
						displayToast("请您先登录！");
						Bundle login = new Bundle();
						login.putInt("to_which_activity", 11002);
						login.putString("DISH_ID", dishId);
						openActivity(LoginActivity.class, login);
						break;
					}
					String requestUrl = "http://app.shop.example:8080/OrderApi/cart";
					PostCartEntry postCartEntry = new PostCartEntry();
					List<PostBaseCartItem> ls = new ArrayList<PostBaseCartItem>();
					// The list holds only the one prepared cartItem4Dish, so each click posts that
					// item with count "1".
					ls.add(cartItem4Dish);
					postCartEntry.setCart(ls);
					cartJsonString = new Gson().toJson(postCartEntry);
					StringRequest myReq = new StringRequest(Request.Method.POST,
							requestUrl, createMyReqSuccessListener(), errorListener) {
						@Override
						protected String getParamsEncoding() {
							return "UTF-8";
						}

						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							// Sent as the form fields token and cart, using the JSON stored in
							// cartJsonString by this click.
							Map<String, String> params = new HashMap<String, String>();
							params.put("token", baseApplication.user.getToken());
							params.put("cart", cartJsonString);
							return params;
						}
					};
					HttpManager.getInstance().addToRequestQueue(myReq);

					break;
				}
				default:
					break;
				}

			}
		};
		addToCart.setOnClickListener(onClickListener);
		addToMyMenu.setOnClickListener(onClickListener);

		// Toasts success only when the reply text contains the substring "data"; any other reply
		// shows nothing.
		addToMyFavoriteListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {

				if (arg0.contains("data")) {
					displayToast("添加成功");
				}

			}
		};

		requestSuccessListener = new Response.Listener<Data<Data4DishDetails>>() {

			@Override
			public void onResponse(Data<Data4DishDetails> arg0) {
				// A missing envelope or missing data closes the dialog and leaves the screen
				// unfilled.
				if (arg0 == null || arg0.getData() == null) {
					dismissProgressDialog();
					return;
				}
				DishDetails dish = arg0.getData().getDish();
				// The placeholder and error images are set before any URL, so the placeholder
				// shows while loading or on failure; only thumbs[0] is used, and a null or empty
				// array leaves the placeholder in place.
				mainImageView.setDefaultImageResId(R.drawable.default_waiting_img);
				mainImageView.setErrorImageResId(R.drawable.default_waiting_img);
				if (dish.getThumbs() != null && dish.getThumbs().length != 0)
					mainImageView.setImageUrl(dish.getThumbs()[0], HttpManager
							.getInstance().getImageLoader());

				titleName.setText(dish.getName());
				dishName.setText(dish.getName());
				if (!TextUtils.isEmpty(dish.getDishPeople())) {
					dishNumber.setText(dish.getDishPeople());
				}
				personName.setText("");
				xldPrice.setText("￥" + dish.getPrice());
				dishDetails.setText(dish.getBaseinfo().getCookdesc());
				// Optional.or("") turns a null difficulty or time into an empty suffix; for
				// example, a null difficulty shows only the label 难度:.
				difficulty.setText("难度:"
						+ Optional.fromNullable(
								dish.getBaseinfo().getCookdifficulty()).or(""));
				time.setText("时间:"
						+ Optional.fromNullable(dish.getBaseinfo().getCooktime())
								.or(""));

				// jishu1 and jishu2 count the rows already placed in each section, so a divider
				// goes before every row except the first; three type "1" ingredients give row,
				// line, row, line, row in layout4ZhuLiao.
				int jishu1 = 0;
				int jishu2 = 0;
				// n is 1 dp converted to pixels and serves as the divider height; at a density of
				// 2.0 it is 2 px.
				int n = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
								.getDisplayMetrics());

				for (Ingredient ingredient : dish.getIngredients()) {
					RelativeLayout widget = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.dynamic_item_1, null);
					TextView leftView = (TextView) widget
							.findViewById(R.id.leftView);
					TextView rightView = (TextView) widget
							.findViewById(R.id.rightView);
					// Type "1" rows go to layout4ZhuLiao and type "2" rows to layout4FuLiao; a row
					// of any other type is inflated but never added.
					if ("1".equals(ingredient.getType())) {
						if (jishu1 != 0) {
							View lineView = new View(DishDetailsActivity.this);
							lineView.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, n));
							lineView.setBackgroundColor(getResources().getColor(R.color.gray));
							layout4ZhuLiao.addView(lineView);
						}
						leftView.setText(ingredient.getName());
						rightView.setText(ingredient.getWeight());
						layout4ZhuLiao.addView(widget);
						jishu1++;
					} else if ("2".equals(ingredient.getType())) {
						if (jishu2 != 0) {
							View lineView = new View(DishDetailsActivity.this);
							lineView.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, n));
							lineView.setBackgroundColor(getResources().getColor(R.color.gray));
							layout4FuLiao.addView(lineView);
						}
						leftView.setText(ingredient.getName());
						rightView.setText(ingredient.getWeight());
						layout4FuLiao.addView(widget);
						jishu2++;
					}
				}

				int jishu = 0;
				// Steps are numbered from 1 by jishu, so the first reads "1." plus its description
				// and the second "2.", with a divider before each step after the first.
				for (Cookway cookway : dish.getCookway()) {
					RelativeLayout widget = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.dynamic_item_2, null);
					TextView leftView = (TextView) widget
							.findViewById(R.id.leftView);
					NetworkImageView rightView = (NetworkImageView) widget
							.findViewById(R.id.rightImageView);

					if (jishu != 0) {
						View lineView = new View(DishDetailsActivity.this);
						lineView.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, n));
						lineView.setBackgroundColor(getResources().getColor(R.color.gray));
						layout4Steps.addView(lineView);
					}

					leftView.setText(String.valueOf(jishu + 1) + "."
							+ cookway.getStep_desc());
					// Each step row loads its own picture through the shared image loader from
					// HttpManager.
					rightView.setImageUrl(cookway.getCooking_thumb(),
							HttpManager.getInstance().getImageLoader());
					layout4Steps.addView(widget);
					jishu++;

				}

				// A null tip leaves whatever tipsContent already shows from the layout.
				if (dish.getBaseinfo().getCooktip() != null) {
					tipsContent.setText(dish.getBaseinfo().getCooktip());
				}

				// Closing the dialog last keeps it up while all rows are built; the early return
				// above is the only other path that closes it.
				dismissProgressDialog();

			}

		};
	}

	/**
	 * Returns a new listener for each cart POST; it logs the raw reply and toasts success for any
	 * reply, without parsing it.
	 */
	protected Response.Listener<String> createMyReqSuccessListener() {

		return new Response.Listener<String>() {

			@Override
			public void onResponse(final String response) {
				Log.d("DishDetailsActivity", response);

				displayToast("添加成功!");

			}
		};
	}

	/**
	 * Binds every view field, with dishName bound to R.id.itemName; this must run before initView
	 * and initListener, which use these fields.
	 */
	@Override
	protected void findViewById() {
		mainImageView = (NetworkImageView) findViewById(R.id.mainImageView);
		personalImageView = (NetworkImageView) findViewById(R.id.personalImageView);
		personName = (TextView) findViewById(R.id.personName);
		dishName = (TextView) findViewById(R.id.itemName);
		dishNumber = (TextView) findViewById(R.id.dishNumber);
		xldPrice = (TextView) findViewById(R.id.xldPrice);
		dishDetails = (TextView) findViewById(R.id.dishDetails);
		difficulty = (TextView) findViewById(R.id.difficulty);
		time = (TextView) findViewById(R.id.time);

		addToMyMenu = (Button) findViewById(R.id.addToMyMenu);
		addToCart = (Button) findViewById(R.id.addToCart);

		layout4ZhuLiao = (LinearLayout) findViewById(R.id.layout4ZhuLiao);
		layout4FuLiao = (LinearLayout) findViewById(R.id.layout4FuLiao);
		layout4Steps = (LinearLayout) findViewById(R.id.layout4Steps);
		tipsContent = (TextView) findViewById(R.id.tipsContent);

		btnShareWithFriend = (ImageButton) findViewById(R.id.btnShareWithFriend);
		btnShareWithCircle = (ImageButton) findViewById(R.id.btnShareWithCircle);
		btnFavorites = (ImageButton) findViewById(R.id.btnFavorites);
		btnComments = (ImageButton) findViewById(R.id.btnComments);
		btnPicture = (ImageButton) findViewById(R.id.btnPicture);

		textView4ZhuLiao = (TextView) findViewById(R.id.textView4ZhuLiao);
		textView4FuLiao = (TextView) findViewById(R.id.textView4FuLiao);
		textView4Steps = (TextView) findViewById(R.id.textView4Steps);
		textView4Tips = (TextView) findViewById(R.id.textView4Tips);
		textView4Everyone = (TextView) findViewById(R.id.textView4Everyone);
		textView4EveryoneSays = (TextView) findViewById(R.id.textView4EveryoneSays);

		titleName = (TextView) findViewById(R.id.titleName);
	}

	@Override
	protected void initView() {
		// The application object holds user, which both button branches read for the token.
		baseApplication = (BaseApplication) getApplication();

		// Fake bold is applied through each view's Paint, so it affects only these section
		// headings and the title.
		textView4ZhuLiao.getPaint().setFakeBoldText(true);
		textView4FuLiao.getPaint().setFakeBoldText(true);
		textView4Steps.getPaint().setFakeBoldText(true);
		textView4Tips.getPaint().setFakeBoldText(true);
		textView4Everyone.getPaint().setFakeBoldText(true);
		textView4EveryoneSays.getPaint().setFakeBoldText(true);
		titleName.getPaint().setFakeBoldText(true);

		Bundle bundle = null;
		// The extras bundle is assigned inside the condition; without extras or without DISH_ID,
		// the id falls back to "1".
		if ((bundle = getIntent().getExtras()) != null
				&& bundle.getString("DISH_ID") != null) {
			dishId = bundle.getString("DISH_ID");
		} else {
			dishId = "1";
		}
		// Built after dishId is settled so the cart line carries the final id.
		cartItem4Dish = new PostCartItem4Dish();
		cartItem4Dish.setId(dishId);
		cartItem4Dish.setCount("1");
		cartItem4Dish.setFlag("0");

	}

}
