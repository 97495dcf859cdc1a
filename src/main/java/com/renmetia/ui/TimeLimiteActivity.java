/*
 * Loads a list of flash-sale dishes as JSON, shows each one with a countdown to its sale start or
 * end, and lets a logged-in user add one unit of a dish to the cart. onCreate wires the back and
 * search buttons and starts requestLimitedTime. Its success listener refills FlashListData and
 * binds a new adapter. A row's buy button sets currentEntry and calls putToCart. That request's
 * success listener raises the dish's count in sgMap and reloads the list, so stock and sale state
 * redraw after every successful add.
 */
package com.renmetia.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.PostBaseCartItem;
import com.renmetia.bean.PostCartEntry;
import com.renmetia.bean.PostCartItem4Dish;
import com.renmetia.bean.TimeDishEntry;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeLimiteActivity extends BaseActivity implements OnClickListener {
	private ListView mListView;
	/**
	 * Backing list that the adapter holds by reference; it is cleared and refilled in place on
	 * every successful list response.
	 */
	private List<TimeDishEntry> FlashListData = new ArrayList<TimeDishEntry>();
	private FlashListViewAdapter mAdapter;
	private RelativeLayout back_rl;
	private ImageView img_search;
	private BaseApplication baseApplication;
	private PostCartItem4Dish cartItem4Dish;
	
	/**
	 * Filled by putToCart and read later by the request's getParams, so it holds the body of the
	 * most recent add.
	 */
	private String cartJsonString = "";
	/**
	 * Count of successful cart adds made from this screen, keyed by dish id. The buy button
	 * compares it with the dish's per-person limit; a dish with no entry is never blocked.
	 */
	private HashMap<String, YgSL> sgMap = new HashMap<String, YgSL>();/* 限购 */
	/**
	 * Dish whose add request is in flight; the buy button sets it before putToCart, and the cart
	 * success listener reads it to update sgMap.
	 */
	private TimeDishEntry currentEntry;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timelimite_layout);
		baseApplication = (BaseApplication) getApplication();
		findViewById();
		initView();
		// Loads the list once when the screen opens; later reloads come from the cart success
		// listener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestLimitedTime();
			}
		}).start();
	}
	
	@Override
	protected void findViewById() {
		mListView = (ListView) findViewById(R.id.timelimit_lv);
		back_rl = (RelativeLayout) findViewById(R.id.timelimite_back_rl);
		img_search = (ImageView) findViewById(R.id.timelimite_search);
	}
	
	@Override
	protected void initView() {
		back_rl.setOnClickListener(this);
		img_search.setOnClickListener(this);
	}
	
	// ************************** 限时列表 ****************************************
	private void requestLimitedTime() {
		String requestUrl = "http://api.example:8080/OrderApi/dishes/flashsale";
		Log.d("ffc", "request flash url:" + requestUrl);
		// GET with no body; failures go to errorListener, which is not declared here and so comes
		// from the base class.
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, requestUrl,
				null, ReqLimitedTimeSuccessListener(), errorListener);
 		// Caching is off so each reload, including the one after a cart add, shows current stock
 		// and totals.
 		request.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(request);
	}

	private Response.Listener<JSONObject> ReqLimitedTimeSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// pull the "dishes" array out of the {"data":{"dishes":...}} response
				String jsonStr = "[]";
				// If "data" or "dishes" is missing, the exception is only logged and jsonStr stays
				// "[]", so Gson yields an empty list and the screen shows no rows.
				try {
					jsonStr = response.getJSONObject("data").getJSONArray("dishes").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				FlashListData.clear();
				List<TimeDishEntry> lsEntry = new Gson().fromJson(jsonStr,
						new TypeToken<List<TimeDishEntry>>() {
						}.getType());
				for (TimeDishEntry entryL1 : lsEntry) {
					FlashListData.add(entryL1);
					Log.e("ffc", entryL1.toString());
				}
				// A new adapter is built on every response rather than notifying the old one.
				ReqLimitedTimeAfterResponse();
			}

		};
	}

	protected void ReqLimitedTimeAfterResponse() {
		mAdapter = new FlashListViewAdapter(this, FlashListData);
		mListView.setAdapter(mAdapter);
	}

	private void putToCart(String id) {
		// Only a user with a non-empty token goes on; the null check comes first so getToken is
		// never called on a missing user.
		if (baseApplication.user != null && !"".equals(baseApplication.user.getToken())) {
			String requestUrl = "http://api.example:8080/OrderApi/cart";
			cartItem4Dish = new PostCartItem4Dish();
			cartItem4Dish.setId(id);
			// Flag "0" and count "1" are fixed, so each tap posts one unit of one dish.
			cartItem4Dish.setFlag("0");
			cartItem4Dish.setCount("1");

			PostCartEntry postCartEntry = new PostCartEntry();
			List<PostBaseCartItem> ls = new ArrayList<PostBaseCartItem>();
			ls.add(cartItem4Dish);
			postCartEntry.setCart(ls);
			// The single-item cart is serialized to JSON and sent as the "cart" form field, not as
			// a JSON request body.
			cartJsonString = new Gson().toJson(postCartEntry);
			Log.e("ffc", "cartJsonString==" + cartJsonString);
			StringRequest myReq = new StringRequest(Method.POST, requestUrl,
					createToCarSuccessListener(), errorListener) {
				@Override
				protected String getParamsEncoding() {
					// Form parameters, the token and the cart JSON, are encoded as UTF-8.
					return "UTF-8";
				}

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", baseApplication.user.getToken());
					params.put("cart", cartJsonString);
					return params;
				}
			};
			HttpManager.getInstance().addToRequestQueue(myReq);
			
		} else {
			displayToast("请您先登录！");
			openActivity(LoginActivity.class);
		}
	}

	protected Response.Listener<String> createToCarSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Runs on any success response without reading the body. For example, the first
				// add of dish "7" stores a count of 1 and a second add raises it to 2.
				displayToast("添加成功!");
				if (currentEntry != null) {
					if (sgMap.containsKey(currentEntry.getId())) {
						YgSL ygSL = sgMap.get(currentEntry.getId());
						ygSL.setYgsl(ygSL.getYgsl() + 1);
					} else {
						YgSL ygSL = new YgSL();
						ygSL.setId(currentEntry.getId());
						ygSL.setYgsl(1);
						sgMap.put(currentEntry.getId(), ygSL);
					}
				}
				// Reloads the list so the new total and button state are drawn.
				requestLimitedTime();
			}
		};
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == back_rl.getId()) {
			finish();
		} else if (v.getId() == img_search.getId()){
			openActivity(SearchActivity.class);
		}
	}

	/**
	 * Binds one row per dish and keeps each row's running countdown timer as a tag on the row
	 * view.
	 */
	final class FlashListViewAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private List<TimeDishEntry> mDataList = new ArrayList<TimeDishEntry>();

		public FlashListViewAdapter(Context context,
				List<TimeDishEntry> dataList) {
			mContext = context;
			mDataList = dataList;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public TimeDishEntry getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FlashViewHolder ViewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.timelimite_item, null);
				ViewHolder = new FlashViewHolder(convertView);
				convertView.setTag(ViewHolder);
			} else {
				ViewHolder = (FlashViewHolder) convertView.getTag();
			}
			// Both overlays are hidden first so a recycled row never keeps the previous dish's
			// overlay; the branches below reveal only the one that applies.
			ViewHolder.befor_rl.setVisibility(View.GONE);
			ViewHolder.end_rl.setVisibility(View.GONE);
			// Rebuilt from the same row view, so it refers to the same child views as the tagged
			// holder.
			ViewHolder = new FlashViewHolder(convertView);
			// a recycled row stops the countdown of the item it showed before
			if (convertView.getTag(R.id.flash_time) != null) {
				((CountDownTimer) convertView.getTag(R.id.flash_time)).cancel();
			}
			ViewHolder.FlashImg.setImageUrl(mDataList.get(position).getThumb(),
					HttpManager.getInstance().getImageLoader());
			ViewHolder.FlashName.setText(mDataList.get(position).getName());
			// The whole price string gets one text-appearance span.
			String price = "¥ "+mDataList.get(position).getPromotePrice();
			SpannableString styledText1 = new SpannableString(price);
			styledText1.setSpan(new TextAppearanceSpan (TimeLimiteActivity.this, R.style.cx_tv_style6), 0,  
					price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			
			// Only "1" shows the badge; any other value, including null, hides it.
			if ("1".equals(mDataList.get(position).getIs_new())) {
				ViewHolder.im_new.setVisibility(View.VISIBLE);
			}else {
				ViewHolder.im_new.setVisibility(View.GONE);
			}
			if ("1".equals(mDataList.get(position).getIs_best())) {
				ViewHolder.im_best.setVisibility(View.VISIBLE);
			}else {
				ViewHolder.im_best.setVisibility(View.GONE);
			}
			ViewHolder.FlashPrice.setText(styledText1, TextView.BufferType.SPANNABLE);
			ViewHolder.FlashMarket.setText("¥ "+mDataList.get(position).getPrice());
			// Strike-through marks the original price next to the sale price.
			ViewHolder.FlashMarket.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);

			// Server times are in seconds and are multiplied by 1000 to compare with Date millis:
			// "3600" becomes 3600000. Long.parseLong throws on null or non-numeric values.
			Date Today = new Date();
			Long startTime = Long.parseLong(mDataList.get(position)
					.getStartTime()) * 1000;
			Long endTime = Long.parseLong(mDataList.get(position).getEndTime()) * 1000;
			
			// A total of "0" wins over any timing: no timer starts and the buy button is disabled.
			if ("0".equals(mDataList.get(position).getTotal())) {
				ViewHolder.end_rl.setVisibility(View.VISIBLE);
				ViewHolder.FlashTime.setVisibility(View.INVISIBLE);
				ViewHolder.End_tv.setText("被抢完了!");
				ViewHolder.im_qiang.setBackgroundResource(R.drawable.timelimite_qiang0);
				ViewHolder.im_qiang.setEnabled(false);
			}else {
				ViewHolder.FlashMax.setText("【限购" + mDataList.get(position).getMaxbuyforeach() + "份】");
				// Boundaries are inclusive: when now equals the start or end time, neither test
				// matches and the row counts as active.
				if (Today.getTime() < startTime) {
					ViewHolder.FlashTime.setText("活动尚未开始");
					ViewHolder.FlashTime.setVisibility(View.INVISIBLE);
					ViewHolder.befor_rl.setVisibility(View.VISIBLE);
					
					// Counts down to the start in the hour, minute and second fields (type 1). The
					// timer is stored under the flash_time tag so the next bind of this row
					// cancels it.
					convertView.setTag(R.id.flash_time, new MyCount(startTime - Today.getTime(), 1000,ViewHolder.tv_house,
							ViewHolder.tv_minute, ViewHolder.tv_second, 1).start());
					ViewHolder.im_qiang.setEnabled(false);
					ViewHolder.im_qiang.setBackgroundResource(R.drawable.timelimite_qiang0);
				} else if (Today.getTime() > endTime) {
					ViewHolder.FlashTime.setText("活动已经结束");
					ViewHolder.FlashTime.setVisibility(View.INVISIBLE);
					ViewHolder.end_rl.setVisibility(View.VISIBLE);
					ViewHolder.End_tv.setText("活动已经结束!");
					ViewHolder.im_qiang.setEnabled(false);
					ViewHolder.im_qiang.setBackgroundResource(R.drawable.timelimite_qiang0);
				} else {
					ViewHolder.FlashTime.setVisibility(View.VISIBLE);
					// Counts down to the end in FlashTime (type 0) with the remaining total;
					// Integer.valueOf throws if the total is not numeric.
					convertView.setTag(R.id.flash_time, new MyCount(endTime - Today.getTime(), 1000,
							ViewHolder.FlashTime, 0, Integer.valueOf(mDataList.get(position)
									.getTotal())).start());
					ViewHolder.im_qiang.setEnabled(true);
					ViewHolder.im_qiang.setBackgroundResource(R.drawable.timelimite_qiang1);
				}
			}
			
			// The listener is replaced on each bind and captures this bind's position.
			ViewHolder.im_qiang.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The limit is checked only for dishes already in sgMap: with a limit of "2",
					// a count of 1 allows another add and a count of 2 is refused.
					if (sgMap.containsKey(mDataList.get(position).getId())) {
						YgSL ygSL = sgMap.get(mDataList.get(position).getId());
						int max = Integer
								.valueOf(mDataList.get(position).getMaxbuyforeach());
						if (ygSL.getYgsl() < max) {
							currentEntry = mDataList.get(position);
							putToCart(currentEntry.getId());
						} else {
							displayToast("已超出限购数!");
						}
					} else {
						currentEntry = mDataList.get(position);
						putToCart(currentEntry.getId());
					}
				}
			});
			return convertView;
		}

		/**
		 * Looks up the row's child views once so a recycled row can reuse them.
		 */
		protected class FlashViewHolder {
			RelativeLayout befor_rl;
			RelativeLayout end_rl;
			
			TextView tv_house;
			TextView tv_minute;
			TextView tv_second;
			TextView End_tv;
			NetworkImageView FlashImg;
			TextView FlashName;
			TextView FlashPrice;
			TextView FlashMarket;
			TextView FlashTime;
			TextView FlashMax;
			ImageView im_best;
			ImageView im_new;
			ImageView im_qiang;
			
			public FlashViewHolder(View v) {
				befor_rl = (RelativeLayout) v.findViewById(R.id.flash_befor_rl);
				end_rl = (RelativeLayout) v.findViewById(R.id.flash_end_rl);
				
				// The three countdown fields are searched inside the pre-start overlay.
				tv_house = (TextView) befor_rl.findViewById(R.id.befor_house_tv);
				tv_minute = (TextView) befor_rl.findViewById(R.id.befor_minute_tv);
				tv_second = (TextView) befor_rl.findViewById(R.id.befor_second_tv);
				End_tv = (TextView) v.findViewById(R.id.flash_end_tv);
				
				FlashImg = (NetworkImageView) v.findViewById(R.id.flashViewImg);
				FlashName = (TextView) v.findViewById(R.id.flash_name);
				FlashPrice = (TextView) v.findViewById(R.id.flash_price);
				FlashMarket = (TextView) v.findViewById(R.id.flash_market);
				FlashTime = (TextView) v.findViewById(R.id.flash_time);
				FlashMax = (TextView) v.findViewById(R.id.flash_max);
				im_best = (ImageView) v.findViewById(R.id.flash_best);
				im_new = (ImageView) v.findViewById(R.id.flash_xinpin);
				im_qiang = (ImageView) v.findViewById(R.id.flash_qiang);
			}
		}

		/**
		 * Type 0 expects the single-text constructor and shows the total; any other type expects
		 * the three-field constructor. Each constructor sets only the views its type uses.
		 */
		public class MyCount extends CountDownTimer {
			private TextView mText;
			private TextView mHouse;
			private TextView mMinute;
			private TextView mSecond;
			private int type;
			private int total;
			public MyCount(long millisInFuture, long countDownInterval,
					TextView text,int type,int total) {
				super(millisInFuture, countDownInterval);
				mText = text;
				this.type = type;
				this.total = total;
			}
			
			public MyCount(long millisInFuture, long countDownInterval,
					TextView house,TextView minute,TextView seconde,int type) {
				super(millisInFuture, countDownInterval);
				mHouse = house;
				mMinute = minute;
				mSecond = seconde;
				this.type = type;
			}

			/**
			 * Nothing happens at zero: the last tick's text stays until the row is bound again.
			 */
			@Override
			public void onFinish() {
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// For 3725000 ms: hour = 1, min = 62 - 60 = 2, s = 3725 - 3600 - 120 = 5. Values
				// are not zero-padded.
				long hour = millisUntilFinished / (60 * 60 * 1000);
				long min = millisUntilFinished / (60 * 1000) - hour * 60;
				long s = millisUntilFinished / 1000 - hour * 60 * 60 - min * 60;
				if (type == 0) {
					// total is fixed when the timer is built, so it does not change while the
					// countdown runs.
					mText.setText("剩: " + hour + " : " + min + " : " + s+ "秒"+"        余"+total+"份");
				}else {
					mHouse.setText(String.valueOf(hour));
					mMinute.setText(String.valueOf(min));
					mSecond.setText(String.valueOf(s));
				}
			}
		}
	}
	
	/**
	 * Holds one dish's add count in sgMap; id repeats the map key.
	 */
	class YgSL {
		private String id;
		private int ygsl;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public int getYgsl() {
			return ygsl;
		}
		public void setYgsl(int ygsl) {
			this.ygsl = ygsl;
		}
	}
}
