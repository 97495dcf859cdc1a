package com.renmetia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.HttpManager;

import org.json.JSONObject;

/**
 * Balance recharge: pick an amount (radio button text, or the "other" field) and submit; the server records
 * the recharge and answers its number. Stand-in: paying it needs an online payment service that this app
 * does not contain, so a valid submit always ends unpaid.
 */
public class ReChargeActivity extends BaseActivity {

	private RadioGroup amountGroup;
	private EditText otherAmount;
	private View submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_re_charge);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		amountGroup = (RadioGroup) findViewById(R.id.re_charge_amount_radio_group);
		otherAmount = (EditText) findViewById(R.id.re_charge_other_amount);
		submit = findViewById(R.id.re_charge_sub_btn);
	}

	@Override
	protected void initView() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = otherAmount.getText().toString().trim();
				RadioButton checked = (RadioButton) findViewById(amountGroup.getCheckedRadioButtonId());
				if (amount.length() == 0 && checked != null) {
					amount = checked.getText().toString().replaceAll("[^0-9.]", "");
				}
				double value;
				try {
					value = Double.parseDouble(amount);
				} catch (NumberFormatException e) {
					value = 0;
				}
				if (value <= 0) {
					displayToast("请选择充值金额");
				} else {
					HttpManager.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
							"http://app.orders.example:8080/OrderApi/recharge?token=" + getToken() + "&amount=" + amount, null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									displayDialog(getString(R.string.recharge_order_no) + response.optJSONObject("data").optString("ordersn")
											+ "\n充值未完成：暂无可用的在线支付");
								}
							}, errorListener));
				}
			}
		});
	}
}
