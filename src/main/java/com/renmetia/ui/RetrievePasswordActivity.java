/*
 * Password-reset screen where the user requests an SMS code for a phone number and then submits
 * the code with a new password. Both buttons check the phone number against an 11-digit pattern
 * first. The code button sends a GET and starts a 60-second CountDownTimer that keeps it disabled,
 * and the submit button POSTs the number, the MD5 hash of the new password and the code as form
 * fields. Replies containing the text errorCode are parsed as Data<Data4Error>; the code reply is
 * only logged, while the submit reply is shown as a toast and closes the screen on success.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

public class RetrievePasswordActivity extends BaseActivity {
	private final String Tag = RetrievePasswordActivity.class.getSimpleName();

	private TextView titleName;
	private EditText registerPhoneNumber;
	private EditText registerMsg;
	private EditText registerPassword;
	private EditText registerConfirmPassword;
	private TextView getVerifyCode;
	private Button btnRegister;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		// findViewById must run before initView, which dereferences the fields it fills.
		findViewById();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void findViewById() {
		titleName = (TextView) this.findViewById(R.id.titleName);
		registerPhoneNumber = (EditText) this
				.findViewById(R.id.registerPhoneNumber);
		registerMsg = (EditText) this.findViewById(R.id.registerMsg);
		registerPassword = (EditText) this.findViewById(R.id.registerPassword);
		registerConfirmPassword = (EditText) this
				.findViewById(R.id.registerConfirmPassword);
		getVerifyCode = (TextView) this.findViewById(R.id.getVerifyCode);
		btnRegister = (Button) this.findViewById(R.id.btnRegister);
	}

	@Override
	protected void initView() {
		titleName.setText("找回密码");
		getVerifyCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 发验证码
				if (TextUtils.isEmpty(registerPhoneNumber.getText())) {
					displayToast("手机号不能为空");
				} else {
					// matches requires the whole text to fit the pattern, so a leading plus sign
					// or spaces make a number fail.
					String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8，"\\d{9}"代表后面是可以是0～9的数字，有9位。
					if (!registerPhoneNumber.getText().toString()
							.matches(telRegex)) {
						displayToast("请输入有效的手机号");
					} else {
						String url = "http://app.orders.example:8080/OrderApi/smsVerifyCode?type="
								+ "1" + "&mobileNum="
								+ registerPhoneNumber.getText().toString();

						StringRequest smsVerifyCodeReq = new StringRequest(
								Method.GET, url,
								createSmsVerifyCodeReqListener(), errorListener);

						HttpManager
								.getInstance().addToRequestQueue(smsVerifyCodeReq);
						// The button stays disabled until the timer's onFinish enables it again,
						// whatever the request's outcome.
						getVerifyCode.setEnabled(false);
						// timer is assigned at the end of initView, after this listener is
						// registered but before any click can arrive, so it is non-null here.
						timer.start();
					}
				}
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure is shown; here the phone is
				// checked after the passwords, unlike in the code button.
				if (TextUtils.isEmpty(registerPassword.getText())) {
					displayToast("密码不能为空");
				} else if (TextUtils.isEmpty(registerConfirmPassword.getText())) {
					displayToast("确认密码不能为空");
				} else if (!registerPassword.getText().toString()
						.equals(registerConfirmPassword.getText().toString())) {
					displayToast("两次输入的密码不一致，请重新输入！");
				} else if (TextUtils.isEmpty(registerPhoneNumber.getText())) {
					displayToast("手机号不能为空");
				} else {
					String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8，"\\d{9}"代表后面是可以是0～9的数字，有9位。
					if (!registerPhoneNumber.getText().toString()
							.matches(telRegex)) {
						displayToast("请输入有效的手机号");
					} else {
						if (TextUtils.isEmpty(registerMsg.getText())) {
							displayToast("验证码或邀请码不能为空");
						} else {// 提交新密码
							String url = "http://app.orders.example:8080/OrderApi/user/modifypass";
							StringRequest myReq = new StringRequest(Method.POST,
									url, createMyReqSuccessListener(),
									errorListener) {
								@Override
								protected String getParamsEncoding() {
									return "UTF-8";
								}

								@Override
								protected Map<String, String> getParams()
										throws AuthFailureError {
									// Volley calls getParams when it builds the form body, encoded
									// as UTF-8 per getParamsEncoding, so the fields are read at
									// that point.
									Map<String, String> params = new HashMap<String, String>();
									params.put("mobileNum",
											registerPhoneNumber.getText()
													.toString());
									params.put(
											"newpass",
											MD5Util.toMD5(registerPassword
													.getText().toString(),
													false));
									params.put("code", registerMsg.getText()
											.toString());
									return params;
								}
							};
							HttpManager.getInstance().addToRequestQueue(myReq);
						}
					}
				}
			}
		});
		/**
		 * 倒计时 用法 实例化,第一个60000表示倒计时 60秒 第二个1000表多少秒回调一次 然后重写 onTick 和onFinish方法
		 */
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left come from integer division, so 59400 ms shows 59.
				getVerifyCode.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				getVerifyCode.setEnabled(true);
				getVerifyCode.setText("获取验证码");
			}
		};
	}

	protected Response.Listener<String> createSmsVerifyCodeReqListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Any reply containing errorCode anywhere counts as an error; every other reply
				// counts as sent.
				if (response.contains("errorCode")) {
					Gson gson = new Gson();
					Data<Data4Error> error = gson.fromJson(response,
							new TypeToken<Data<Data4Error>>() {
							}.getType());
					Log.d(Tag, error.getData().getErrorDesc());
				} else {
					Log.d(Tag, "send seccessful");
				}
			}
		};
	}

	protected Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response.contains("errorCode")) {
					Gson gson = new Gson();
					Data<Data4Error> error = gson.fromJson(response,
							new TypeToken<Data<Data4Error>>() {
							}.getType());
					// Shows the server's error description and leaves the screen open so the user
					// can try again.
					displayToast(error.getData().getErrorDesc());
				} else {
					displayToast("修改成功");
					// finish returns to the previous screen once the change succeeds.
					finish();
				}
			}
		};
	}
}
