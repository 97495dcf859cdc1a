/*
 * Resets a forgotten password by phone number and SMS code: getVerifyCode requests a code and
 * locks its button for 60 s, and setRetrievePass validates the form and posts the phone, the MD5
 * digest of the new password and the code. onCreate calls findViewById before initView, which
 * attaches this activity as the click listener of the step button, the code button and back.
 * Server replies are classified by whether the body contains errorCode; an error shows its
 * description in a warning dialog, and success toasts and closes.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.renmetia.widgets.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于找回密码
 */
public class NewRertievePassActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_pass;
	private EditText et_pass1;

	private EditText et_phone;
	private EditText et_yzm;

	private TextView tv_error_name;
	private TextView tv_error_yzm;
	private TextView tv_error_pass1;

	private RelativeLayout back;
	private LinearLayout ll_step1;

	private Button bt_step1;
	private Button bt_yzm;

	// 获取验证码后的重发倒计时
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass);

		findViewById();
		// The timer is created after the views are bound; only getVerifyCode starts it, so it
		// exists before any click can reach it.
		initView();
		// 获取验证码后按钮的重发倒计时
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left by integer division, e.g. 42000 ms reads as 42 followed
				// by the resend text.
				bt_yzm.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				// Re-enables the code button that getVerifyCode disabled.
				bt_yzm.setEnabled(true);
				bt_yzm.setText("获取验证码");
			}
		};
	}

	@Override
	protected void findViewById() {

		back = (RelativeLayout) findViewById(R.id.forgetpass_back_rl);
		ll_step1 = (LinearLayout) findViewById(R.id.forgetpass_step1);

		et_pass = (EditText) findViewById(R.id.forgetpass_pass);
		et_pass1 = (EditText) findViewById(R.id.forgetpass_pass1);
		et_phone = (EditText) findViewById(R.id.forgetpass_et_name);
		et_yzm = (EditText) findViewById(R.id.forgetpass_et_yzm);

		tv_error_name = (TextView) findViewById(R.id.error_name_tv);
		tv_error_yzm = (TextView) findViewById(R.id.error_yzm_tv);
		tv_error_pass1 = (TextView) findViewById(R.id.error_pass1_tv);
		// All three error labels start hidden, and problems found by the checks on this screen are
		// reported through toasts.
		tv_error_name.setVisibility(View.GONE);
		tv_error_yzm.setVisibility(View.GONE);
		tv_error_pass1.setVisibility(View.GONE);

		bt_step1 = (Button) findViewById(R.id.forgetpass_step1_bt);
		bt_yzm = (Button) findViewById(R.id.forgetpass_get_yzm_bt);
	}

	@Override
	protected void initView() {
		bt_step1.setOnClickListener(this);
		bt_yzm.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch matches one of the three views given this listener in initView.
		if (v.getId() == bt_step1.getId()) {

			setRetrievePass();
		} else if (v.getId() == bt_yzm.getId()) {
			// 获取验证码
			getVerifyCode();
		} else if (v.getId() == back.getId()) {
			finish();
		}
	}

	/**
	 * 修改密码文字提示与验证
	 */
	private void setRetrievePass() {
		// Validation order is password, confirmation, their match, phone present, phone pattern,
		// then code; the first failure toasts and nothing is sent.
		if (TextUtils.isEmpty(et_pass.getText())) {
			displayToast("密码不能为空");
		} else if (TextUtils.isEmpty(et_pass1.getText())) {
			displayToast("确认密码不能为空");
		} else if (!et_pass.getText().toString().equals(et_pass1.getText().toString())) {
			displayToast("两次输入的密码不一致，请重新输入！");
		} else if (TextUtils.isEmpty(et_phone.getText())) {
			displayToast("手机号不能为空");
		} else {
			String num = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位
			if (!et_phone.getText().toString().matches(num)) {
				displayToast("请输入有效的手机号");
			} else if (TextUtils.isEmpty(et_yzm.getText())) {
				displayToast("验证码或邀请码不能为空");
			} else {
				// An anonymous StringRequest supplies the form body, and its getParams reads the
				// fields when the request body is built.
				String url = "http://orderapi.example:8080/OrderApi/user/modifypass";

				StringRequest myReq = new StringRequest(Method.POST, url, createMyReqSuccessListener(),
						errorListener) {
					@Override
					protected String getParamsEncoding() {
						return "UTF-8";
					}

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("mobileNum", et_phone.getText().toString());
						// The new password goes as an MD5Util digest, the same way login and
						// registration send passwords.
						params.put("newpass", MD5Util.toMD5(et_pass.getText().toString(), false));
						params.put("code", et_yzm.getText().toString());
						return params;
					}
				};

				// 发送修改密码请求到服务器
				HttpManager.getInstance().addToRequestQueue(myReq);
			}
		}
	}

	/**
	 * 获得短信验证码
	 */
	private void getVerifyCode() {
		if (TextUtils.isEmpty(et_phone.getText())) {
			displayToast("手机号不能为空");
		} else {
			String num = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位
			if (!et_phone.getText().toString().matches(num)) {
				displayToast("请输入有效的手机号");
			} else {

				// Unlike the registration screen's request, this URL adds type=1 before the phone
				// number.
				String url = "http://orderapi.example:8080/OrderApi/smsVerifyCode?type=1&mobileNum="
						+ et_phone.getText().toString();

				StringRequest smsVerifyCodeReq = new StringRequest(Method.GET, url,
						createSmsVerifyCodeReqListener(), errorListener);

				HttpManager.getInstance().addToRequestQueue(smsVerifyCodeReq);

				// 点击发送验证码，并开始倒计时
				bt_yzm.setEnabled(false);
				// The button was just disabled, and only the timer's onFinish re-enables it, after
				// 60 s.
				timer.start();
			}
		}
	}

	protected Response.Listener<String> createSmsVerifyCodeReqListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 错误处理
				if (response.contains("errorCode")) {
					// The TypeToken keeps the generic Data4Error type so getData returns the error
					// payload whose errorDesc is shown.
					Data<Data4Error> dataForError = new Gson().fromJson(response,
							new TypeToken<Data<Data4Error>>() {
							}.getType());
					new SweetAlertDialog(NewRertievePassActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
							.setContentText(dataForError.getData().getErrorDesc()).show();
				} else
					Log.d("UserRegister", "send seccessful");
			}
		};
	}

	/**
	 * Error replies are logged and shown in a dialog while the screen stays open so the user can
	 * correct the input; any other reply toasts success and finishes.
	 */
	protected Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 错误处理
				if (response.contains("errorCode")) {
					Data<Data4Error> dataForError = new Gson().fromJson(response,
							new TypeToken<Data<Data4Error>>() {
							}.getType());
					Log.e("ffc", "errorCode  " + dataForError.getData().getErrorDesc());
					
					new SweetAlertDialog(NewRertievePassActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
							.setContentText(dataForError.getData().getErrorDesc()).show();
					return;
				} else {
					displayToast("修改成功");
					finish();
				}

			}
		};
	}
}
