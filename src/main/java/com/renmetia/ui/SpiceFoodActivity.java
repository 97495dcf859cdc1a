/*
 * Shows one dish's details and lets the user add it to the cart or to a collection. onCreate binds
 * views and builds every listener; each onResume then reads the dish id, resets the shared cart
 * item, shows a progress dialog and starts a GET whose listener fills the views and dismisses the
 * dialog. The plus and minus buttons edit the quantity text, which the add-to-cart button copies
 * into the shared cart item before posting it as JSON with the user's token. The collect button
 * posts a similar JSON entry, and both buttons open the login screen instead when there is no
 * token.
 */
package com.renmetia.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RatingBar;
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
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Cartids;
import com.renmetia.bean.Data4DishDetails;
import com.renmetia.bean.DishDetails;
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

public class SpiceFoodActivity extends BaseActivity {

	/**
	 * Text views filled by the details listener; number holds the quantity as text, which the
	 * plus, minus and add-to-cart handlers parse and read.
	 */
	private TextView spiceFoodName,productSN,saleCount,brandName,originalPrice,promotePrice,marketPrice,number,spiceFoodDetails,supportService,titleName,note;
	private RatingBar ratingBar;
	private NetworkImageView imageView;
	private Button addToCart,minus,plus,addToMyMenu;
	/**
	 * Set on every onResume and used by the detail request, the cart and collect items, and the
	 * extras passed to the details and login screens.
	 */
	private String dishId;
	
	/**
	 * Assigned in initListener, which runs in onCreate, so it is set before onResume's requestData
	 * hands it to the request.
	 */
	private Response.Listener<Data<Data4DishDetails>> requestSuccessListener;
	private Response.Listener<Data<Data4Cartids>> requestCartSuccessfulListener;
	private BaseApplication baseApplication;
	
	/**
	 * Rebuilt on each onResume with count "1" and flag "0"; add-to-cart overwrites its count with
	 * the shown quantity before serializing it.
	 */
	private PostCartItem4Dish cartItem4Dish;
	/**
	 * Written at click time and read by the cart request's getParams when Volley builds the form
	 * body.
	 */
	private String cartJsonString = "";
	/**
	 * Collect JSON, read by the collect request's getParams in the same way.
	 */
	private String collectValue;
	protected Response.Listener<String> addToMyFavoriteListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spice_food);
		findViewById();
		initView();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Bundle extra = this.getIntent().getExtras();
		if(extra != null && extra.getString("DISH_ID") != null){
			dishId = extra.getString("DISH_ID");
		}else{
			// Without a DISH_ID extra the fixed id "219" is used.
			dishId = "219";
		}
		cartItem4Dish = new PostCartItem4Dish();
		cartItem4Dish.setId(dishId);
		cartItem4Dish.setCount("1");
		cartItem4Dish.setFlag("0");
		// The details listener dismisses this dialog once a response arrives.
		showProgressDialog();
		requestData();
	}
	
	private void requestData() {
		String requestUrl = "http://app.shop.example:8080/OrderApi/category/dishes/baseinfo?dishid=" + dishId;
		// The anonymous TypeToken subclass keeps the nested generic type, so Gson can parse the
		// body into Data<Data4DishDetails>.
		GsonRequest<Data<Data4DishDetails>> request = new GsonRequest<>(Request.Method.GET, 
				requestUrl, new TypeToken<Data<Data4DishDetails>>(){}, null, requestSuccessListener, errorListener);
		HttpManager.getInstance().addToRequestQueue(request);
	}
	@Override
	protected void findViewById() {
		spiceFoodDetails = (TextView) findViewById(R.id.product_details);
		originalPrice  = (TextView) findViewById(R.id.originalPrice);
		minus = (Button) findViewById(R.id.btnMinus);
		plus = (Button) findViewById(R.id.btnPlus);
		number = (TextView) findViewById(R.id.tvNumber);
		spiceFoodName = (TextView) findViewById(R.id.spiceFoodName);
		note = (TextView) this.findViewById(R.id.note);
		promotePrice = (TextView) findViewById(R.id.promotePrice);
		marketPrice  = (TextView) findViewById(R.id.marketPrice);
		productSN  = (TextView) findViewById(R.id.productSN);
		saleCount  = (TextView) findViewById(R.id.special);
		brandName  = (TextView) findViewById(R.id.textView111);
		supportService = (TextView) findViewById(R.id.supportService);
		ratingBar  = (RatingBar) findViewById(R.id.ratingBar);
		imageView = (NetworkImageView) findViewById(R.id.mainImageView);
		addToCart = (Button) findViewById(R.id.addToCart);
		addToMyMenu = (Button) findViewById(R.id.addToMyMenu);
		titleName = (TextView) findViewById(R.id.titleName);
		
	}
	@Override
	protected void initView() {
		spiceFoodDetails.getPaint().setFakeBoldText(true);
		// The shop price is drawn struck through, beside the promote price.
		originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		// Holds the current user, whose token gates the cart and collect requests.
		baseApplication = (BaseApplication) getApplication();
	}
	private void initListener(){
		titleName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				openActivity(SearchActivity.class);
			}
		});
		spiceFoodDetails.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString("DISH_ID", dishId);
				openActivity(SpiceFoodDetailsActivity.class,extras);
			}
		});
		minus.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Integer.parseInt throws NumberFormatException if the quantity text is not a
				// plain integer; from 0 the decrement gives -1, which is shown as "0".
				int num = Integer.parseInt(number.getText().toString());
				num--;
				if (num < 0)
					number.setText("0");
				else
					number.setText(Integer.toString(num));
			}
		});
		plus.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int num = Integer.parseInt(number.getText().toString());
				num++;
				// num only goes negative when incrementing Integer.MAX_VALUE wraps around, and
				// then "0" is shown.
				if (num < 0)
					number.setText("0");
				else
					number.setText(Integer.toString(num));
			}
		});
		requestSuccessListener = new Response.Listener<Data<Data4DishDetails>>() {
			@Override
			public void onResponse(Data<Data4DishDetails> response) {
				// On a null response nothing is filled, but the dialog is still dismissed below.
				if (response != null) {
					DishDetails details = response.getData().getDish();
					Log.e("ffc", "details==" + details);
					String unit = "", marketUnit = "";
					// The unit suffix is added only when both parts are present; measure "500" and
					// unit "g" with shop price 12 give "￥12/500g".
					if(details.getMeasure() != null && details.getUnit() != null){
						unit = "/" + details.getMeasure() + details.getUnit() ;
					}
					originalPrice.setText("￥" + details.getShopprice() + unit);
					// Without a promote price, the shop price is shown here too.
					promotePrice.setText(details.getPromoteprice() != null ? "￥" + details.getPromoteprice() + unit : "￥" + details.getShopprice() + unit);
					if(details.getMarketmeasure() != null  && details.getMarketunit() != null){
						marketUnit = "/" + details.getMarketmeasure() + details.getMarketunit() ;
					}
					// The market price is left blank when absent and uses its own measure and
					// unit.
					marketPrice.setText(details.getMarketprice() != null ? "￥" + details.getMarketprice() + marketUnit  : "");
					spiceFoodName.setText(details.getName());
					note.setText(details.getNote() != null ? details.getNote() : "");
					productSN.setText(details.getSn() != null ? "产品编号:" + details.getSn() : "产品编号:");
					saleCount.setText(details.getSalecount()  != null ? "已售:" + details.getSalecount() + "份" : "已售:0份");
					brandName.setText(details.getBrandname()  != null ? "品牌:" + details.getBrandname() : "品牌:好味来");
					// Float.parseFloat throws NumberFormatException if a non-empty rate is not
					// numeric.
					if (!TextUtils.isEmpty(details.getRate()))
						ratingBar.setRating(Float.parseFloat(details.getRate()));
					imageView.setDefaultImageResId(R.drawable.default_waiting_img);
					imageView.setErrorImageResId(R.drawable.default_waiting_img);
					// Only the first thumbnail is loaded; with none, the placeholder set above
					// remains.
					if(details.getThumbs() != null && details.getThumbs().length != 0)
						imageView.setImageUrl(details.getThumbs()[0], HttpManager.getInstance().getImageLoader());
					
				}
				dismissProgressDialog();
			}
		};
		requestCartSuccessfulListener = new Response.Listener<Data<Data4Cartids>>() {
			@Override
			public void onResponse(Data<Data4Cartids> response) {
				if(response != null){
					Data4Cartids cartids = response.getData();
					displayToast(cartids.toString());
				}
			}
		};
		
		addToMyFavoriteListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A body containing "data" is treated as success; any other body shows nothing.
				if(response.contains("data")){
					displayToast("添加成功");
				}
			}
		};
		
		addToCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no user or an empty token, shows a prompt and opens login with the code
				// 11003 and the dish id, then stops.
				if(baseApplication.user == null || "".equals(baseApplication.user.getToken())){
					displayToast("请您先登录！");
					Bundle login = new Bundle();
					login.putInt("to_which_activity", 11003);
					login.putString("DISH_ID", dishId);
					openActivity(LoginActivity.class, login);
					return;
				}
				String count = number.getText().toString();
				// An empty quantity does nothing, and "0" only shows a message.
				if (count != null && !"".equals(count)) {
					if (!count.equals("0")) {
						String requestUrl = "http://app.shop.example:8080/OrderApi/cart";
						PostCartEntry postCartEntry = new PostCartEntry();
						List<PostBaseCartItem> ls = new ArrayList<>();
						cartItem4Dish.setCount(count);
						ls.add(cartItem4Dish);
						postCartEntry.setCart(ls);
						cartJsonString = new Gson().toJson(postCartEntry);
						// A form POST whose parameters are encoded as UTF-8; the result is handled
						// by createMyReqSuccessListener.
						StringRequest myReq = new StringRequest(Request.Method.POST, requestUrl, createMyReqSuccessListener(), errorListener){
							@Override
							protected String getParamsEncoding() {
								return "UTF-8";
							}
							@Override
							protected Map<String, String> getParams() throws AuthFailureError {
								Map<String, String> maps = new HashMap<String, String>();
								maps.put("token", baseApplication.user.getToken());
								maps.put("cart", cartJsonString);
								return maps;
							}
						};
						HttpManager.getInstance().addToRequestQueue(myReq);
					} else {
						displayToast("数量不能为0");
					}
				}
			}
		});
	
		addToMyMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(baseApplication.user == null || "".equals(baseApplication.user.getToken())){
					displayToast("请您先登录");
					Bundle login = new Bundle();
					login.putInt("to_which_activity", 11003);
					login.putString("DISH_ID", dishId);
					openActivity(LoginActivity.class, login);
					return;
				}
				PostCollectEntry postCollectEntry = new PostCollectEntry();
				List<PostCollectItem> collectItems = new ArrayList<>();
				PostCollectItem collectItem = new PostCollectItem();
				// The collect entry always holds a single item, for this dish, with flag "0".
				collectItem.setFlag("0");
				collectItem.setId(dishId);
				collectItems.add(collectItem);
				postCollectEntry.setCollects(collectItems);
				collectValue = new Gson().toJson(postCollectEntry);
				String requesString = "http://app.shop.example:8080/OrderApi/collect";
				StringRequest myReq = new StringRequest(Request.Method.POST, requesString, addToMyFavoriteListener, errorListener){
					@Override
					protected String getParamsEncoding() {
						return "UTF-8";
					}
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<>();
						map.put("token", baseApplication.user.getToken());
						map.put("collect", collectValue);
						return map;
					}};
				HttpManager.getInstance().addToRequestQueue(myReq);
			}
		});
	}
	
	/**
	 * A body containing "errorCode" counts as a failure; any other body counts as success.
	 */
	protected Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("SpiceFoodActivity", response);
				if(response.contains("errorCode")){
					displayToast("添加失败");
				}else{
					displayToast("添加成功!");
				}
			}
		};
	}
	
	public void openShoppingCart(View v){
		openActivity(ShoppingCartActivity.class);
	}
}
