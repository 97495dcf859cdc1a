/*
 * Shows the outcome of an order submission, read from the intent's extras, and offers two ways
 * out. initView maps confirm_info to a title and picks the ok or fail logo. Any value other than
 * success, wait or order counts as a failure. The order number from confirm_sn is shown whatever
 * the outcome. Both buttons finish this screen after starting the next one.
 */
package com.renmetia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;

/**
 * Result of a submitted order (opened by OrderActivity). Extra "confirm_info": "success" (paid),
 * "fail" (payment failed), "wait" (order created, online payment pending; "confirm_sn" = order
 * number), "order" (order created, pay on delivery) or the server's payment error text.
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

	private ImageView logo;
	private TextView result;
	private TextView orderSn;
	private View orderList;
	private View home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_paydetail);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		logo = (ImageView) findViewById(R.id.paydetail_logo_img);
		result = (TextView) findViewById(R.id.paydetail_tittle_tv);
		orderSn = (TextView) findViewById(R.id.paydetail_sn_content);
		orderList = findViewById(R.id.paydetail_orderlist);
		home = findViewById(R.id.paydetail_home);
	}

	@Override
	protected void initView() {
		String info = getIntent().getStringExtra("confirm_info");
		boolean ok = true;
		if ("success".equals(info)) {
			result.setText("支付成功");
		} else if ("wait".equals(info)) {
			result.setText("订单已提交，等待支付");
		} else if ("order".equals(info)) {
			result.setText("订单提交成功");
		} else {
			ok = false;
			// Null and "fail" get the stock failure title; any other unmatched text, such as a
			// server error message, becomes the title verbatim.
			result.setText("fail".equals(info) || info == null ? "支付失败" : info);
		}
		logo.setImageResource(ok ? R.drawable.order_pay_ok : R.drawable.order_pay_fail);
		orderSn.setText(getIntent().getStringExtra("confirm_sn"));
		orderList.setOnClickListener(this);
		home.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paydetail_orderlist:
			openActivity(MyOrder.class);
			// Finishing keeps this result screen from reappearing when the user presses back from
			// the order list.
			finish();
			break;
		case R.id.paydetail_home:
			Intent intent = new Intent(this, NewHomeActivity.class);
			// If NewHomeActivity is already in the task, the activities above it are closed and
			// the existing instance receives the intent instead of a new one being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
