/*
 * Shows the about-us screen with the app version and contact details loaded from the server.
 * onCreate finds the views, then builds the success listener, then calls initView. That order
 * matters, because initView hands the listener to the request it queues. initView sets the version
 * and title at once, shows a progress dialog and sends a GET request; errors go to errorListener
 * from BaseActivity. The listener fills the text fields and closes the dialog.
 */
package com.renmetia.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.renmetia.R;
import com.renmetia.bean.AboutUs;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4AboutUs;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

public class AboutUsActivity extends BaseActivity {

	private TextView title;
	private TextView info;
	private TextView serviceNum;
	private TextView orderNum;
	private TextView mailAddr;
	private TextView version;
	private TextView serviceTime;
	private TextView serviceTelTime;
	private Response.Listener<Data<Data4AboutUs>> requestSuccessListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		findViewById();
		initListener();
		initView();
	}

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.onlyBackTitle);
		info = (TextView) findViewById(R.id.about_us_text);
		serviceNum = (TextView) findViewById(R.id.about_us_service_num);
		orderNum = (TextView) findViewById(R.id.about_us_order_num);
		mailAddr = (TextView) findViewById(R.id.about_us_mail_address);
		serviceTime = (TextView) findViewById(R.id.about_us_time_detail);
		serviceTelTime = (TextView) findViewById(R.id.about_us_service_tel_time);
		version = (TextView) findViewById(R.id.about_us_version);
	}

	@Override
	protected void initView() {
		// Stays as the fallback if the package lookup throws.
		String versionName = "0.8 beta";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AboutUsActivity", e.getMessage());
		}
		version.setText("示例商城 版本 " + versionName);
		title.setText("关于我们");

			// 加载关于我们信息
			showProgressDialog();
			String requestUrl = "http://app.vendor.example:8080/OrderApi/aboutUs";
			GsonRequest<Data<Data4AboutUs>> request = new GsonRequest<Data<Data4AboutUs>>(
					GsonRequest.Method.GET, requestUrl,
					new TypeToken<Data<Data4AboutUs>>() {
					}, null, requestSuccessListener, errorListener);

			
			HttpManager.getInstance().addToRequestQueue(request);
	}
	private void initListener() {
		requestSuccessListener = new Response.Listener<Data<Data4AboutUs>>() {
			@Override
			public void onResponse(Data<Data4AboutUs> response) {
				if (response!=null && response.getData()!=null) {
					
					AboutUs entry = response.getData().getAboutUs();
					if (entry!=null) {
						// The four spaces indent the first line of the text.
						info.setText("    "+entry.getAbout_us());
						serviceNum.setText(entry.getService_phone());
						orderNum.setText(entry.getOrder_phone());
						mailAddr.setText(entry.getService_email());
						serviceTime.setText(entry.getService_time());
						serviceTelTime.setText(entry.getService_tel_time());
					}
				}

				// Placed outside the null checks, so any successful response closes the dialog,
				// even one without data.
				dismissProgressDialog();
			}
		};
	}
}
