/*
 * Lists the logged-in user's coupons. onCreate binds the views and builds the response listener in
 * initView before a background thread queues the GET request, so the listener already exists when
 * the request is made. On a non-null response the returned list is wrapped in a CouponListAdapter
 * and set on the list view. BonusList and coupon are the shapes the JSON response is parsed into.
 */
package com.renmetia.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.Data;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCoupon extends BaseActivity {

	private Context mContext;
	private ListView couponList;
	private TextView title;
	private BaseApplication baseApplication;
	/**
	 * Replaced on each successful response with the list from the server.
	 */
	private List<coupon> coupons;
	private CouponListAdapter adapter;

	/**
	 * Created in initView, which must run before requestCoupon, or the request would be built with
	 * a null listener.
	 */
	private Response.Listener<Data<BonusList>> requestSuccessListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		mContext = this;

		findViewById();
		initView();
		
		// Only queues the request; the response comes back through requestSuccessListener.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				requestCoupon();
			}
		}).start();
	}

	private void requestCoupon() {
		// With no logged-in user nothing is requested and the list stays empty.
		if (baseApplication.user != null) {
			String requestBaseUrl = "http://app.example:8080/OrderApi/userBonus";
			String requestUrl = requestBaseUrl + "?token=" + baseApplication.user.getToken();
			// the token is kept out of the log
			Log.d("ffc", "order requestCredits url:" + requestBaseUrl);
			GsonRequest<Data<BonusList>> request = new GsonRequest<Data<BonusList>>(Request.Method.GET, requestUrl, new TypeToken<Data<BonusList>>() {
			}, null, requestSuccessListener, errorListener);
			// Sets the timeout to 30 * 1000 = 30000 ms and keeps Volley's default retry count and
			// backoff multiplier.
			request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Turning off the cache makes every visit fetch the coupon list from the network.
			request.setShouldCache(false);
			HttpManager.getInstance().addToRequestQueue(request);
		}
	}

	@Override
	protected void findViewById() {
		couponList = (ListView) findViewById(R.id.my_coupon_list);
		title = (TextView) findViewById(R.id.onlyBackTitle);
	}

	@Override
	protected void initView() {
		title.setText("我的优惠券");
		baseApplication = (BaseApplication) getApplication();
		requestSuccessListener = new Response.Listener<Data<BonusList>>() {

			@Override
			public void onResponse(Data<BonusList> response) {
				if (response != null && response.getData() != null) {
					coupons = response.getData().getBonusList();
					// A response whose data has no bonus list leaves the previous adapter, if any,
					// in place.
					if (coupons != null) {
						adapter = new CouponListAdapter(mContext, coupons);
						couponList.setAdapter(adapter);
					}
					Log.d("ShoppingCartActivity", "成功获取数据");
				}
			}
		};

	}

	@Override
	public void back2LastActivity(View view) {
		this.finish();
	}

	/**
	 * Wrapper the response data is parsed into; its bonusList becomes the adapter's rows.
	 */
	public class BonusList {
		private List<coupon> bonusList;

		public List<coupon> getBonusList() {
			return bonusList;
		}

		public void setBonusList(List<coupon> bonusList) {
			this.bonusList = bonusList;
		}
	}

	/**
	 * One coupon as received, all fields strings: the start and end times are parsed as epoch
	 * seconds, status is compared with "0" and isExpired with "1" in getView.
	 */
	public class coupon {
		private String bonusId;
		private String bonusSn;
		private String bonusName;
		private String bonusAmount;
		private String minOrderAmount;
		private String useStartTime;
		private String useEndTime;
		private String status;
		private String bonusUrl;
		private String isExpired;

		public String getBonusId() {
			return bonusId;
		}

		public void setBonusId(String bonusId) {
			this.bonusId = bonusId;
		}

		public String getBonusSn() {
			return bonusSn;
		}

		public void setBonusSn(String bonusSn) {
			this.bonusSn = bonusSn;
		}

		public String getBonusName() {
			return bonusName;
		}

		public void setBonusName(String bonusName) {
			this.bonusName = bonusName;
		}

		public String getBonusAmount() {
			return bonusAmount;
		}

		public void setBonusAmount(String bonusAmount) {
			this.bonusAmount = bonusAmount;
		}

		public String getMinOrderAmount() {
			return minOrderAmount;
		}

		public void setMinOrderAmount(String minOrderAmount) {
			this.minOrderAmount = minOrderAmount;
		}

		public String getUseStartTime() {
			return useStartTime;
		}

		public void setUseStartTime(String useStartTime) {
			this.useStartTime = useStartTime;
		}

		public String getUseEndTime() {
			return useEndTime;
		}

		public void setUseEndTime(String useEndTime) {
			this.useEndTime = useEndTime;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getBonusUrl() {
			return bonusUrl;
		}

		public void setBonusUrl(String bonusUrl) {
			this.bonusUrl = bonusUrl;
		}

		public String getIsExpired() {
			return isExpired;
		}

		public void setIsExpired(String isExpired) {
			this.isExpired = isExpired;
		}
	}

	/**
	 * Adapter over the coupon list it is given; the list is held, not copied.
	 */
	public class CouponListAdapter extends BaseAdapter {
		private Context mContext;
		private List<coupon> mBonusList;
		private LayoutInflater mLayoutInflater;

		public CouponListAdapter(Context context, List<coupon> bonus) {
			this.mContext = context;
			this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mBonusList = bonus;
		}

		@Override
		public int getCount() {
			return mBonusList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBonusList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so each row starts from the layout's defaults
			// and the green and grey backgrounds below need no reset branch.
			View view = mLayoutInflater.inflate(R.layout.my_coupon_list_item, null);
			CouponViewHolder ViewHolder = new CouponViewHolder(view);
			SimpleDateFormat format = new SimpleDateFormat("yyyy'/'MM'/'dd"); // 设置时间格式
			// useStartTime and useEndTime must be decimal integer strings, or Long.parseLong
			// throws and the row cannot be built.
			long sTime = Long.parseLong(mBonusList.get(position).getUseStartTime());
			long eTime = Long.parseLong(mBonusList.get(position).getUseEndTime());
			// The label joins the formatted start and end days with "-", each written
			// year/month/day with slashes, as the pattern above gives.
			String time = "有效期：" + format.format(new Date(sTime * 1000L)) + "-" + format.format(new Date(eTime * 1000L));// 时间戳转换成时间
			// 时间戳以秒为单位，所以要乘以一千，得到毫秒的值
			String s;
			// Status "0" gives the unused label, any other value the used label; status must be
			// non-null.
			if (mBonusList.get(position).getStatus().equals("0"))
				s = "未使用";
			else
				s = "已使用";
			ViewHolder.CouponTime.setText(time);
			ViewHolder.CouponDesc.setText(s);
			// Only unused coupons get the green background on the description view.
			if (s.equals("未使用"))
				ViewHolder.CouponDesc.setBackgroundColor(getResources().getColor(R.color.green));
			ViewHolder.CouponName.setText(mBonusList.get(position).getBonusName());
			// The image is loaded from bonusUrl through the shared Volley image loader.
			ViewHolder.CouponImg.setImageUrl(mBonusList.get(position).getBonusUrl(), HttpManager.getInstance().getImageLoader());
			// isExpired "1" adds the expired label and greys the whole row; any other value leaves
			// both untouched. isExpired must be non-null.
			if (mBonusList.get(position).getIsExpired().equals("1")) {
				ViewHolder.CouponStatus.setText("已过期");
				ViewHolder.Couponlayout.setBackgroundResource(R.color.grey_light);
			}

			return view;
		}

		/**
		 * Looks up the six child views of one inflated row so getView can fill them by field.
		 */
		protected class CouponViewHolder {
			TextView CouponName;
			TextView CouponDesc;
			TextView CouponTime;
			NetworkImageView CouponImg;
			TextView CouponStatus;
			RelativeLayout Couponlayout;

			public CouponViewHolder(View view) {
				CouponName = (TextView) view.findViewById(R.id.my_coupon_item_name);
				CouponDesc = (TextView) view.findViewById(R.id.my_coupon_item_desc);
				CouponTime = (TextView) view.findViewById(R.id.my_coupon_item_time);
				CouponImg = (NetworkImageView) view.findViewById(R.id.my_coupon_item_img);
				CouponStatus = (TextView) view.findViewById(R.id.my_coupon_item_status);
				Couponlayout = (RelativeLayout) view.findViewById(R.id.my_coupon_item_frame);
			}
		}

	}

}
