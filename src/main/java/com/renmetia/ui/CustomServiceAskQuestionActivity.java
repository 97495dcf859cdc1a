/*
 * Offers a feedback form limited to 300 characters. A text watcher updates a live counter and
 * makes the submit button unclickable past the limit. submit checks the length again, rejects
 * blank text, URL-encodes it and posts it with the user's token through the shared Volley queue.
 * On a successful response the screen shows a confirmation and closes.
 */
package com.renmetia.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.HttpManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CustomServiceAskQuestionActivity extends BaseActivity {
	private EditText editer;
	private TextView editer_counter;
	private Button subBtn;
	private Context mContext;
	private TextView title;
	private BaseApplication baseApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_custom_ask_question);
		mContext = this;
		editer = (EditText) findViewById(R.id.editer);
		editer_counter = (TextView) findViewById(R.id.editer_counter);
		subBtn = (Button) findViewById(R.id.ask_question_sub_btn);
		editer.addTextChangedListener(mTextWatcher);
		title = (TextView) findViewById(R.id.onlyBackTitle);
		title.setText("意见反馈");
		baseApplication = (BaseApplication) getApplication();
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {
	}

	// 监听输入字数
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = editer.getSelectionStart();
			editEnd = editer.getSelectionEnd();
			editer_counter.setText(temp.length() + "/300");
			if (temp.length() > 300) {
				Toast.makeText(mContext, "您输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				editer_counter.setTextColor(Color.RED);
				subBtn.setClickable(false);

			} else if (temp.length() > 0) {
				editer_counter.setTextColor(0xFF787878);
				subBtn.setClickable(true);
			}
		}
	};

	/**
	 * 查看输入字数是否超过300字
	 */
	public boolean checkCharCounter() {
		// The length is checked here again on submit, separately from the watcher, which only
		// changes the counter and clickability as text changes.
		if (editer.length() > 300) {
			Toast.makeText(mContext, "您输入的字数已经超过了限制！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	public void submit(View v) {
		String feed_content = editer.getText().toString();
		if (checkCharCounter()) {
			if (feed_content.trim().equals("")) {
				Toast.makeText(this, "问题为空, 不能提交！", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The text is URL-encoded as UTF-8 because it is appended directly into the
					// query of the request URL, while the request body is null.
					postFeedContent(URLEncoder.encode(feed_content, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void postFeedContent(String feed_back) {
		// With no logged-in user, or a token equal to the empty string, the method returns
		// silently and nothing is sent or shown.
		if (baseApplication.user == null
				|| "".equals(baseApplication.user.getToken())) {
			return;
		}
		StringBuffer requestUrl = new StringBuffer("http://api.example:8080/OrderApi/");
		String action = "feedback?";
		requestUrl.append(action).append("token")
				.append("=" + baseApplication.user.getToken())
				.append("&title=&content=").append(feed_back);
		Log.d("ffc", "postFeedContent content:" + feed_back);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
				requestUrl.toString(), null, postSuccessListener(), errorListener);
		// Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
		// multiplier. Caching is turned off so the response is never served from the cache.
		req.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		req.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(req);
	}

	public Response.Listener<JSONObject> postSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject respons) {
				Log.d("ffc", "postSuccessListener respons" + respons.toString());
				displayToast("提交成功");
				finish();
			}
		};
	}
}
