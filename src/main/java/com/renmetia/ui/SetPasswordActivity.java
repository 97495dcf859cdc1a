/*
 * Screen for typing a new password twice and sending it to the server. The button handler checks
 * the first box, then the second, then that both match, stopping with a toast at the first
 * failure. Only then does it queue a POST whose single form field is the MD5 result of the
 * password. The reply is judged by whether it contains the text errorCode: a match is parsed for
 * its description, anything else counts as success and closes the screen.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetia.R;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Error;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.MD5Util;
import com.renmetia.utils.volley.HttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置新密码的Activity
 */
public class SetPasswordActivity extends BaseActivity {

	private TextView titleName;
	private EditText registerPassword;
	private EditText registerConfirmPassword;
	private Button btnRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		findViewById();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 根据id找到控件
	 */
	@Override
	protected void findViewById() {
		titleName = (TextView) findViewById(R.id.titleName);
		registerPassword = (EditText) findViewById(R.id.registerPassword);
		registerConfirmPassword = (EditText) findViewById(R.id.registerConfirmPassword);
		btnRegister = (Button) findViewById(R.id.btnRegister);
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		titleName.setText("设置新密码");
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty only catches zero length, so a password made of spaces passes.
				if (TextUtils.isEmpty(registerPassword.getText())) {
					displayToast("密码不能为空");
				} else if (TextUtils.isEmpty(registerConfirmPassword.getText())) {
					displayToast("确认密码不能为空");
				} else {
					//  比较两次输入的密码是否一致
					if (!(registerPassword.getText().toString().equals(registerConfirmPassword.getText().toString()))) {
						displayToast("两次输入的密码不一致，请重新输入！");
						return;
					}
					String requestUrl = "http://app.orders.example:8080/OrderApi/register";
					// Anonymous subclass so the form body is built from the password box when
					// Volley asks for it.
					StringRequest myReq = new StringRequest(com.android.volley.Request.Method.POST, requestUrl,
							createMyReqSuccessListener(), errorListener) {

						@Override
						protected String getParamsEncoding() {
							// Charset used to encode the form parameters into the POST body.
							return "UTF-8";
						}

						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String> params = new HashMap<String, String>();
							// 对密码进行MD5加密
							String userpsw = MD5Util.toMD5(registerPassword.getText().toString(), false);
							params.put("password", userpsw);
							return params;
						}

					};
					HttpManager.getInstance().addToRequestQueue(myReq);
				}
			}
		});
	}

	/**
	 * 处理设置密码请求的返回结果
	 */
	protected Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				// 返回值中包含错误码时显示错误信息
				if (response.contains("errorCode")) {
					Data<Data4Error> error = new Gson().fromJson(response, new TypeToken<Data<Data4Error>>() {
					}.getType());
					displayToast(error.getData().getErrorDesc());
				} else {
					// Any other reply, including an empty one, is treated as success.
					displayToast("注册成功");
					finish();
				}
			}
		};
	}

}
