/*
 * Builds the checkout screen from a cart id string and a total passed in the launching Intent. It
 * sends three GET requests (delivery addresses with delivery dates, coupons for the cart, payment
 * methods). Each listener stores the parsed data and posts a Message to MyHandler, which fills the
 * matching radio group or coupon list. Coupon clicks keep a running discount and recompute the
 * payable amount from the original total. submit reads the checked address, date and payment,
 * saves the address as the next default, and POSTs the order. Its listener then opens the
 * confirmation screen or, on an error code, the login screen.
 */
package com.renmetia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.alipay.Result;
import com.renmetia.bean.Address;
import com.renmetia.bean.Data4Addresses;
import com.renmetia.bean.Data4Coupon;
import com.renmetia.bean.Data4Payments;
import com.renmetia.bean.Data4Shippings;
import com.renmetia.bean.Payment;
import com.renmetia.bean.Shipping;
import com.renmetia.bean.bonus;
import com.renmetia.bean.deliverDate;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.CommonTools;
import com.renmetia.utils.volley.HttpManager;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network listeners write data4Addresses, deliveryDate, data4Coupon and data4Payments, and
 * MyHandler and submit read them, so each handler branch depends on its matching response having
 * arrived first.
 */
public class OrderActivity extends BaseActivity {
	private LinearLayout couponList;
	private RadioGroup radioGroup4Payment;
	private RadioGroup radioGroup4Address;
	private RadioGroup radioGroup4Shipping;
	private RadioGroup radioGroup4DATE;
	private TextView textViewDateDesc;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private Context mContext;
	private SharedPreferences sp;

	private BaseApplication baseApplication;

	private Data4Addresses data4Addresses;
	/**
	 * The address listener appends to this list and nothing here clears it; the address branch of
	 * MyHandler reads only entries 0, 1 and 2.
	 */
	private ArrayList<deliverDate> deliveryDate=new ArrayList<deliverDate>();

	/**
	 * The four request codes pick a branch in MyHandler.handleMessage; SDK_PAY_FLAG picks the
	 * branch that turns a payment result string into a confirmation outcome.
	 */
	private static final int FOR_PAYMENTS = 0;
	private static final int FOR_SHIPPINGS = 1;
	private static final int FOR_ADDRESSES = 2;
	private static final int FOR_COUPON = 3;
	private static final int SDK_PAY_FLAG = 10;
	private Data4Coupon data4Coupon;
	private Data4Payments data4Payments;

	/**
	 * Raw "responseInfo" extra from the launching Intent; it is URL-encoded and sent as cartids by
	 * both requestCoupon and submit.
	 */
	private String responseInfoFromCart;
	private String amount;				// 总额
	/**
	 * Total after coupons, kept as a BigDecimal string and sent as amount on submit; it starts
	 * equal to amount, e.g. "100.00" minus a 20 coupon gives "80.00".
	 */
	private String realAmount;
	/**
	 * BigDecimal keeps repeated add and subtract exact, so checking and unchecking a 5.5 coupon
	 * returns exactly to the earlier value.
	 */
	private BigDecimal couponAmount = new BigDecimal("0");	// 优惠券金额
	/**
	 * Set by submit and read by submitSuccessListener to choose the confirmation path, so it must
	 * hold the id of the order just sent.
	 */
	private String mPaymentId;	// 选择的支付ID
	/**
	 * Ids of the currently checked coupons in click order; submit turns a non-empty list into a
	 * JSON array for the bonusids parameter.
	 */
	private List<String> bonusids;
	private TextView textView4CouponAmount;
	private TextView textView4Amount;

	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		mContext = this;

		// Views must be bound before initView, which writes the starting amount into
		// textView4Amount.
		findViewById();
		initView();

		// sp must exist before any address response is handled, because that branch reads and
		// writes the saved "addr" key.
		sp = getSharedPreferences("order_config", Context.MODE_PRIVATE);

		// The three requests only queue Volley requests; each result comes back through a listener
		// that posts to mHandler, so the order of the three responses is not fixed.
		new Thread(new Runnable () {
			@Override
			public void run() {
				requestAddress();
				requestCoupon();
				requestPayment();
			}
		}).start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void findViewById() {
		textViewDateDesc=(TextView) findViewById(R.id.order_date_desc);
		textView4CouponAmount = (TextView) findViewById(R.id.coupon_amount);
		textView4Amount = (TextView) findViewById(R.id.order_amount);
		radioGroup4Payment = (RadioGroup) findViewById(R.id.order_radio_payment);
		radioGroup4Address = (RadioGroup) findViewById(R.id.order_radio_address);
		radioGroup4DATE = (RadioGroup) findViewById(R.id.order_radio_date);
		couponList = (LinearLayout) findViewById(R.id.order_coupon);
	}

	@Override
	protected void initView() {
		// Lazily fetched once and reused if initView runs again.
		if(inflater == null) {
			inflater = getLayoutInflater();
		}
		baseApplication = (BaseApplication) this.getApplication();
		// Both extras come from the caller; amount must be a decimal string, since the coupon
		// click handler parses it with new BigDecimal.
		responseInfoFromCart = getIntent().getStringExtra("responseInfo");
		amount = getIntent().getStringExtra("amount");
		realAmount = amount;
		// Every listener posts to mHandler, so it must be assigned here before onCreate starts the
		// request thread.
		mHandler = new MyHandler();

		Log.d("ffc", "responseInfoFromCart:" + responseInfoFromCart);

		textView4Amount.setText("￥ " + realAmount);
		// Starts empty so no coupon is applied until the user checks one.
		bonusids = new ArrayList<String>();
	}

	/**
	 * 请求获取收货地址
	 */
	private void requestAddress() {
		// 判断用户是否登录
		if(baseApplication.user != null) {
			// Runs only when a user is logged in; with no user no request is sent and the address
			// and date groups stay empty.
			String urlAddr = "http://app.shop.example:8080/OrderApi/deliveryaddress?token="
					+ baseApplication.user.getToken() + "&regionid=1";

			Log.d("ffc", "order address request");
			JsonObjectRequest objectRequest = new JsonObjectRequest(
					JsonRequest.Method.GET,
					urlAddr, 
					null,
					AddressReqSuccessListener(),
					errorListener);
			// 30 s timeout with Volley's default retry count and backoff; caching is off so each
			// visit fetches current data.
			objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			objectRequest.setShouldCache(false);
			HttpManager.getInstance().addToRequestQueue(objectRequest);
		}
	}

	/**
	 * Parses the whole response twice: Gson fills Data4Addresses after getValidJSONString, and
	 * org.json walks data.time.deliveryTimeList into deliveryDate.
	 */
	private Response.Listener<JSONObject> AddressReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("ffc", "req address respons" + response.toString());
				// obj is left unset; the handler reads the parsed data from the fields instead.
				Message addressMsg = new Message();
				addressMsg.what = FOR_ADDRESSES;
				data4Addresses = new Gson().fromJson(
						CommonTools.getValidJSONString(response.toString()), Data4Addresses.class);
				Log.d("ffc","get shipping id:" + data4Addresses.getShippingid());

				try{
					// A JSONException here stops the loop, but the entries already added stay in
					// the list and the message is still sent.
					JSONArray jsonArray= response.getJSONObject("data").getJSONObject("time").getJSONArray("deliveryTimeList");
					for (int i = 0; i < jsonArray.length(); i++) {// 遍历数组
						deliverDate date = new deliverDate();
						JSONObject deliveryDataItem = jsonArray.getJSONObject(i);
						date.setDeliveryDate(deliveryDataItem.getString("deliveryDate"));
						date.setDeliveryWeekDay(deliveryDataItem.getString("deliveryWeekDay"));
						date.setDeliveryTime(deliveryDataItem.getString("deliveryTime"));
						deliveryDate.add(date);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}

				mHandler.sendMessage(addressMsg);
			}
		};
	}

	/**
	 * 请求优惠券
	 */
	private void requestCoupon() {
		if(baseApplication.user != null) {
			String cartids = "";
			try {
				// If encoding throws, cartids stays "" and the request still goes out with an
				// empty cartids value.
				cartids = URLEncoder.encode(responseInfoFromCart, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String urlAddr = "http://app.shop.example:8080/OrderApi/cart/payinfo?cartids="
					+ cartids + "&token=" + baseApplication.user.getToken();

			Log.d("ffc", "order requestCoupon cartids:" + cartids);
			JsonObjectRequest objectRequest = new JsonObjectRequest(
					JsonRequest.Method.GET,
					urlAddr,
					null,
					CouponReqSuccessListener(),
					errorListener);
			objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			objectRequest.setShouldCache(false);
			HttpManager.getInstance().addToRequestQueue(objectRequest);
		}
	}

	/**
	 * Gson result goes both into the data4Coupon field and into the message, and the handler reads
	 * the message copy.
	 */
	private Response.Listener<JSONObject> CouponReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("ffc", "coupon req result:" + response.toString());

				Message couponMsg = new Message();
				couponMsg.what = FOR_COUPON;
				data4Coupon = new Gson().fromJson(
						CommonTools.getValidJSONString(response.toString()), Data4Coupon.class);
				couponMsg.obj = data4Coupon;
				mHandler.sendMessage(couponMsg);
			}
		};
	}

	/**
	 * 请求支付方式
	 */
	private void requestPayment() {
		if(baseApplication.user != null) {
			String urlAddr = "http://app.shop.example:8080/OrderApi/payment?token="
					+ baseApplication.user.getToken();

			Log.d("ffc", "request payment");
			JsonObjectRequest objectRequest = new JsonObjectRequest(
					JsonRequest.Method.GET, 
					urlAddr, 
					null,
					PayReqSuccessListener(),
					errorListener);
			objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			objectRequest.setShouldCache(false);
			HttpManager.getInstance().addToRequestQueue(objectRequest);
		}
	}

	/**
	 * Same pattern as the coupon listener: parse with Gson, keep in data4Payments, pass it as
	 * msg.obj to the FOR_PAYMENTS branch.
	 */
	private Response.Listener<JSONObject> PayReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("ffc", " payment result:" + response.toString());
				Message paymentMsg = new Message();
				paymentMsg.what = FOR_PAYMENTS;
				data4Payments = new Gson().fromJson(
						CommonTools.getValidJSONString(response.toString()), Data4Payments.class);
				paymentMsg.obj = data4Payments;
				mHandler.sendMessage(paymentMsg);
			}
		};
	}



	/**
	 * Created with no Looper argument inside initView, so it is bound to the main thread's Looper
	 * and every branch may touch views.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FOR_PAYMENTS: {
					Data4Payments payments = (Data4Payments) msg.obj;
					// Clearing first means a repeated response rebuilds the list instead of adding
					// duplicate buttons.
					radioGroup4Payment.removeAllViews();
					RadioGroup.LayoutParams PayParams = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
					PayParams.setMargins(0, 5, 0, 5);

					// Each button carries its Payment in the tag; submit later finds the checked
					// button by the id the group reports and reads that tag.
					for (Payment payment : payments.getPayments()) {
						RadioButton rb = new RadioButton(OrderActivity.this);
						rb.setText(payment.getPayname());
						rb.setTag(payment);
						rb.setButtonDrawable(R.drawable.order_radio_payment_selector);
						rb.setPadding(15, 0, 0, 0);//前面间距
						rb.setTextSize(16);
						radioGroup4Payment.addView(rb, PayParams);
					}
					// Checking the first option by default means submit's payment check passes
					// whenever at least one method was returned.
					if (radioGroup4Payment.getChildCount() > 0) {
						((RadioButton) radioGroup4Payment.getChildAt(0))
								.setChecked(true);
					}
					break;
				}
				case FOR_SHIPPINGS: {
					Data4Shippings shippings = (Data4Shippings) msg.obj;
					radioGroup4Shipping.removeAllViews();
					for (Shipping shipping : shippings.getShippings()) {
						RadioButton rb = new RadioButton(OrderActivity.this);
						rb.setText(shipping.getShippingname());
						rb.setTag(shipping);
						radioGroup4Shipping.addView(rb);
					}
					break;
				}
				case FOR_ADDRESSES: {
					String dateDesc = (String) msg.obj;

					radioGroup4Address.removeAllViews();
					RadioGroup.LayoutParams AddressParams = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
					AddressParams.setMargins(0, 5, 0, 5);

					// select picks the button to check. With no saved address the first one is
					// checked and saved. Otherwise the button whose text equals the saved address
					// wins, e.g. saved "B" with A, B, C gives index 1. With no match select stays
					// 0, and with duplicate matches the last one wins.
					int select = 0;
					int index = -1;
					boolean ischeck = false;
					String addr = null;
					if(sp.getString("addr", null) != null){
						addr = sp.getString("addr", null);
						ischeck = true;
					}
					for (Address address : data4Addresses.getAddresses()) {
						RadioButton rb = new RadioButton(OrderActivity.this);
						rb.setText(address.getAddress());
						rb.setTag(address);
						rb.setButtonDrawable(R.drawable.order_radio_address_selector);
						rb.setPadding(15, 0, 0, 0);//前面间距
						rb.setTextSize(16);

						/***记录上次的地址***/
						index ++;
						// ischeck is false only when nothing was saved, so this branch runs for
						// the first address alone and stores it as the default.
						if(!ischeck){
							ischeck = true;
							select = index;
							saveDefault(address.getAddress(), null);
							Log.e("ffc", "addr111=="+address.getAddress());
						}else if(addr != null && addr.equals(address.getAddress())){
							Log.e("ffc", "addr2222=="+address.getAddress());
							select = index;
						}

						radioGroup4Address.addView(rb, AddressParams);
					}
					Log.e("ffc", "select=="+select);
					// The guard keeps getChildAt from returning null when the server sent no
					// addresses.
					if (radioGroup4Address.getChildCount() > 0) {
						((RadioButton) radioGroup4Address.getChildAt(select)).setChecked(true);
					}
					/**更新视图***/
					radioGroup4Address.invalidate();

					// The three date buttons are fixed in the layout rather than built from the
					// list, and the first date is checked by default.
					radioButton1=(RadioButton)findViewById(R.id.order_date_one);
					radioButton2=(RadioButton)findViewById(R.id.order_date_two);
					radioButton3=(RadioButton)findViewById(R.id.order_date_three);

					// Two-line label, weekday then date; the deliverDate tag is what submit reads
					// to send deliveryTime.
					radioButton1.setText(deliveryDate.get(0).getDeliveryWeekDay()+"\r\n"+deliveryDate.get(0).getDeliveryDate());
					radioButton1.setTextSize(16);
					radioButton1.setTag(deliveryDate.get(0));
					radioButton1.setChecked(true);

					radioButton2.setText(deliveryDate.get(1).getDeliveryWeekDay()+"\r\n"+deliveryDate.get(1).getDeliveryDate());
					radioButton2.setTextSize(16);
					radioButton2.setTag(deliveryDate.get(1));

					radioButton3.setText(deliveryDate.get(2).getDeliveryWeekDay()+"\r\n"+deliveryDate.get(2).getDeliveryDate());
					radioButton3.setTextSize(16);
					radioButton3.setTag(deliveryDate.get(2));

					textViewDateDesc.setText(dateDesc);

					break;
				}
				case FOR_COUPON: {
					Data4Coupon coupon = (Data4Coupon) msg.obj;
					Log.d("ffc", "coupon:" + coupon.getBonusList().length);
					couponList.removeAllViews();
					// 遍历 优惠券列表
					for (final bonus mBonus : coupon.getBonusList()) {
						final CheckedTextView checkView = new CheckedTextView(OrderActivity.this);

						final String couponName =
								"满" + mBonus.getMinOrderAmount()
								+ "元立减" + mBonus.getBonusAmount() + "元";
						// 设置优惠券描述
						checkView.setText(couponName);
						checkView.setGravity(Gravity.CENTER_VERTICAL);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT
						);
						params.setMargins(5, 5, 5, 5);
						checkView.setLayoutParams(params);
						checkView.setTextSize(18);
						checkView.setCheckMarkDrawable(R.drawable.order_radio_payment_selector);
						checkView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// toggle runs before isChecked is read, so the branch sees the new
								// state. Example with amount "50": checking 10 and 5 gives
								// couponAmount 15 and realAmount "35"; unchecking 10 gives 5 and
								// "45".
								checkView.toggle();
								BigDecimal mCoupon = new BigDecimal(mBonus.getBonusAmount());
								if(checkView.isChecked()) {
									couponAmount = couponAmount.add(mCoupon);
									bonusids.add(mBonus.getBonusId());
								} else {
									couponAmount = couponAmount.subtract(mCoupon);
									// List.remove(Object) drops the first equal id, which undoes
									// the matching add.
									bonusids.remove(mBonus.getBonusId());
								}

								textView4CouponAmount.setText("￥ " + couponAmount);
								// Recomputed from the untouched original amount on every click, so
								// repeated toggling cannot accumulate rounding drift.
								BigDecimal mAmount = new BigDecimal(amount);
								realAmount = mAmount.subtract(couponAmount).toString();
								textView4Amount.setText("￥ " + realAmount);
							}
						});
						checkView.setTag(mBonus);
						couponList.addView(checkView);
					}
					break;
				}
				case	SDK_PAY_FLAG:{
					// Result parses the raw payment result string; only resultStatus is used to
					// choose the outcome.
					Result resultObj = new Result((String) msg.obj);
					String resultStatus = resultObj.resultStatus;

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Intent intent = new Intent(OrderActivity.this, OrderConfirmActivity.class);
						intent.putExtra("confirm_info", "success");
						// finish is called before startActivity, so this screen leaves the back
						// stack once the confirmation screen opens.
						finish();
						startActivity(intent);
					} else {
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(OrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							// 其他值就判断为支付失败
							Intent intent = new Intent(OrderActivity.this, OrderConfirmActivity.class);
							intent.putExtra("confirm_info", "fail");
							finish();
							startActivity(intent);
						}
					}
					break; 
				}
				default:break;
			}
		}
	}
	
	/**
	 * A null argument leaves that key unchanged; commit writes synchronously so the saved default
	 * is on disk before the method returns.
	 */
	private void saveDefault(String addr,String date){
		SharedPreferences.Editor editor = sp.edit();
		if(addr != null){
			editor.putString("addr", addr);
		}
		if(date != null){
			editor.putString("date", date);
		}
		editor.commit();
	}

	/**
	 * Checks run in order (address, then date, then payment), and only the first missing choice is
	 * reported.
	 */
	public void submit(View v){
		if(radioGroup4Address.getCheckedRadioButtonId() == -1) {
			displayToast("请选择取货点");
		} else if(radioGroup4DATE.getCheckedRadioButtonId() == -1) {
			displayToast("请选择配送时间");
		}  else if(radioGroup4Payment.getCheckedRadioButtonId() == -1) {
			displayToast("请选择支付方式");
		} else {
			// Each tag was set when the button was built, so the casts rely on the handler having
			// filled these groups with matching types.
			RadioButton payRB = (RadioButton) findViewById(radioGroup4Payment.getCheckedRadioButtonId());
			Payment payment = (Payment) payRB.getTag();

			RadioButton dateRB = (RadioButton) findViewById(radioGroup4DATE.getCheckedRadioButtonId());
			deliverDate devDate = (deliverDate) dateRB.getTag();

			RadioButton addressRB = (RadioButton) findViewById(radioGroup4Address.getCheckedRadioButtonId());
			Address address = (Address) addressRB.getTag();

			/**记录选择的地址**/
			saveDefault(address.getAddress(), null);

			String cartids = "";
			try {
				cartids = URLEncoder.encode(responseInfoFromCart, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String bonusidsStr = "";
			// With no coupon checked bonusids is sent empty; otherwise it becomes a JSON array
			// such as ["12","15"].
			if(bonusids.size() != 0) {
				bonusidsStr = new Gson().toJson(bonusids);
			}
			// All order fields travel as query parameters on a POST with a null body; only
			// bonusids and deliveryTime pass through Uri.encode, and cartids was already
			// URL-encoded above.
			String urlAddr = "http://app.shop.example:8080/OrderApi/order?token=" + baseApplication.user.getToken() + "&amount=" + realAmount
					+ "&cartids=" + cartids + "&shippingid=" + data4Addresses.getShippingid()
					+ "&payid=" + payment.getPayid() + "&addressid=" + address.getAddressid()
					+ "&bonusids=" + Uri.encode(bonusidsStr) + "&deliveryTime=" + Uri.encode(devDate.getDeliveryTime());

			Log.d("ffc", "submit order, amount:" + realAmount + " payid:" + payment.getPayid());
			JsonObjectRequest objectRequest = new JsonObjectRequest(
					JsonRequest.Method.POST,
					urlAddr,
					null,
					submitSuccessListener(),
					errorListener);
			objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			objectRequest.setShouldCache(false);
			HttpManager.getInstance().addToRequestQueue(objectRequest);

			// Stored for submitSuccessListener, which compares it with "1" and "3" to choose the
			// confirmation path.
			mPaymentId = payment.getPayid();
			Log.d("ffc","payid = " + mPaymentId);
		}
	}

	/**
	 * Each response is first parsed as errorResult. A null errorCode counts as success, and the
	 * same JSON is parsed again as subResult for the order number and payment status.
	 */
	private Response.Listener<JSONObject> submitSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("ffc", "req submit result:" + response.toString());
				errorResult err_result = new Gson().fromJson(
						CommonTools.getValidJSONString(response.toString()), errorResult.class);

				if(err_result.getErrorCode() == null) {
					subResult orderResult = new Gson().fromJson(
							CommonTools.getValidJSONString(response.toString()), subResult.class);
					// Payment id "1" passes the order number as confirm_sn with "wait". Id "3"
					// uses paystatus "2" for success, else payerrordesc. Any other id shows
					// "order".
					if (mPaymentId.equals("1")) {
	
						Log.d("ffc","sn:" + orderResult.getOrdersn());
						Intent intent = new Intent(OrderActivity.this, OrderConfirmActivity.class);
						intent.putExtra("confirm_info", "wait");
						intent.putExtra("confirm_sn", orderResult.getOrdersn());
						System.out.println(response.toString());
						finish();
						startActivity(intent);

					} else if(mPaymentId.equals("3")) {
						Log.d("ffc", "submit balance response:" + response.toString());
						Intent intent = new Intent(OrderActivity.this, OrderConfirmActivity.class);
						if(orderResult.getPaystatus().equals("2")) {
							intent.putExtra("confirm_info", "success");
						} else {
							intent.putExtra("confirm_info", orderResult.getPayerrordesc());
						}
						System.out.println(response.toString());
						finish();
						startActivity(intent);
					} else {
						Intent intent = new Intent(OrderActivity.this, OrderConfirmActivity.class);
						intent.putExtra("confirm_info", "order");
						System.out.println(response.toString());
						finish();
						startActivity(intent);
					}
				} else {

					// On an error code the user sees errorDesc and is sent to LoginActivity with a
					// to_which_activity value in the Bundle, and this screen closes.
					displayToast(err_result.getErrorDesc());
					Bundle data = new Bundle();
					data.putInt("to_which_activity", 11008);
					openActivity(LoginActivity.class, data);
					finish();
				}
			}
		};
	}

	/**
	 * Gson fills these fields by name from the submit response, so the field names must match its
	 * JSON keys exactly.
	 */
	public class subResult{
		private  String ordersn;
		private  String paycode ;
		private  String paystatus;
		private  String payerrorcode ;
		private  String payerrordesc;

		public String getOrdersn() {
			return ordersn;
		}

		public void setOrdersn(String ordersn) {
			this.ordersn = ordersn;
		}

		public String getPaycode() {
			return paycode;
		}

		public void setPaycode(String paycode) {
			this.paycode = paycode;
		}

		public String getPaystatus() {
			return paystatus;
		}

		public void setPaystatus(String paystatus) {
			this.paystatus = paystatus;
		}

		public String getPayerrorcode() {
			return payerrorcode;
		}

		public void setPayerrorcode(String payerrorcode) {
			this.payerrorcode = payerrorcode;
		}

		public String getPayerrordesc() {
			return payerrordesc;
		}

		public void setPayerrordesc(String payerrordesc) {
			this.payerrordesc = payerrordesc;
		}
	}

	/**
	 * Also filled by Gson from the same submit response; a missing errorCode key leaves it null,
	 * which the listener treats as success.
	 */
	public class errorResult{
			private String errorCode;
			private String errorDesc;

		public String getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}

		public String getErrorDesc() {
			return errorDesc;
		}

		public void setErrorDesc(String errorDesc) {
			this.errorDesc = errorDesc;
		}
	}

	/** Adapter **/
	public class CouponListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private bonus[] mBonusList;
		
		/**
		 * Holds the coupon array from the given Data4Coupon; getCount and getItem index straight
		 * into it, and getItemId returns the position.
		 */
		public CouponListAdapter(Context context, Data4Coupon dataList) {
			mContext = context;
			mBonusList = dataList.getBonusList();
			mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			
			return mBonusList.length;
		}

		@Override
		public Object getItem(int position) {
			return mBonusList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = mLayoutInflater.inflate(R.layout.order_list_view_item, null);
			CouponViewHolder ViewHolder = new CouponViewHolder(view);
			final String couponName =
					"满" + mBonusList[position].getMinOrderAmount()
					+ "元立减" + mBonusList[position].getBonusAmount() + "元";
			Log.d("ffc", "position:" + position + "getView:" + mBonusList.length);
			ViewHolder.CouponName.setText(couponName);
			ViewHolder.CouponName.setCheckMarkDrawable(R.drawable.order_radio_payment_selector);
			// toggle flips the check mark from the inflated starting state, so how the row looks
			// depends on the layout's default for checked_content.
			ViewHolder.CouponName.toggle();
			ViewHolder.CouponName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return view;
		}



		/**
		 * Looks up the CheckedTextView with id checked_content in a freshly inflated
		 * order_list_view_item row.
		 */
		protected class CouponViewHolder {
			CheckedTextView CouponName;

			public CouponViewHolder(View v) {
				CouponName = (CheckedTextView) v.findViewById(R.id.checked_content);
			}
		}
		
	}
}
