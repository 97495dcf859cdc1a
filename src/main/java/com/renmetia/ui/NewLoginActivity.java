/*
 * Drives a two-tab screen that either logs a user in or registers a new account by phone number
 * and SMS code, posting form requests through the shared HttpManager queue and handling replies in
 * Volley listeners. onCreate reads the optional post-login target code, caches tab colors and
 * opens the "user" preferences, then findViewById wires every clickable view to onClick and
 * selects the login tab, and initView builds the resend countdown. On a login with a token, the
 * user fields go to preferences and to BaseApplication.user, then the activity closes and may open
 * the screen picked by toWhichActivity. Registration and code requests show server errors in a
 * warning dialog.
 */
package com.renmetia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4Error;
import com.renmetia.bean.Data4User;
import com.renmetia.bean.User;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.CommonTools;
import com.renmetia.utils.MD5Util;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.widgets.MyDialog;
import com.renmetia.widgets.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_login_name;
	private EditText et_login_pass;

	private EditText et_register_name;
	private EditText et_register_pass;
	private EditText et_register_pass1;
	private EditText et_register_yzm;

	private RelativeLayout rl_login;
	private RelativeLayout rl_register;

	private TextView tv_login;
	private TextView tv_register;
	private TextView tv_forgetpassword;
	private TextView tv_tittle;

	private View img_login_bottom;
	private View img_register_bottom;

	private LinearLayout ll_login;
	private LinearLayout ll_register;

	private Button bt_register;
	private Button bt_login;
	private Button bt_check;

	private RelativeLayout back;

	private Resources res;
	/**
	 * Resolved text colors for the unselected and selected tab, read once in onCreate and reused
	 * on every tab switch.
	 */
	private int tv_default;
	private int tv_press;
	/**
	 * Preferences file "user" that receives username, userid, phone and token after a login that
	 * returns a non-empty token.
	 */
	private SharedPreferences sp;

	// 获取验证码后的重发倒计时
	private CountDownTimer timer;

	/**
	 * Loading dialog created on each login click; userlogin dismisses it when a field is empty,
	 * and the success listener dismisses it and sets the field to null.
	 */
	private Dialog progressDialog;

	// 登录成功后的跳转标识
	private int toWhichActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_and_register);

		// 登录成功后跳转的目标Activity标签
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt gives 0 when the key is absent, and a field left unset is also 0; the
			// login switch sends 0 to its default branch, which only finishes.
			toWhichActivity = bundle.getInt("to_which_activity");
		}

		res = getResources();
		tv_default = res.getColor(R.color.login_tv_default);
		tv_press = res.getColor(R.color.login_tv_press);

		sp = getSharedPreferences("user", Context.MODE_PRIVATE);

		// Order matters: findViewById calls choiseLoginOrRegister, which uses tv_default and
		// tv_press, so the colors must already be read above.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {

		tv_forgetpassword = (TextView) findViewById(R.id.login_forgetPassword);
		tv_login = (TextView) findViewById(R.id.login_space_tv);
		tv_register = (TextView) findViewById(R.id.register_space_tv);
		tv_tittle = (TextView) findViewById(R.id.login_tittle);
		back = (RelativeLayout) findViewById(R.id.login_back_rl);
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		rl_register = (RelativeLayout) findViewById(R.id.rl_register);

		img_login_bottom = findViewById(R.id.login_bottom_line);
		img_register_bottom = findViewById(R.id.register_bottom_line);

		et_login_name = (EditText) findViewById(R.id.login_et_name);
		et_login_pass = (EditText) findViewById(R.id.login_et_pass);

		et_register_name = (EditText) findViewById(R.id.register_et_name);
		et_register_pass = (EditText) findViewById(R.id.register_et_pass);
		et_register_pass1 = (EditText) findViewById(R.id.register_et_pass1);
		et_register_yzm = (EditText) findViewById(R.id.register_et_yzm);

		ll_login = (LinearLayout) findViewById(R.id.login_ll);
		ll_register = (LinearLayout) findViewById(R.id.register_ll);

		bt_login = (Button) findViewById(R.id.login_bt);
		bt_register = (Button) findViewById(R.id.register_bt);

		bt_check = (Button) findViewById(R.id.register_get_yzm_bt);

		tv_forgetpassword.setOnClickListener(this);
		back.setOnClickListener(this);
		rl_login.setOnClickListener(this);
		rl_register.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		bt_check.setOnClickListener(this);

		// Starts on the login tab by passing that tab's id through the same switch the tab clicks
		// use.
		choiseLoginOrRegister(rl_login.getId());
	}

	@Override
	protected void initView() {
		// 获取验证码后按钮的重发倒计时
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				bt_check.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				// Re-enables the button that getVerifyCode disabled when it started this timer.
				bt_check.setEnabled(true);
				bt_check.setText("获取验证码");
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked id with one of the views registered in findViewById; a
		// click on any other view does nothing.
		if (v.getId() == back.getId()) {
			finish();
		} else if (v.getId() == rl_login.getId() || v.getId() == rl_register.getId()) {
			choiseLoginOrRegister(v.getId());
		} else if (v.getId() == bt_login.getId()) {
			// The dialog is shown before validation, so userlogin dismisses it itself when a field
			// is empty; otherwise the success listener dismisses it.
			progressDialog = MyDialog.createLoadingDialog(NewLoginActivity.this, "验证用户信息...");
			progressDialog.show();
			userlogin();
		} else if (v.getId() == bt_register.getId()) {
			registerUser();
		} else if (v.getId() == bt_check.getId()) {
			getVerifyCode();
		} else if (v.getId() == tv_forgetpassword.getId()) {
			openActivity(NewRertievePassActivity.class);
		}
	}

	/**
	 * Switches tab text color, underline, visible form and title between login and register; any
	 * id other than the two tab layouts leaves the screen unchanged.
	 */
	private void choiseLoginOrRegister(int choice) {
		switch (choice) {
		case R.id.rl_login:
			tv_login.setTextColor(tv_press);
			tv_register.setTextColor(tv_default);
			img_login_bottom.setVisibility(View.VISIBLE);
			img_register_bottom.setVisibility(View.INVISIBLE);
			ll_login.setVisibility(View.VISIBLE);
			ll_register.setVisibility(View.GONE);
			tv_tittle.setText("登录");
			break;
		case R.id.rl_register:
			tv_login.setTextColor(tv_default);
			tv_register.setTextColor(tv_press);
			img_login_bottom.setVisibility(View.INVISIBLE);
			img_register_bottom.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.GONE);
			ll_register.setVisibility(View.VISIBLE);
			tv_tittle.setText("注册");
			break;

		default:
			break;
		}
	}

	/**
	 * 用户登录
	 */
	private void userlogin() {

		// Both values are trimmed, so input made only of spaces counts as empty in the checks
		// below.
		final String username = et_login_name.getText().toString().trim();
		final String password = et_login_pass.getText().toString().trim();

		if (username.equals("")) {
			progressDialog.dismiss();
			displayToast("用户名不能为空!");
		}
		else if (password.equals("")) {
			progressDialog.dismiss();
			displayToast("密码不能为空!");
		}

		else {
			// An anonymous subclass supplies the form body; getParams uses the final strings
			// captured above, so the values are fixed at click time.
			StringRequest myReq = new StringRequest(Method.POST, "http://orderapi.example:8080/OrderApi/login",
					createMyReqSuccessListener(), errorListener) {

				@Override
				protected String getParamsEncoding() {
					return "UTF-8";
				}

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("nickname", username);
					// The password is sent as MD5Util's digest rather than as typed.
					map.put("password", MD5Util.toMD5(password, false));
					return map;
				}

			};

			HttpManager.getInstance().addToRequestQueue(myReq);
		}

	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					JSONObject data = json.getJSONObject("data");

					progressDialog.dismiss();
					progressDialog = null;

					// 错误处理
					if (response.contains("errorCode")) {
						new SweetAlertDialog(NewLoginActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
								.setContentText(data.getString("errorDesc")).show();
						return;
					} else if (response.contains("user")) {
						// CommonTools.getValidJSONString processes the body before Gson maps it
						// onto Data4User.
						Data4User dataForUser = new Gson().fromJson(CommonTools.getValidJSONString(response),
								Data4User.class);
						User user = dataForUser.getUser();
						String token = user.getToken();
						// A login counts only when the returned token is non-null and non-empty;
						// otherwise it toasts failure and stores nothing.
						if (token != null && !"".equals(token)) {
							displayToast("登录成功");
							// 记录用户信息
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("username", user.getUsername());
							edit.putString("userid", user.getUserid());
							edit.putString("phone", user.getPhonenumber());
							edit.putString("token", user.getToken());
							// commit writes synchronously, so the token is saved before the next
							// screen starts.
							edit.commit();

							// 全局变量记录user
							BaseApplication baseappliction = (BaseApplication) getApplication();
							baseappliction.user = user;

							// The caller's code picks the follow-up screen, e.g. 11001 opens
							// ShoppingCartActivity after finishing; any unlisted code, including
							// 0, only finishes.
							switch (toWhichActivity) {
							case 11001:
								finish();
								openActivity(ShoppingCartActivity.class);
								break;
							case 11002:
								finish();
								openActivity(DishDetailsActivity.class);
								break;
							case 11003:
								finish();
								openActivity(SpiceFoodActivity.class);
								break;
							case 11005:
								finish();
								openActivity(SmartSelectResultActivity.class);
								break;
							case 11007:
								finish();
								openActivity(MyFavoriteActivity.class);
								break;
							case 11008:
								finish();
								openActivity(IndexNewActivity.class);
								break;
							case 11009:
								finish();
								openActivity(CustomServiceActivity.class);
								break;

							default:
								finish();
								break;
							}

						} else {
							displayToast("登录失败");
						}
					}
				} catch (JSONException e) {
				}
			}
		};
	}

	/************** 处理注册 **************/

	/**
	 * 获得短信验证码
	 */
	private void getVerifyCode() {
		// Registration uses the name field as the phone number, so the code is requested for
		// whatever was typed there.
		if (TextUtils.isEmpty(et_register_name.getText())) {
			displayToast("手机号不能为空");
		} else {
			String num = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位
			if (!et_register_name.getText().toString().matches(num)) {
				displayToast("请输入有效的手机号");
			} else {

				// The regex check above limits the appended number to 11 digits.
				String url = "http://orderapi.example:8080/OrderApi/smsVerifyCode?mobileNum="
						+ et_register_name.getText().toString();

				StringRequest smsVerifyCodeReq = new StringRequest(Method.GET, url,
						createSmsVerifyCodeReqListener(), errorListener);

				HttpManager.getInstance().addToRequestQueue(smsVerifyCodeReq);

				// 点击发送验证码，并开始倒计时
				bt_check.setEnabled(false);
				// The button was just disabled, and only this timer's onFinish re-enables it,
				// after 60 s, whatever the server replies.
				timer.start();
			}
		}
	}

	/**
	 * 获取验证码的回调函数
	 * 
	 * @return 处理短信验证码发送结果的监听器
	 */
	protected Response.Listener<String> createSmsVerifyCodeReqListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 错误处理
				if (response.contains("errorCode")) {
					// On error, the TypeToken lets Gson build the generic Data wrapper with a
					// Data4Error payload, whose errorDesc is shown; any other body is only logged.
					Data<Data4Error> dataForError = new Gson().fromJson(response,
							new TypeToken<Data<Data4Error>>() {
							}.getType());

					new SweetAlertDialog(NewLoginActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
							.setContentText(dataForError.getData().getErrorDesc()).show();
				} else
					Log.d("UserRegister", "send seccessful");
			}
		};
	}

	/**
	 * 用户注册
	 */
	private void registerUser() {
		// Checks run in order and stop at the first failure, which toasts a message and sends
		// nothing.
		if (TextUtils.isEmpty(et_register_name.getText())) {
			displayToast("注册名不能为空");
		} else if (TextUtils.isEmpty(et_register_pass.getText())) {
			displayToast("密码不能为空");
		} else if (TextUtils.isEmpty(et_register_pass1.getText())) {
			displayToast("确认密码不能为空");
		} else if (!et_register_pass.getText().toString().equals(et_register_pass1.getText().toString())) {
			displayToast("两次输入的密码不一致，请重新输入！");
		} else if (TextUtils.isEmpty(et_register_name.getText())) {
			displayToast("手机号不能为空");
		} else {
			String num = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位
			if (!et_register_name.getText().toString().matches(num)) {
				displayToast("请输入有效的手机号");
			} else if (TextUtils.isEmpty(et_register_yzm.getText())) {
				displayToast("验证码或邀请码不能为空");
			} else {

				String url = "http://orderapi.example:8080/OrderApi/register";

				// Unlike login, the fields are read inside getParams rather than captured
				// beforehand, and the name is sent both as nickname and as phonenumber.
				StringRequest myReq = new StringRequest(Method.POST, url, createRegisterSuccessListener(),
						errorListener) {
					@Override
					protected String getParamsEncoding() {
						return "UTF-8";
					}

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("nickname", et_register_name.getText().toString());
						params.put("password", MD5Util.toMD5(et_register_pass.getText().toString(), false));
						params.put("phonenumber", et_register_name.getText().toString());// 登录账户和手机号相同
						params.put("code", et_register_yzm.getText().toString());

						return params;
					}
				};

				// 发送注册请求到服务器
				HttpManager.getInstance().addToRequestQueue(myReq);
			}
		}

	}

	/**
	 * Any reply without errorCode counts as success: it toasts and finishes this activity.
	 */
	protected Response.Listener<String> createRegisterSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 错误处理
				if (response.contains("errorCode")) {
					Data<Data4Error> dataForError = new Gson().fromJson(response,
							new TypeToken<Data<Data4Error>>() {
							}.getType());

					new SweetAlertDialog(NewLoginActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
							.setContentText(dataForError.getData().getErrorDesc()).show();
					return;
				}

				displayToast("注册成功");
				finish();
			}
		};
	}
}
