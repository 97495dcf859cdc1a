/*
 * Android login screen that posts the entered name and an MD5 hash of the password to a login
 * endpoint through Volley's shared queue in HttpManager. The success listener parses the reply
 * and, when it carries a user with a non-empty token, stores the profile in the "user" preferences
 * and on BaseApplication. It then finishes this screen and opens the one picked by the
 * "to_which_activity" extra. onCreate reads that extra and opens the preferences before
 * findViewById and initView wire the views, so the click paths always see them set. doLogin is a
 * second path that only copies device details and the credentials into static Constants fields
 * through doAsync.
 */
package com.renmetia.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.Constants;
import com.renmetia.bean.Data4User;
import com.renmetia.bean.User;
import com.renmetia.task.Callback;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.CommonTools;
import com.renmetia.utils.MD5Util;
import com.renmetia.utils.volley.HttpManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String Tag = LoginActivity.class.getSimpleName();
	// 返回框架
	private FrameLayout back_fl;
	// 标题
	private TextView titleName;
	// 用户名、密码
	private EditText loginName;
	private EditText loginPassword;
	// 登录按钮、免费注册、忘记密码
	private Button btnLogin;
	private TextView freeRegister;
	private TextView forgetPassword;
	// 存储用户信息
	private SharedPreferences sp;
	/**
	 * Stays 0 when the intent has no extras or lacks the key, and 0 reaches the default branch on
	 * success, which only finishes.
	 */
	private int toWhichActivity;// 从哪个类跳转过来的，在登录成功以后使用。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_4_login_and_register);
		Bundle bundle4WhichActivity = this.getIntent().getExtras();
		if (bundle4WhichActivity != null) {
			toWhichActivity = bundle4WhichActivity
					.getInt("to_which_activity");
		}
		// Private preferences file written only after a successful login.
		sp = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		titleName = (TextView) findViewById(R.id.titleName);
		loginName = (EditText) findViewById(R.id.loginName);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		freeRegister = (TextView) findViewById(R.id.freeRegister);
		forgetPassword = (TextView) findViewById(R.id.forgetPassword);
		back_fl = (FrameLayout) findViewById(R.id.backFrame);
	}

	@Override
	protected void initView() {
		titleName.setText("用户登录");
		btnLogin.setOnClickListener(this);
		freeRegister.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
		back_fl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the four views registered in initView reach this switch.
		switch (v.getId()) {
		case R.id.backFrame:
			this.finish();
			break;
		case R.id.freeRegister:
			this.openActivity(UserRegisterActivity.class);
			break;
		case R.id.forgetPassword:
			this.openActivity(RetrievePasswordActivity.class);
			break;
		case R.id.btnLogin:
			userlogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 用户登录接口
	 */
	private void userlogin() {
		final String username = loginName.getText().toString().trim();
		final String password = loginPassword.getText().toString().trim();
		// Both fields are trimmed, and the name is checked first, so at most one toast shows and
		// no request is sent.
		if (username.equals("")) {
			this.displayToast("用户名不能为空!");
		} else if (password.equals("")) {
			this.displayToast("密码不能为空!");
		} else {
			// The request goes through the shared queue, and its reply arrives later on the
			// listener built by createMyReqSuccessListener.
			StringRequest myReq = new StringRequest(Method.POST,
					"http://api.example:8080/OrderApi/login", createMyReqSuccessListener(),
					errorListener) {
				@Override
				protected String getParamsEncoding() {
					return "UTF-8";
				}

				// Sent as the form body in UTF-8, per getParamsEncoding; the password goes out as
				// the MD5Util.toMD5 result, not as typed.
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("nickname", username);// 用户名
					hashMap.put("password", MD5Util.toMD5(password, false));// 密码
					return hashMap;
				}
			};
			HttpManager.getInstance().addToRequestQueue(myReq);
		}
	}

	/**
	 * 创建用户登录成功后的响应监听器
	 */
	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject j;
				try {
					j = new JSONObject(response);
					// getJSONObject throws when "data" is missing, so such a reply ends in the
					// empty catch with no toast.
					JSONObject data = j.getJSONObject("data");
					// Both checks match substrings of the raw reply; since the error check runs
					// first, a reply containing both "errorCode" and "user" is shown as a failure.
					if (response.contains("errorCode")) {
						// 登录失败讯息提示
						displayToast(data
								.getString("errorDesc"));
					} else if (response.contains("user")) {
						// 用户登录成功
						Gson gson = new Gson();
						String validJSONString = CommonTools
								.getValidJSONString(response);
						// Gson maps the cleaned string onto Data4User, whose user supplies every
						// stored field.
						Data4User dataForUser = gson.fromJson(validJSONString,
								Data4User.class);
						User user = dataForUser.getUser();
						String token = user.getToken();
						// A null or empty token counts as a failed login even though the reply
						// held a user.
						if (token != null && !"".equals(token)) {
							displayToast("登录成功");
							// 保存用户个人信息
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("username", user.getUsername());
							edit.putString("userid", user.getUserid());
							edit.putString("phone", user.getPhonenumber());
							edit.putString("token", user.getToken());
							// commit writes the preferences synchronously, so they are saved
							// before this screen finishes.
							edit.commit();

							// 将数据放置到Activity共享的成员变量里
							BaseApplication ba = (BaseApplication) getApplication();
							// Keeps the logged-in user on the application object, where other
							// activities can read it.
							ba.user = user;

							// Each listed code finishes this screen, then opens its target; the
							// 11003 and 11002 cases forward this intent's extras so the target
							// gets its original arguments back.
							switch (toWhichActivity) {
							case 11009:
								finish();
								openActivity(CustomServiceActivity.class);
								break;
							case 11001:
								finish();
								openActivity(ShoppingCartActivity.class);
								break;
							case 11003:
								finish();
								openActivity(SpiceFoodActivity.class, getIntent().getExtras());
								break;
							case 11002:
								finish();
								openActivity(DishDetailsActivity.class, getIntent().getExtras());
								break;
							case 11008:
								finish();
								openActivity(IndexNewActivity.class);
								break;
							case 11007:
								finish();
								openActivity(MyFavoriteActivity.class);
								break;
							case 11005:
								finish();
								openActivity(SmartSelectResultActivity.class);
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

	/**
	 * 登录接口
	 */
	@SuppressWarnings("unused")
	private void doLogin() {
		final String uaername = loginName.getText().toString().trim();
		final String password = loginPassword.getText().toString().trim();
		if (uaername.equals("")) {
			this.displayToast("用户名不能为空!");
		}
		if (password.equals("")) {
			this.displayToast("密码不能为空!");
		}
		// The callable gathers client version, device id, token, OS, language and country, then
		// stores them with the name and the trimmed, unhashed password in static Constants fields;
		// both callbacks are empty.
		doAsync(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {

				String clientVersion = getVersionName();
				String deviceid = getAndroidId();
				String token = getToken();
				String clientOs = getClientOs();
				String clientOsVer = getClientOsVer();
				String language = getLanguage();
				String country = getCountry();

				Constants.clientVersion = clientVersion;
				Constants.deviceid = deviceid;
				Constants.token = token;
				Constants.clientOs = clientOs;
				Constants.clientOsVer = clientOsVer;
				Constants.language = language;
				Constants.country = country;

				Constants.user = uaername;
				Constants.pass = password;
				return true;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean pCallbackValue) {
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception pCallbackValue) {
			}
		}, true, getResources().getString(R.string.login_loading));
	}

}
