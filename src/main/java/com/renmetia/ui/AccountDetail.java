/*
 * Shows the signed-in user's account history as a pull-to-refresh list of orders fetched page by
 * page over HTTP. onResume and the list's refresh and load-more callbacks all go through loadPage,
 * which sets reqRefresh and calls requestData with a start time and a count of 10. The Volley
 * success listener then replaces or extends mOrderList and calls afterResponse, which advances
 * mPageIndex, redraws the adapter and stops the list's loading indicators. DetailListAdapter reads
 * the mOrderList field directly, so whatever list that field holds is what the rows show.
 */
package com.renmetia.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.Data;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.ui.base.XListView;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountDetail extends BaseActivity implements View.OnTouchListener,
		XListView.IXListViewListener {
	/**
	 * REFRESH asks for the newest orders with start time 0 and replaces the list; LOADMORE asks
	 * for orders after the last one held and appends them.
	 */
	protected static enum ActionType {
		REFRESH, LOADMORE
	};

	private Context mContext;
	private TextView title;
	private XListView mLvInfo;
	/**
	 * Shared with DetailListAdapter, which reads this field on every call; a refresh response
	 * swaps in the server's list object instead of filling this one.
	 */
	private List<order> mOrderList = new ArrayList<order>();
	private DetailListAdapter mAdapter; //列表适配器实例
	/**
	 * Both flags gate the simulated pull in onResume: once a response has arrived or an error has
	 * been shown, resuming no longer drags the list.
	 */
	private boolean mHasData = false;
	private boolean mInError = false;
	/**
	 * Set by loadPage before each request and read when a response arrives, to choose between
	 * replacing and appending the orders.
	 */
	protected boolean reqRefresh=false;

	private float mDx = 0;
	/**
	 * mPageIndex counts successful responses starting at 1; mStartIndex copies it for load-more
	 * and goes back to 1 on refresh.
	 */
	private int mStartIndex = 1;// 增量
	private int mPageIndex = 1;// 分页获取下一请求的首页面
	private Handler mHandler;

	private BaseApplication baseApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_account_detail);

		findViewById();
		initView();

		Log.d("ffc", "account: onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!mHasData && !mInError) {
			// Feeds the list a synthetic drag, down at y 100 and then a move to y 500, so
			// XListView sees a 400 pixel pull-down before any data has loaded.
			mLvInfo.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 200,
					100, 0));
			mLvInfo.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 200,
					500, 0));

			Log.d("ffc", "account: onResume");

			Handler handler = new Handler();
			// The matching up event is sent 200 ms later on the main thread to finish the
			// synthetic gesture.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mLvInfo.onTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
							200, 500, 0));

				}
			}, 200);
		}
        
		// Runs on every resume, so returning to the screen always reloads the first page, even
		// when data is already shown.
		loadPage(ActionType.REFRESH);
	}

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.onlyBackTitle);
		mLvInfo = (XListView) findViewById(R.id.account_detail_list_view);
	}

	@Override
	protected void initView() {
		title.setText("账户明细");
		mLvInfo.setPullLoadEnable(true);
		mLvInfo.setPullRefreshEnable(true);
		mLvInfo.setXListViewListener(this);
		mLvInfo.setOnItemClickListener(createLvItemClickListener());

		mHandler = new Handler();
		mAdapter = initAdapter();
		mLvInfo.setAdapter(mAdapter);

		baseApplication = (BaseApplication) getApplication();

	}

	protected DetailListAdapter initAdapter() {
		Log.d("ffc", "account: initAdapter");
		return new DetailListAdapter(this);
	}

	/**
	 * Item点击监听
	 * 
	 * @return
	 */
	protected AdapterView.OnItemClickListener createLvItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		};
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		Log.d("ffc", "BaseRefreshList  onRefresh");
		// Waits 2000 ms, then empties the list and installs a fresh adapter before asking for the
		// first page again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mOrderList.clear();
				mAdapter = initAdapter();
				mLvInfo.setAdapter(mAdapter);
				loadPage(ActionType.REFRESH);
			}
		}, 2000);
	}
	/**
	 * 滑动加载更多
	 */
	@Override
	public void onLoadMore() {
		Log.d("ffc", "BaseRefreshList  onLoadMore");
		// Posting with zero delay defers the load until the current callback has returned.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadPage(ActionType.LOADMORE);
			}
		}, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Down, move and up are consumed by returning true; any other action returns false so
		// other handlers can take it.
		boolean processedEvent = true;

		Log.d("ffc", "account: onTouch" + event.getAction());

		switch (event.getAction()) {
		
		// 手指放下时获得起始的左边，用来去联动和另一个界面处理事件的冲突
		case MotionEvent.ACTION_DOWN: {
			// Start x of the gesture, kept until the matching up event resets it to 0.
			mDx = event.getX();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			break;

		}
		case MotionEvent.ACTION_UP: {
			float curX = event.getX();
			float deltaX = curX - mDx;

			mDx = 0;
			break;
		}
		default:
			processedEvent = false;
			break;
		}

		return processedEvent;
	}

	/**
	 * Clears the held orders and both page counters, then asks the list to enter its load-more
	 * state.
	 */
	protected void refresh() {
		Log.d("ffc", "BaseRefreshListActivity:refresh");
		mOrderList.clear();
		resetIndex();
		mLvInfo.startLoadMore();
	}
/**
 * 页面刷新
 */
	protected void onLoad() {
		// Called after each response and on error: stops both loading indicators and stamps the
		// list with the current local time.
		Log.d("ffc", "BaseRefreshListActivity:onLoad");
		mLvInfo.stopRefresh();
		mLvInfo.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    hh:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		mLvInfo.setRefreshTime(date);
	}

	protected BaseAdapter getAdapter() {
		return mAdapter;
	}


	protected List<order> getEntries() {
		return mOrderList;
	}

	/**
	 * Records that data has arrived, so onResume stops simulating a pull, and moves to the next
	 * page, for example from 1 to 2 after the first refresh.
	 */
	protected void afterResponse() {
		Log.d("ffc", "BaseRefreshList  afterResponse");
		mHasData = true;
		mPageIndex++;
		mAdapter.notifyDataSetChanged();
		onLoad();
	}

	/**
	 * REFRESH sets both counters to 1; LOADMORE copies mPageIndex, so after two responses it
	 * returns 3. The default branch behaves like REFRESH.
	 */
	protected int getStartIndex(ActionType actionType) {
		switch (actionType) {
		case REFRESH:
			mPageIndex = 1;
			mStartIndex = 1;
			break;
		case LOADMORE:
			mStartIndex = mPageIndex;
			break;
		default:
			mPageIndex = 1;
			mStartIndex = 1;
			break;
		}

		return mStartIndex;
	}

	protected void loadPage(ActionType actionType) {
		Log.d("ffc", "actionType" + actionType);

		getStartIndex(actionType);

		// 刷新的时候从第一条开始
		if (actionType == ActionType.REFRESH) {
			Log.d("ffc", "getEntries.size " + getEntries().size());
			reqRefresh = true;
			// Start 0 requests the newest 10 orders.
			requestData(Long.parseLong("0"), 10);
		} else {
			reqRefresh = false;
			// 加载更多，传本地最后一条的时间
			if (mOrderList.size() > 0) {
				// The last held order's time, parsed as a decimal number of seconds, marks where
				// the next 10 begin; a non-numeric orderTime throws NumberFormatException here.
				requestData(Long.parseLong(mOrderList.get(mOrderList.size() - 1).getOrderTime()), 10);
			} else {
				// With nothing loaded there is no time to continue from, so it makes no request
				// and only advances the page counter and stops the loading indicators.
				afterResponse();
			}
		}
		
	}

	/**
	 * 请求成功后的处理类。
	 * 
	 * @return
	 */
	private Response.Listener<Data<OrderList>> ReqSuccessListener() {
		// A null response is ignored entirely, which leaves the loading indicators as they are.
		return new Response.Listener<Data<OrderList>>() {
			@Override
			public void onResponse(Data<OrderList> response) {
				if (response != null) {
					if (reqRefresh) 
					{
						mOrderList.clear();
						// Refresh replaces the held list with the server's and turns a missing
						// list into an empty one; load more appends each returned order to the
						// end.
						mOrderList = (response.getData().getOrderList());					
						if (mOrderList == null) mOrderList = new ArrayList<order>();
					}
					else if (response.getData().getOrderList() != null) {
						for (order entry : response.getData().getOrderList()) {
							mOrderList.add(entry);
						}						
					}
					if (mOrderList != null) {
						afterResponse();
					}				
				}
			}
		};
	}

	private void requestData(Long time, int num) {

		// No request is made when no user is signed in, because the user's token is part of the
		// query.
		if (baseApplication.user != null)
		{
			Long startTime = time;
			final String requestUrl = "http://app.example:8080/OrderApi/orderDetail?start="
					+ startTime
					+ "&token="
					+ baseApplication.user.getToken()
					+ "&num=" + num ;
			Log.d("ffc", "req account start:" + startTime + " num:" + num);
			// Parses the JSON into Data<OrderList> and hands it to a fresh success listener;
			// failures go to errorListener.
			GsonRequest<Data<OrderList>> request = new GsonRequest<Data<OrderList>>(
					com.android.volley.Request.Method.GET,
					requestUrl,
					new TypeToken<Data<OrderList>>() {
					}, null, ReqSuccessListener(), errorListener);
			// Uses a 30 second timeout with Volley's default retry count and backoff; caching is
			// off, so every page comes from the server.
			request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			request.setShouldCache(false);
			HttpManager.getInstance().addToRequestQueue(request);
		}

	}

	protected void showErrorDialog() {
		// Setting mInError stops onResume from simulating further pulls.
		mInError = true;

		onLoad();
	}

	protected void resetIndex() {
		mStartIndex = 1;
		mPageIndex = 1;
	}


	public class OrderList {
		private List<order> orderList;

		public List<order> getOrderList() {
			return orderList;
		}

		public void setOrderList(List<order> orderList) {
			this.orderList = orderList;
		}
		
	}

	/**
	 * One row of account history; orderTime holds seconds since the epoch as text, and a type of
	 * "1" marks an amount that is shown as negative.
	 */
	public class order {
		private String type;
		private String orderAmount;
		private String orderTime;
		private String typeUrl;//图片url
		private String orderTitle;
		
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getOrderAmount() {
			return orderAmount;
		}
		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}
		public String getOrderTime() {
			return orderTime;
		}
		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}
		public String getTypeUrl() {
			return typeUrl;
		}
		public void setTypeUrl(String typeUrl) {
			this.typeUrl = typeUrl;
		}
		public String getOrderTitle() {
			return orderTitle;
		}
		public void setOrderTitle(String orderTitle) {
			this.orderTitle = orderTitle;
		}
	}
	
	/**
	 * Builds rows straight from the outer mOrderList, so changes appear after
	 * notifyDataSetChanged.
	 */
	public class DetailListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public DetailListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Log.d("ffc", "account: DetailListAdapter");
		}

		@Override
		public int getCount() {
			return mOrderList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and holder rather than reusing convertView.
			convertView = mLayoutInflater.inflate(
					R.layout.account_detail_list_item, null);
			DetailViewHolder ViewHolder = new DetailViewHolder(convertView);
			SimpleDateFormat format = new SimpleDateFormat("yyyy'-'MM'-'dd HH:mm");
			// Type "1" adds a minus sign, so an amount of "25.00" shows as "-25.00"; type must not
			// be null, since equals is called on it.
			String s = mOrderList.get(position).getType().equals("1")?("-"+mOrderList.get(position).getOrderAmount()):mOrderList.get(position).getOrderAmount();
			ViewHolder.ActDetailCount.setText(s);
			// orderTime is in seconds and is multiplied by 1000 because Date takes milliseconds,
			// then shown as year-month-day hour:minute.
			long mTime = Long.parseLong(mOrderList.get(position).getOrderTime());
			ViewHolder.ActDetailTime.setText("日期："+format.format(new Date(mTime * 1000)));
			String mName = mOrderList.get(position).getOrderTitle();
			ViewHolder.ActDetailName.setText(mName);
			ViewHolder.ActDetailImg.setImageUrl(mOrderList.get(position).getTypeUrl(), HttpManager.getInstance().getImageLoader());			
			
			return convertView;
		}

		protected class DetailViewHolder {
			TextView ActDetailCount;
			TextView ActDetailTime;
			TextView ActDetailName;
			NetworkImageView ActDetailImg;

			public DetailViewHolder(View v) {
				ActDetailName = (TextView) v.findViewById(R.id.detail_item_name);
				ActDetailTime = (TextView) v.findViewById(R.id.detail_item_time);
				ActDetailCount = (TextView) v.findViewById(R.id.detail_item_count);
				ActDetailImg = (NetworkImageView) v.findViewById(R.id.detail_item_img);
			}
		}
	}
	
}
