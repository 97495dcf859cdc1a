/*
 * Shows the signed-in user's points. onCreate binds the title, count and description views, then
 * initView sets the title and sends one GET to the userScore endpoint with the user's token. The
 * data object in the response supplies the userScore and desc strings for the two text views. With
 * no user on the application object, no request is made and the views keep their layout text.
 */
package com.renmetia.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCredits extends BaseActivity {
	private BaseApplication baseApplication;
	private TextView title, creditsCount, desc;
	private String paseScore, paseDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credits);
		findViewById();
		// onCreate already runs on the UI thread, so runOnUiThread executes initView at once,
		// after findViewById has bound the views that initView writes to.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initView();
			}
		});
	}

	@Override
	public void back2LastActivity(View v) {
		finish();
	}

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.onlyBackTitle);
		creditsCount = (TextView) findViewById(R.id.my_credits_count);
		desc = (TextView) findViewById(R.id.my_credits_desc);
	}

	@Override
	protected void initView() {
		title.setText("我的积分");
		baseApplication = (BaseApplication) getApplication();
		requestCredits();
	}

	private void requestCredits() {
		if (baseApplication.user != null) {
			String requestUrl = "http://app.orders.example:8080/OrderApi/"
					+ "userScore?token=" + baseApplication.user.getToken();
			// the token is kept out of the log
			Log.d("ffc", "order requestCredits url:"
					+ "http://app.orders.example:8080/OrderApi/userScore");
			final JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.GET, requestUrl, null,
					ReqSuccessListener(), errorListener);
			// The first attempt times out after thirty seconds, with Volley's default retry count
			// and backoff. Caching is off, so each visit reads fresh data from the server.
			request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			request.setShouldCache(false);
			HttpManager.getInstance().addToRequestQueue(request);
		}
	}

	private Response.Listener<JSONObject> ReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("ffc", "credits req result:" + response.toString());
				// A missing data object or key throws JSONException, and both views are then set
				// to empty strings rather than left unchanged.
				try {
					JSONObject json = response.getJSONObject("data");
					paseScore = json.getString("userScore");
					paseDesc = json.getString("desc");
				} catch (JSONException e) {

					paseScore = "";
					paseDesc = "";
					e.printStackTrace();
				}

				creditsCount.setText(paseScore);
				desc.setText(paseDesc);
			}
		};
	}
}
