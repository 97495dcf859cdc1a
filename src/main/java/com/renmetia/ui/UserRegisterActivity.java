/*
 * Runs account sign-up: fetches the agreement link, requests an SMS code for a validated phone
 * number and posts the registration form. onCreate looks up views and sends the agreement-URL
 * request, then initView wires the click handlers and creates the resend countdown last. The code
 * button's handler can still call timer.start(), because clicks arrive only after initView has
 * assigned timer. A server reply whose text contains errorCode is parsed into Data<Data4Error>; a
 * register reply without it shows success and closes the screen.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.renmetia.bean.Data4UserProtocolURL;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.MD5Util;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class UserRegisterActivity extends BaseActivity{
	
	private EditText registerName;
	private EditText registerPassword;
	private EditText registerConfirmPassword;
	private EditText registerPhoneNumber;
	private EditText registerMsg;
	private TextView getVerifyCode;
	private CheckBox checkBox;
    private TextView user_register_activity_title_textView;
    private TextView userProtocol;
    private Button btnRegister;
    private CountDownTimer timer;
    /**
     * Default link target, shown until the agreement-URL response replaces it.
     */
    private String url4UserProtocol = "http://www.shop.example/index.php";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_4_register);
		
		findViewById();
		
		/*获取用户协议URL*/
		requestUserProtocolURL ();
		initView();
		
	}
	
	private void requestUserProtocolURL () {

    	String requestUrl = "http://app.shop.example:8080/OrderApi/userProtocolURL";

		// GsonRequest parses the reply into Data<Data4UserProtocolURL>; failures go to the
		// inherited errorListener and leave the default link in place.
		GsonRequest<Data<Data4UserProtocolURL>> request = new GsonRequest<Data<Data4UserProtocolURL>>(Method.GET, requestUrl,
				new TypeToken<Data<Data4UserProtocolURL>>(){}, null, createURLReqSuccessListener(), errorListener);

    	HttpManager.getInstance().addToRequestQueue(request);

    }
	

	@Override
	protected void findViewById() {
		registerName = (EditText) findViewById(R.id.registerName);
		registerPassword = (EditText) findViewById(R.id.registerPassword);
		registerConfirmPassword = (EditText) findViewById(R.id.registerConfirmPassword);
		registerPhoneNumber = (EditText) findViewById(R.id.registerPhoneNumber);
		registerMsg = (EditText) findViewById(R.id.registerMsg);
		getVerifyCode = (TextView) findViewById(R.id.getVerifyCode);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		userProtocol = (TextView) findViewById(R.id.userProtocol);
		// The URL is concatenated into an href and rendered as HTML; LinkMovementMethod makes the
		// link tappable.
		userProtocol.setText(Html.fromHtml("<a href=" + url4UserProtocol + ">《注册协议》</a>"));  
		userProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        user_register_activity_title_textView = (TextView) findViewById(R.id.titleName);
		
	}
	@Override
	protected void initView() {
        user_register_activity_title_textView.setText("用户注册");
        
        /*获取验证码或邀请码*/
        getVerifyCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				/*处理错误逻辑*/
				if (TextUtils.isEmpty(registerPhoneNumber.getText())) {
					displayToast("手机号不能为空");
				} else {
					
					// Whole-string match of 11 digits: 1, then one of 3, 4, 5, 7 or 8, then nine
					// digits; e.g. 13800000000 passes and 12000000000 fails on the second digit.
					String telRegex = "[1][34578]\\d{9}";  //验证手机号
					if (registerPhoneNumber.getText().toString().matches(telRegex)) {
						
						// The number goes straight into the query string; the button is disabled
						// and the 60 s countdown starts right after enqueueing, whatever the
						// reply, so resending stays locked until onFinish.
						String requestUrl = "http://app.shop.example:8080/OrderApi/smsVerifyCode?mobileNum=" + registerPhoneNumber.getText().toString();
						
                        StringRequest smsVerifyCodeReq = new StringRequest(Method.GET, requestUrl,
                        		createSmsVerifyCodeReqListener(), errorListener);

                        HttpManager.getInstance().addToRequestQueue(smsVerifyCodeReq);
						
                        getVerifyCode.setEnabled(false);
                        timer.start();
						
					} else {
						
						displayToast("请输入有效的手机号");
						
					}
				}
				
			}
		});
        
        /*提交注册*/
        btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Checks run in order: name, password, confirmation, equality, phone, phone
                // format, code, agreement box; the first failure shows its toast and nothing is
                // sent.
                if (TextUtils.isEmpty(registerName.getText())) {
					
					displayToast("注册名不能为空");
					
				} else if (TextUtils.isEmpty(registerPassword.getText())) {
					
					displayToast("密码不能为空");
					
				} else if (TextUtils.isEmpty(registerConfirmPassword.getText())) {
					
					displayToast("确认密码不能为空");
					
				} else {
					
					// A mismatch returns early; every other failure ends by falling out of the
					// else chain.
					if (!registerPassword.getText().toString().equals(registerConfirmPassword.getText().toString())) {
						
						displayToast("两次输入的密码不一致，请重新输入！");
						return;
						
					}
					
					if (TextUtils.isEmpty(registerPhoneNumber.getText())) {
						
						displayToast("手机号不能为空");
							
					} else {
						
						String telRegex = "[1][34578]\\d{9}";  //验证手机号
						if (!registerPhoneNumber.getText().toString().matches(telRegex)) {
							
							displayToast("请输入有效的手机号");
							
						} else {
							
							if (TextUtils.isEmpty(registerMsg.getText())) {
								
								displayToast("验证码或邀请码不能为空");
								
							} else {
								
								if (checkBox.isChecked()) {
									
							        String requestUrl = "http://app.shop.example:8080/OrderApi/register";
				                        
			                        StringRequest myReq = new StringRequest(Method.POST, requestUrl,
			                                createMyReqSuccessListener(), errorListener) {
				                        @Override
				                        protected String getParamsEncoding() {
				                            return "UTF-8";
				                        }
				                        @Override
				                        protected Map<String, String> getParams() throws AuthFailureError {
				                            Map<String, String> params = new HashMap<String, String>();
				                            
			                        		params.put("nickname", registerName.getText().toString());
				                            
				                            params.put("password", MD5Util.toMD5(registerPassword.getText().toString(), false));
				                            
				                        	params.put("phonenumber", registerPhoneNumber.getText().toString());
     
				                        	params.put("code", registerMsg.getText().toString());
				                        	
				                            return params;
				                        }
			                        };

				                    HttpManager.getInstance().addToRequestQueue(myReq);
							        
								} else {
									
									displayToast("请阅读注册协议");
									
								}
								
							}
							
						}
				
					}
				
				}
				
			}
		});
        
        userProtocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
		/*验证码重发倒计时*/
        timer = new CountDownTimer(60000, 1000) {
        	
        	public void onTick(long millisUntilFinished) {
                getVerifyCode.setText(millisUntilFinished/1000 + "秒后可重发");
            }

            public void onFinish() {
                getVerifyCode.setEnabled(true);
                getVerifyCode.setText("获取验证码");
            }
        };
        
	}
	
    /**
     * create verify code request success listener.
     * 
     * @return
     */
    protected Response.Listener<String> createSmsVerifyCodeReqListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A plain substring test picks the branch, so any reply containing errorCode is
                // parsed as an error and only its description is logged; the user sees no toast
                // for either outcome.
                if (response.contains("errorCode")) {
                    Data<Data4Error> error = new Gson().fromJson(response, new TypeToken<Data<Data4Error>>(){}.getType());
                    Log.d("UserRegister", error.getData().getErrorDesc());
                } else {
                    Log.d("UserRegister", "send seccessful");
                }
                
            }
        };
    }

    /**
     * create my request success listener.
     * 
     * @return
     */
    protected Response.Listener<String> createMyReqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same substring test as the code request; on error the server's description is
                // toasted and the screen stays open, otherwise a success toast is shown and
                // finish() closes this screen.
                if (response.contains("errorCode")) {
                    Data<Data4Error> error = new Gson().fromJson(response, new TypeToken<Data<Data4Error>>(){}.getType());
                    displayToast(error.getData().getErrorDesc());
                } else {
                    displayToast("注册成功");
                    finish();
                }
            }
        };
    }
    
    /**
     * create user protocol URL request success listener.
     * 
     * @return
     */
    protected Response.Listener<Data<Data4UserProtocolURL>> createURLReqSuccessListener() {
        return new Response.Listener<Data<Data4UserProtocolURL>>() {
          @Override
          public void onResponse(Data<Data4UserProtocolURL> result) {
              
        	  // When a body arrives, the stored URL and the displayed link are both replaced, and
        	  // LinkMovementMethod is applied again to the new text.
        	  if (result != null) {
        		  
        		  url4UserProtocol = result.getData().getUserProtocolURL ();
        		  userProtocol.setText(Html.fromHtml("<a href=" + url4UserProtocol + ">《注册协议》</a>"));  
        		  userProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        	  }
        	  
          }
        };
    }

}
