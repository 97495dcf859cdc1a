/*
 * Shows the signed-in user's account hub: header and settings rows open other screens, the user's
 * self-created recipes load into a ListView, and the account balance is fetched into a text view.
 * findViewById must run before initView, because initView attaches listeners to the views it looks
 * up and then starts the recipe request. Both network loads are skipped when baseApplication.user
 * is null. Otherwise a progress dialog is shown, and the balance success listener is where this
 * code dismisses it. BaseApplication holds the user, its token and caipu_name, which pass between
 * screens, and logging out clears them.
 */
package com.renmetia.ui;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.adapter.User_Caipu_Adapter;
import com.renmetia.bean.BaseCartItem;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Collect;
import com.renmetia.bean.PostBaseCartItem;
import com.renmetia.bean.PostCartEntry;
import com.renmetia.bean.PostCartItem4Dish;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.version.DownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values of Message.what sent to the recipe adapter's Handler; requestCaipu acts on TYPE_EDIT
	 * and TYPE_TOCART only.
	 */
	public static final int	TYPE_EDIT	= 11;									// 编辑
	public static final int	TYPE_TOCART	= 12;									// 加入购物车
	public static final int	TYPE_REFREND	= 13;									// 退款

	private TextView			myCart, myFavorte, myOrder, userMoney, userName;
	private ImageView			exit;
	private RelativeLayout rl_banben, rl_kefu, rl_mingxi, rl_jifen,
	rl_zhanghu, user_back, rl_guanyu;
	private ImageView myChongzhi;
	private String jsonString;
	private RelativeLayout emtpy_rl, caipu_rl;
	private String					requestUrl;

	private SharedPreferences sp;

	/** 当前用户前的余额. */
	private String paseScore;
	/** The base application. */
	private BaseApplication baseApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user1);
		baseApplication = (BaseApplication) getApplication();
		findViewById();
		initView();

		// The dialog is shown only when a user exists, because requestCredits sends nothing
		// otherwise and nothing here would dismiss it.
		if (baseApplication.user != null) {
			showProgressDialog();
		}
		// The worker thread only builds and enqueues the balance request; the view update happens
		// in the listener from ReqSuccessListener.
		new Thread(new Runnable() {
			public void run() {

				requestCredits();
			}
		}).start();

	}

	@Override
	protected void findViewById() {
		myCart = (TextView) findViewById(R.id.myshoppingcar);
		myFavorte = (TextView) findViewById(R.id.myfavorite);
		myOrder = (TextView) findViewById(R.id.myorder);
		user_back = (RelativeLayout) findViewById(R.id.user_back_rl);
		userMoney = (TextView) findViewById(R.id.user_zhanghu_yue_tv);
		userName = (TextView) findViewById(R.id.user_zhanghu_name_tv);
		caipu_rl = (RelativeLayout) findViewById(R.id.user_caipu_nomal_rl);
		emtpy_rl = (RelativeLayout) findViewById(R.id.user_caipu_empty_rl);
		myChongzhi = (ImageView) findViewById(R.id.user_chongzhi);
		rl_banben = (RelativeLayout) findViewById(R.id.setting_more_banben_rl);
		rl_mingxi = (RelativeLayout) findViewById(R.id.setting_more_mingxi_rl);
		rl_jifen = (RelativeLayout) findViewById(R.id.setting_more_jifen_rl);
		rl_kefu = (RelativeLayout) findViewById(R.id.setting_more_kefu_rl);
		rl_zhanghu = (RelativeLayout) findViewById(R.id.setting_more_zhanghu_rl);
		rl_guanyu = (RelativeLayout) findViewById(R.id.setting_more_guanyu_rl);
		exit =(ImageView) findViewById(R.id.setting_exit_btn);
		exit.setOnClickListener(this);
		
		// With no signed-in user, userName keeps its layout text.
		if(baseApplication.user != null) {
			userName.setText(baseApplication.user.getUsername());

		}

	}

	@Override
	protected void initView() {
		myCart.setOnClickListener(this);
		myFavorte.setOnClickListener(this);
		myOrder.setOnClickListener(this);
		myChongzhi.setOnClickListener(this);
		user_back.setOnClickListener(this);
		rl_banben.setOnClickListener(this);
		rl_mingxi.setOnClickListener(this);
		rl_jifen.setOnClickListener(this);
		rl_kefu.setOnClickListener(this);
		rl_zhanghu.setOnClickListener(this);
		rl_guanyu.setOnClickListener(this);
		requestCaipu();
	}

	/**
	 * 我的菜谱：自创菜谱（收藏中 filter=3）
	 */
	private void requestCaipu() {
		if (baseApplication.user == null) {
			return;
		}
		// The adapter is final so the Handler and the response listener below reach the same
		// instance; the handler treats msg.arg1 as a list position for getItem.
		final User_Caipu_Adapter caipuAdapter = new User_Caipu_Adapter(this);
		caipuAdapter.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				BaseCartItem item = caipuAdapter.getItem(msg.arg1);
				switch (msg.what) {
				case TYPE_EDIT:
					// 修改：菜谱名称 → 智能选材，带着菜谱的 id 和名称
					baseApplication.caipu_name = item.getName();
					// Editing passes show=1, the dish id (getDishId, not the getId used by
					// addToCart) and the name to Caipu_Name_Activity, after also storing the name
					// in baseApplication.caipu_name.
					Bundle bundle = new Bundle();
					bundle.putInt("show", 1);
					bundle.putString("id", item.getDishId());
					bundle.putString("name", item.getName());
					openActivity(Caipu_Name_Activity.class, bundle);
					break;
				case TYPE_TOCART:
					addToCart(item);
					break;
				}
			}
		});
		((ListView) findViewById(R.id.user_caipu_listview)).setAdapter(caipuAdapter);
		// Asks the collect endpoint for filter=3 entries from offset 0 with num=30; no further
		// pages are requested here.
		String requestUrl = "http://app.orders.example:8080/OrderApi/getcollect?token="
				+ baseApplication.user.getToken() + "&filter=3&start=0&num=30";
		HttpManager.getInstance().addToRequestQueue(new GsonRequest<Data<Data4Collect>>(Method.GET, requestUrl,
				new TypeToken<Data<Data4Collect>>() {
				}, null, new Response.Listener<Data<Data4Collect>>() {
					@Override
					public void onResponse(Data<Data4Collect> response) {
						// The collect list is copied into a new ArrayList typed as BaseCartItem; a
						// count of 0 hides caipu_rl and shows emtpy_rl, and any other count does
						// the reverse.
						caipuAdapter.setData(new ArrayList<BaseCartItem>(response.getData().getCollect()));
						boolean empty = caipuAdapter.getCount() == 0;
						caipu_rl.setVisibility(empty ? View.GONE : View.VISIBLE);
						emtpy_rl.setVisibility(empty ? View.VISIBLE : View.GONE);
					}
				}, errorListener));
	}

	/**
	 * 把菜谱加入购物车（同收藏中的加入购物车）
	 */
	private void addToCart(BaseCartItem item) {
		// Each call posts one item: empty cartid, count "1", flag "0" and the item's getId().
		PostCartItem4Dish cartItem4Dish = new PostCartItem4Dish();
		cartItem4Dish.setCartid("");
		cartItem4Dish.setCount("1");
		cartItem4Dish.setFlag("0");
		cartItem4Dish.setId(item.getId());
		PostCartEntry cartEntry = new PostCartEntry();
		cartEntry.setCart(Arrays.<PostBaseCartItem>asList(cartItem4Dish));
		// Serialized once and captured as final so getParams can put the same JSON into the form
		// body.
		final String cartJsonString = new Gson().toJson(cartEntry);
		StringRequest myReq = new StringRequest(Method.POST,
				"http://app.orders.example:8080/OrderApi/cart",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						displayToast("添加成功!");
					}
				}, errorListener) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_back_rl:
			finish();
			break;
		case R.id.myorder:
			openActivity(MyOrder.class);
			break;
		case R.id.myfavorite:
			openActivity(MyFavoriteActivity.class);
			break;
		case R.id.myshoppingcar:
			openActivity(ShoppingCartActivity.class);
			break;
		case R.id.user_chongzhi:
			openActivity(ReChargeActivity.class);
			break;
		// Starting a new recipe clears autoSelectedDishEntries and caipu_name, so
		// Caipu_Name_Activity opens without the state the edit path sets and with no bundle.
		case R.id.user_caipu_add_img:
			baseApplication.autoSelectedDishEntries.clear();
			baseApplication.caipu_name = null;
			openActivity(Caipu_Name_Activity.class);
			break;
		case R.id.caipu_empty_add_img:
			baseApplication.autoSelectedDishEntries.clear();
			baseApplication.caipu_name = null;
			openActivity(Caipu_Name_Activity.class);
			break;
		case R.id.setting_more_zhanghu_rl:
			openActivity(MyAccount.class);
			break;
		case R.id.setting_more_mingxi_rl:
			openActivity(AccountDetail.class);
			break;
		case R.id.setting_more_jifen_rl:
			openActivity(MyCredits.class);
			break;
		case R.id.setting_more_kefu_rl:
			openActivity(CustomServiceActivity.class);
			break;
		case R.id.setting_more_banben_rl:
			updateVersion();
			break;
		case R.id.setting_more_guanyu_rl:
			openActivity(AboutUsActivity.class);
			break;
		case R.id.setting_exit_btn:
			// Logout commits a cleared "user" preferences file synchronously, drops the in-memory
			// user, opens LoginActivity and finishes this screen; control then falls into default,
			// which only breaks.
			sp = getSharedPreferences("user", Context.MODE_PRIVATE);
			sp.edit().clear().commit();
			baseApplication.user = null;
			openActivity(LoginActivity.class);
			finish();
		default:
			break;
		}
	}

	/**
	 * 设备系统更新
	 */
	public void updateVersion() {
		// A new DownloadManager is built on each tap of the version row, with both flags true, and
		// checkDownload runs the check.
		DownloadManager downloadMger = new DownloadManager(this, true, true);

		downloadMger.checkDownload();
	}
	
	/**
	 * 获取积分值
	 */
	private void requestCredits() {
		if (baseApplication.user != null) {

			// The balance uses a different host from the recipe and cart endpoints and passes only
			// the token.
			String requestUrl = "http://app.shop.example:8080/OrderApi/userMoney?token="
			+ baseApplication.user.getToken();

			Log.d("ffc", "order requestCredits");

			JsonObjectRequest request = new JsonObjectRequest(Method.GET, requestUrl, null,
					ReqSuccessListener(), errorListener);
			// 30 * 1000 gives a 30000 ms initial timeout with Volley's default retry count and
			// backoff multiplier; caching is off so each visit fetches the current balance rather
			// than a stored reply.
			request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			request.setShouldCache(false);
			HttpManager.getInstance().addToRequestQueue(request);

		}
	}

	/**
	 * Request successfully listener.
	 * 
	 */
	private Response.Listener<JSONObject> ReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("ffc", "credits req result:" + response.toString());
				try {
					// Expects {"data":{"userMoney":...}}; a missing object or key throws
					// JSONException and sets paseScore to "", so the balance field is blanked, and
					// the dialog is dismissed in both cases.
					JSONObject data = response.getJSONObject("data");
					paseScore = data.getString("userMoney");
					Log.e("ffc", "money===" + paseScore);
				} catch (JSONException e) {
					paseScore = "";
					e.printStackTrace();
				}
				userMoney.setText(paseScore);
				dismissProgressDialog();
			}
		};
	}
}
