/*
 * Builds a promotions screen from three GET requests: an ad list, a flash-sale list and a
 * limited-quantity list. Each request's success listener parses the "data" object with Gson,
 * appends the entries to its own list field, then calls a matching after-response method. That
 * method binds the first one or two ads, the first one or two limited dishes, or every flash dish
 * to views looked up earlier by findViewById. Flash rows come from an inner adapter whose rows
 * show a live countdown while a sale runs; those timers are gathered in one list and cancelled
 * when the screen is destroyed. Tapping a dish stores it on the application object and opens a
 * screen chosen by the dish type.
 */
package com.renmetia.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.ADEntry;
import com.renmetia.bean.DishEntry;
import com.renmetia.bean.TimeDishEntry;
import com.renmetia.config.ConstantValues;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayPromotionActivity extends BaseActivity {
	private Context mContext;
	private ImageView mLimitLeftImg;
	private ImageView mLimitRightImg;
	private TextView mLimitLeftName;
	private TextView mLimitLeftPrice;
	private TextView mLimitRightName;
	private TextView mLimitRightPrice;
	private RelativeLayout mLeftImgFrame;
	private RelativeLayout mRightImgFrame;
	private FrameLayout mLimitLeftFrame;
	private FrameLayout mLimitRightFrame;
	private ListView FlashList;
	private NetworkImageView mFADImg;
	private NetworkImageView mSADImg;
	private TextView mFADName;
	private TextView mSADName;
	private LayoutInflater inflater;

	/**
	 * Filled by the flash-sale listener and handed to the adapter, which keeps this same list
	 * object rather than a copy.
	 */
	private List<TimeDishEntry> FlashListData = new ArrayList<TimeDishEntry> ();
	/**
	 * Filled by the limited-quantity listener; only its first two entries are ever bound to views.
	 */
	private List<TimeDishEntry> LimitListData = new ArrayList<TimeDishEntry> ();
	/**
	 * Filled by the ad listener; only the first two entries reach the screen.
	 */
	private List<ADEntry> ADListData = new ArrayList<ADEntry> ();
	/** The rows' countdowns, stopped when the screen is destroyed. */
	private List<CountDownTimer> timers = new ArrayList<CountDownTimer> ();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_today);
		// Kept so the adapter can be built inside response listeners, where this would refer to
		// the listener object.
		mContext = this;
		// Views must be looked up before any response is handled, because every after-response
		// method writes into these fields.
		this.findViewById();
		// The thread only enqueues three requests and does not wait for replies; each listener
		// updates its own part of the screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestAD();
				requestLimitedTime();
				requestLimitedCount();
			}
		}).start();
	}

	private void requestLimitedTime(){
		String requestUrl = "http://app.shop.example:8080/OrderApi/dishes/flashsale";
		Log.d("ffc", "request flash url:"+requestUrl);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,requestUrl,null,ReqLimitedTimeSuccessListener(),errorListener);
		// Caching is off, so each visit asks the server for the current sale list.
		request.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(request);
	}
	private Response.Listener<JSONObject> ReqLimitedTimeSuccessListener(){
		return new Response.Listener<JSONObject> (){
			@Override
			public void onResponse(JSONObject response) {
				// extract the "dishes" array from the response
				String strJson = "[]";
				Log.e("ffc", "response==="+response.toString());
				try {
					// If data or dishes is missing, the exception is logged and strJson keeps
					// "[]", so Gson yields an empty list and the flash list is still set up, with
					// no rows.
					strJson = response.getJSONObject("data").getJSONArray("dishes").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<TimeDishEntry> lsEntry = new Gson().fromJson(strJson,  
		                new TypeToken<List<TimeDishEntry>>() {}.getType());  
		        for (TimeDishEntry entryL1 : lsEntry) {  
		        	FlashListData.add(entryL1);
		        }
		        ReqLimitedTimeAfterResponse();
			}
		};
	}

	/**
	 * Binds the first limited dish to the left card and the second to the right card. With one
	 * dish the right card is made invisible, which keeps its space; with none, nothing is bound.
	 * The image frames are resized only when two dishes exist.
	 */
	protected void ReqLimitedCountAfterResponse(){
		// Two square images share the width: with winWidth 1080, each side is (1080 - 60) / 2 =
		// 510 px.
		int itemWidth = (ConstantValues.winWidth-60)/2;

		if(LimitListData.size()>0){
			ImageLoader.getInstance().displayImage(LimitListData.get(0).getThumb(), mLimitLeftImg);
			Log.e("ffc", LimitListData.get(0).getThumb()+"   "+LimitListData.get(0).getName());
			mLimitLeftName.setText(LimitListData.get(0).getName());

			String LeftPrice = "抢购价:￥"+LimitListData.get(0).getPromotePrice()+"/"+LimitListData.get(0).getMeasure()+LimitListData.get(0).getUnit();
			SpannableStringBuilder Lstyle = new SpannableStringBuilder(LeftPrice);
			// Index 4 skips the four-character label, so the red runs from the ￥ sign through the
			// price, measure and unit.
			Lstyle.setSpan(new ForegroundColorSpan(Color.RED), 4, LeftPrice.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mLimitLeftPrice.setText(Lstyle);
			// The entry rides on the view's tag so the click handler reads it back from the
			// clicked view.
			mLimitLeftFrame.setTag(R.id.id_entry,LimitListData.get(0));
			mLimitLeftFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimeDishEntry timeEntry = (TimeDishEntry)v.getTag(R.id.id_entry);
					DishEntry entry = new DishEntry();
					entry.convertFromTimeDish(timeEntry);
					Bundle bundle = new Bundle();
					bundle.putString("DISH_ID", entry.getId());
					BaseApplication baseApplication = (BaseApplication)getApplication();
					// The chosen dish is handed over through the application object; only its id
					// travels in the bundle. Type "1" opens the dish details screen, any other
					// type the spice food screen.
					baseApplication.currentDishEntry = entry;
					if(entry.getType().equals("1")){
						openActivity(DishDetailsActivity.class, bundle);
	      	  		}else {
	      	  			openActivity(SpiceFoodActivity.class, bundle);
	      	  		}  
				}
				
			});

		}
		if(LimitListData.size()>1){
			// Mirrors the left card for the second entry, with the same price styling and click
			// hand-off.
			ImageLoader.getInstance().displayImage(LimitListData.get(1).getThumb(), mLimitRightImg);
			mLimitRightName.setText(LimitListData.get(1).getName());
			String RightPrice = "抢购价:￥"+LimitListData.get(1).getPromotePrice()+"/"+LimitListData.get(1).getMeasure()+LimitListData.get(1).getUnit();
			SpannableStringBuilder Rstyle = new SpannableStringBuilder(RightPrice);
			Rstyle.setSpan(new ForegroundColorSpan(Color.RED), 4, RightPrice.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mLimitRightPrice.setText(Rstyle);
			mLimitRightFrame.setTag(R.id.id_entry,LimitListData.get(1));
			mLimitRightFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimeDishEntry timeEntry = (TimeDishEntry)v.getTag(R.id.id_entry);
					DishEntry entry = new DishEntry();
					entry.convertFromTimeDish(timeEntry);
					Bundle bundle = new Bundle();
					bundle.putString("DISH_ID", entry.getId());
					BaseApplication baseApplication = (BaseApplication)getApplication();
					baseApplication.currentDishEntry = entry;
					if(entry.getType().equals("1")){
						openActivity(DishDetailsActivity.class, bundle);
	      	  		}else {
	      	  			openActivity(SpiceFoodActivity.class, bundle);
	      	  		}  
				}
				
			});
			
			// One params object, itemWidth by itemWidth, is shared by both image frames.
			RelativeLayout.LayoutParams frameParam = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
			mLeftImgFrame.setLayoutParams(frameParam);
			mRightImgFrame.setLayoutParams(frameParam);
		}else{
			//left only
			mLimitRightFrame.setVisibility(View.INVISIBLE);
		}
	}
	private void requestLimitedCount(){
		String requestUrl = "http://app.shop.example:8080/OrderApi/dishes/limitsale";
		Log.d("ffc", "request Limited url:"+requestUrl);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,requestUrl,null,ReqLimitedCountSuccessListener(),errorListener);
		request.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(request);
	}
	private Response.Listener<JSONObject> ReqLimitedCountSuccessListener(){
		return new Response.Listener<JSONObject> (){

			@Override
			public void onResponse(JSONObject response) {
				Log.d("ffc", "request limit success:"+response.toString());
				// Reads the "dishes" array as the flash-sale listener does.
				String strJson = "[]";
				try {
					strJson = response.getJSONObject("data").getJSONArray("dishes").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<TimeDishEntry> lsEntry = new Gson().fromJson(strJson,  
		                new TypeToken<List<TimeDishEntry>>() {}.getType());  
		        for (TimeDishEntry entryL1 : lsEntry) {  
		        	LimitListData.add(entryL1);
		        }
		        ReqLimitedCountAfterResponse();

			}
		};

	}
	
	protected void ReqLimitedTimeAfterResponse(){
		// A new adapter is built over the whole list each time this runs.
		FlashListViewAdapter adapter = new FlashListViewAdapter(mContext,FlashListData);
		FlashList.setAdapter(adapter);
		int totalHeight = 0;
	    ListAdapter listAdapter = FlashList.getAdapter();
	    for(int i=0; i<listAdapter.getCount(); i++){
	    	View listItem = listAdapter.getView(i, null, FlashList);
	    	// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height with
	    	// no limit applied.
	    	listItem.measure(0, 0);
	    	totalHeight += listItem.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams params = FlashList.getLayoutParams();
	    Log.d("ffc", "getDividerHeight:"+FlashList.getDividerHeight());
	    // The row heights are summed, and one divider is added per row. For example, three rows
	    // of 200 px with a 1 px divider give 3*200 + 3*1 = 603.
	    params.height = totalHeight + (FlashList.getDividerHeight() * adapter.getCount());
	    Log.d("ffc", "set flashList height:"+params.height);
		
	    // Fixing the ListView's height to the sum lays out every row at once, so the list needs no
	    // scrolling of its own.
	    FlashList.setLayoutParams(params);
	}
		 
	private void requestAD(){
		String requestUrl = "http://app.shop.example:8080/OrderApi/homepage/ad?adPosition=newActivity";
		Log.d("ffc", "request today ad url:"+requestUrl);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,requestUrl,null,ADReqSuccessListener(),errorListener);
		// 30000 ms initial timeout, with Volley's default retry count and backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(request);
	}

	private Response.Listener<JSONObject> ADReqSuccessListener(){
		return new Response.Listener<JSONObject> (){
			@Override
			public void onResponse(JSONObject response) {
				Log.d("ffc", "request today ad success:"+response.toString());
				JSONArray array = null;
				JSONObject data;
				try {
					data = response.getJSONObject("data");
					Log.d("ffc", "data:"+data);
					array = data.getJSONArray("ads");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Unlike the dish listeners, a missing data or ads key ends here without touching
				// the ad views.
				if (array == null) {
					return;
				}
				String strJson = array.toString();
				List<ADEntry> lsEntry = new Gson().fromJson(strJson,  
						new TypeToken<List<ADEntry>>() {}.getType());  
				for (ADEntry entryL1 : lsEntry) {  
		        	ADListData.add(entryL1);
		        }
				ReqADAfterResponse();
			}
		};
	}
	
	/**
	 * Fills the first and second ad slots in order; a slot with no entry keeps what the layout
	 * shows.
	 */
	protected void ReqADAfterResponse(){
		if(ADListData.size()>0){
			// NetworkImageView loads through HttpManager's image loader, whereas the limited cards
			// use Universal Image Loader.
			mFADImg.setImageUrl(ADListData.get(0).getAdurl(),HttpManager.getInstance().getImageLoader());
			mFADName.setText(ADListData.get(0).getAdname());
		}
		if(ADListData.size()>1){
			mSADImg.setImageUrl(ADListData.get(1).getAdurl(),HttpManager.getInstance().getImageLoader());
			mSADName.setText(ADListData.get(1).getAdname());
		}
	}
	
	@Override
	protected void findViewById() {
		mLimitLeftImg = (ImageView) this.findViewById(R.id.today_limited_img_left);
		mLimitRightImg = (ImageView) this.findViewById(R.id.today_limited_img_right);
		mLimitLeftName = (TextView) this.findViewById(R.id.today_limited_text_left);
		mLimitLeftPrice = (TextView) this.findViewById(R.id.today_limited_text_left_price);
		mLimitRightName = (TextView) this.findViewById(R.id.today_limited_text_right);
		mLimitRightPrice = (TextView) this.findViewById(R.id.today_limited_text_right_price);
		FlashList = (ListView) this.findViewById(R.id.today_flash_list);
		mLeftImgFrame = (RelativeLayout) this.findViewById(R.id.today_limited_img_left_frame);
		mRightImgFrame = (RelativeLayout) this.findViewById(R.id.today_limited_img_right_frame);
		mLimitLeftFrame = (FrameLayout) this.findViewById(R.id.today_limit_left_frame);
		mLimitRightFrame = (FrameLayout) this.findViewById(R.id.today_limit_right_frame);
		mFADImg = (NetworkImageView) this.findViewById(R.id.today_ad_first_img);
		mSADImg = (NetworkImageView) this.findViewById(R.id.today_ad_second_img);
		mFADName = (TextView) this.findViewById(R.id.today_ad_first_text);
		mSADName = (TextView) this.findViewById(R.id.today_ad_second_text);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onDestroy() {
		// Stops every countdown started by getView so none keeps writing to a TextView after the
		// screen is gone.
		for (CountDownTimer timer : timers) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void goPersonal(View v) {
		// Closes this screen and returns to the one beneath it.
		finish();
	}
	
	/**
	 * Renders TimeDishEntry rows; it relies on the outer activity's timers list, getApplication
	 * and openActivity, so it is a non-static inner class.
	 */
	final class FlashListViewAdapter extends BaseAdapter{
		private Context  mContext;
		private List<TimeDishEntry>  mDataList=new ArrayList<TimeDishEntry> (); 
		private LayoutInflater mLayoutInflater;
		
		public FlashListViewAdapter(Context ctx, List<TimeDishEntry> data){
			mContext = ctx;
			// Keeps the caller's list by reference, so getCount reflects later additions to
			// FlashListData.
			mDataList = data;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {

			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {

			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as its id.
			return position;
		}
		
		/**
		 * Built fresh for each row and never stored on the view; it only gathers the row's four
		 * child views.
		 */
		protected class FlashViewHolder {
			NetworkImageView FlashImg;
			TextView  FlashName;
			TextView  FlashPrice;
			TextView  FlashTime;
			
			public FlashViewHolder(View v){
				FlashImg = (NetworkImageView) v.findViewById(R.id.flashViewImg);
				FlashName = (TextView) v.findViewById(R.id.flash_name);
				FlashPrice = (TextView) v.findViewById(R.id.flash_price);
				FlashTime = (TextView) v.findViewById(R.id.flash_time);
			}
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored. Every call, including the measuring loop, inflates a new row
			// and, for a running sale, starts its own timer, kept until the screen is destroyed.
			View view = mLayoutInflater.inflate(R.layout.flash_list_view_item, null);
			
			String price = "抢购价：￥"+mDataList.get(position).getPromotePrice()+"/"+mDataList.get(position).getMeasure()+mDataList.get(position).getUnit();
			SpannableStringBuilder style = new SpannableStringBuilder(price);
			style.setSpan(new ForegroundColorSpan(Color.RED), 4, price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			FlashViewHolder ViewHolder = new FlashViewHolder(view);
			ViewHolder.FlashImg.setImageUrl(mDataList.get(position).getThumb(),HttpManager.getInstance().getImageLoader());
			ViewHolder.FlashName.setText(mDataList.get(position).getName());
			ViewHolder.FlashPrice.setText(style);
			
			Date Today = new Date();
			// Start and end arrive as strings of seconds and are scaled to milliseconds to compare
			// with the device clock; a non-numeric value makes parseLong throw.
			Long startTime = Long.parseLong(mDataList.get(position).getStartTime())*1000;
			Long endTime = Long.parseLong(mDataList.get(position).getEndTime())*1000;
			Log.d("ffc", "start:"+startTime+"end:"+endTime+"currt:"+mDataList.get(position).getCurrentTime()+"sys:"+Today.getTime());
			// Before the start shows a not-started note, after the end an ended note, and anything
			// in between, including exactly the start or end, a countdown. For example, with end
			// 1,000,000,000,000 ms and now 999,999,000,000, the timer runs 1,000,000 ms, about 16
			// min 40 s.
			if(Today.getTime()<startTime){
				ViewHolder.FlashTime.setText("活动尚未开始");
			}else if(Today.getTime()>endTime){
				ViewHolder.FlashTime.setText("活动已经结束");
			}else{
				// Ticks once a second, writing the remaining time into this row's time text.
				MyCount mc = new MyCount(endTime-Today.getTime(),1000,ViewHolder.FlashTime);
				mc.start();
				timers.add(mc);
			}

			// Same hand-off as the limited cards, read back from this row's tag.
			view.setTag(R.id.id_entry,mDataList.get(position));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimeDishEntry timeEntry = (TimeDishEntry)v.getTag(R.id.id_entry);
					DishEntry entry = new DishEntry();
					entry.convertFromTimeDish(timeEntry);
					Bundle bundle = new Bundle();
					bundle.putString("DISH_ID", entry.getId());
					BaseApplication baseApplication = (BaseApplication)getApplication();
					baseApplication.currentDishEntry = entry;
					Log.e("ffc", entry.getType()+"=======");
                    if(entry.getType().equals("1")){
						openActivity(DishDetailsActivity.class, bundle);
	      	  		}else {
	      	  			openActivity(SpiceFoodActivity.class, bundle);
	      	  		}  
				}
				
			});
			return view;
		}
		
		/**
		 * Counts down to a sale's end, rendering days, hours, minutes and seconds into one
		 * TextView.
		 */
		public class MyCount extends CountDownTimer { 
			private TextView mText;
			
            public MyCount(long millisInFuture, long countDownInterval,TextView text) {
                super(millisInFuture, countDownInterval);
                mText = text;
            }
            
            /**
             * Nothing is written on finish, so the text keeps the last tick's value.
             */
            @Override
            public void onFinish() { 
            }
            
            @Override
            public void onTick(long millisUntilFinished){
                // Each unit subtracts the larger units already taken. For 90,061,000 ms: day 1,
                // hour 25 - 24 = 1, min 1501 - 1440 - 60 = 1, s 90061 - 86400 - 3600 - 60 = 1,
                // shown as 剩余: 1天1时1分1秒.
                long day=millisUntilFinished/(24*60*60*1000L);  
                long hour = (millisUntilFinished/(60*60*1000L)-day*24); 
                long min = ((millisUntilFinished/(60*1000L))-day*24*60)-hour*60;  
                long s = (millisUntilFinished/1000L-day*24*60*60-hour*60*60-min*60); 
                mText.setText("剩余: "+day+"天"+hour+"时"+min+"分"+s+"秒");
            }
	   }
	}
}
