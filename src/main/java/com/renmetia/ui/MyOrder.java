/*
 * Shows the logged-in user's orders in a ListView and reloads them from the order API each time
 * the screen resumes. onResume picks between the login panel and the list depending on whether the
 * application holds a user. With a user, it shows a spinner and queues a Gson-parsed GET whose
 * listener replaces the orders array and notifies the adapter. The adapter binds one row per order
 * and rebuilds that row's dish sublist on every bind. Failures go to BaseActivity's shared
 * errorListener, which also hides the spinner.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.BaseOrderItem;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4MyOrder;
import com.renmetia.bean.Data4Orders;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

/**
 * The user's orders, newest first: GET order?token=... -> {"data":{"orders":[{ordersn, orderAmount, paystatus,
 * dishes[{name, count, thumbs}]}]}}; one my_order_wait row per order, one my_order_item per dish in it.
 * Logged out: the order_no_login panel, whose my_order_login opens LoginActivity.
 */
public class MyOrder extends BaseActivity {

	private ListView listView;
	private View noLogin;
	/**
	 * Starts as an empty array rather than null, so getCount returns 0 before the first response
	 * arrives.
	 */
	private Data4Orders[] orders = new Data4Orders[0];
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return orders.length;
		}

		@Override
		public Data4Orders getItem(int position) {
			return orders[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the ListView has none to recycle; otherwise the old
			// row's views are rebound.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.my_order_wait, parent, false);
			}
			Data4Orders order = getItem(position);
			((TextView) convertView.findViewById(R.id.wait_number_text)).setText(order.getOrdersn());
			((TextView) convertView.findViewById(R.id.wait_amount_digit)).setText("￥" + order.getOrderAmount());
			((TextView) convertView.findViewById(R.id.wait_pay_btn)).setText("2".equals(order.getPaystatus()) ? "已支付" : "待支付");
			LinearLayout items = (LinearLayout) convertView.findViewById(R.id.wait_item);
			// A recycled row still holds the previous order's dish views, so they are cleared
			// before this order's dishes are added.
			items.removeAllViews();
			for (BaseOrderItem dish : order.getDishes()) {
				// Each dish inflates a fresh my_order_item with no recycling inside the sublist,
				// so an order with three dishes adds three views on every bind; the first thumbs
				// entry supplies the image.
				View row = getLayoutInflater().inflate(R.layout.my_order_item, items, false);
				((NetworkImageView) row.findViewById(R.id.OrderitemImageView)).setImageUrl(dish.getThumbs().get(0),
						HttpManager.getInstance().getImageLoader());
				((TextView) row.findViewById(R.id.OrderitemName)).setText(dish.getName());
				((TextView) row.findViewById(R.id.OrderitemCount)).setText("×" + dish.getCount());
				items.addView(row);
			}
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.listView);
		noLogin = findViewById(R.id.order_no_login);
	}

	@Override
	protected void initView() {
		listView.setAdapter(adapter);
		findViewById(R.id.my_order_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(LoginActivity.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication app = (BaseApplication) getApplication();
		// This is checked on every resume, so returning from LoginActivity after logging in shows
		// the list and fetches the orders.
		noLogin.setVisibility(app.user == null ? View.VISIBLE : View.GONE);
		listView.setVisibility(app.user == null ? View.GONE : View.VISIBLE);
		if (app.user == null) {
			return;
		}
		// The spinner is closed either by the success listener below or by errorListener.
		showProgressDialog();
		String requestUrl = "http://app.shop.example:8080/OrderApi/order?token=" + app.user.getToken();
		HttpManager.getInstance().addToRequestQueue(new GsonRequest<Data<Data4MyOrder>>(Request.Method.GET,
				requestUrl, new TypeToken<Data<Data4MyOrder>>() {
				}, null, new Response.Listener<Data<Data4MyOrder>>() {
					@Override
					public void onResponse(Data<Data4MyOrder> response) {
						dismissProgressDialog();
						// The new array replaces the old one wholesale, so the list shows only
						// what the latest response held.
						orders = response.getData().getOrders();
						adapter.notifyDataSetChanged();
					}
				}, errorListener));
	}
}
