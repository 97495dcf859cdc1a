/*
 * Shows a paged list of feedback questions that have replies, with each row giving the question,
 * the answer and both times. On creation the views are bound and a synthetic pull gesture starts
 * onRefresh, which after a delay clears the rows and calls loadPage. loadPage picks an offset, and
 * requestData sends a GET. Its success listener replaces or extends mOrderList, then afterResponse
 * redraws the adapter and onLoad stops the list's loading indicators. The adapter reads the
 * activity's mOrderList field on every call, so it stays in step even when that field is given a
 * new list.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.ui.base.XListView;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomServiceReplyActivity extends BaseActivity implements
		View.OnTouchListener, XListView.IXListViewListener {

	private XListView mLvInfo;
	private ReplyAdapter mAdapter;

	/**
	 * Rows shown by the adapter: a refresh clears them and then replaces the list with the
	 * response's list, while load more appends the response rows.
	 */
	private List<replyQuestion> mOrderList = new ArrayList<replyQuestion>();

	private Context mContext;

	/**
	 * Set once any response is handled; together with mInError it keeps autoDownRefresh from
	 * forcing the pull again.
	 */
	private boolean mHasData = false;

	private boolean mInError = false;

	/**
	 * Tells the shared success listener whether the pending response replaces the list (refresh)
	 * or is appended to it (load more); loadPage sets it just before each request.
	 */
	protected boolean reqRefresh = false;

	protected enum ActionType {
		REFRESH, LOADMORE
	};

	/**
	 * X position of the last ACTION_DOWN seen by onTouch, reset to 0 on ACTION_UP.
	 */
	private float mDx = 0;

	private int mStartIndex = 1; // first page

	private int mPageIndex = 1;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.activity_custom_no_reply);
		findViewById();
		initView();

		// Must run after initView, because the events go to mLvInfo and the refresh they start
		// uses mHandler and mAdapter set there.
		autoDownRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Simulates a pull-down gesture on the list so that the first refresh starts automatically.
	 */
	private void autoDownRefresh() {
		// Only an empty list with no reported error gets the forced gesture; once data or an error
		// exists this does nothing.
		if (!mHasData && !mInError) {
			// A down at y=100 followed by a move to y=500 at the same x makes a downward drag of
			// 400 pixels.
			this.mLvInfo
					.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN, 200, 100, 0));
			this.mLvInfo
					.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
							200, 500, 0));
			Log.d("ffc", "account: onResume");

			// The up is posted 200 ms later so the list handles the drag before the release.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mLvInfo.onTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
							200, 500, 0));
				}
			}, 200);
		}
	}

	@Override
	protected void findViewById() {
		mLvInfo = (XListView) findViewById(R.id.custom_no_reply_list_view);
	}

	@Override
	protected void initView() {
		mLvInfo.setPullLoadEnable(true);
		mLvInfo.setPullRefreshEnable(true);
		mLvInfo.setXListViewListener(this);
		mLvInfo.setOnItemClickListener(createLvItemClickListener());

		this.mHandler = new Handler();
		this.mAdapter = initAdapter();
		mLvInfo.setAdapter(mAdapter);
		// Kept for requestData, which reads the logged-in user and its token from it.
		baseApplication = (BaseApplication) getApplication();
	}

	protected ReplyAdapter initAdapter() {
		Log.d("ffc", "account: initAdapter");
		return new ReplyAdapter(this);
	}

	@Override
	public void onRefresh() {
		Log.d("ffc", "BaseRefreshList  onRefresh");
		// The reload starts 2000 ms after the pull, and a fresh adapter is set so the list redraws
		// from the cleared rows.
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

	@Override
	public void onLoadMore() {
		Log.d("ffc", "BaseRefreshList  onLoadMore");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted with zero delay, so the load runs on a later pass of the main loop rather
				// than inside the list's callback.
				loadPage(ActionType.LOADMORE);
			}
		}, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down, move and up are reported as handled; any other action reaches default and returns
		// false.
		boolean consumed = true;
		Log.d("ffc", "account: onTouch" + event.getAction());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDx = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX();
			float dxDiff = dx - mDx;
			mDx = 0;
			break;
		default:
			consumed = false;
		}

		return consumed;
	}

	protected void refresh() {
		Log.d("ffc", "BaseRefreshListActivity:refresh");
		mOrderList.clear();
		resetIndex();
		// Clears the rows and resets both counters before asking the list to enter its load-more
		// state.
		mLvInfo.startLoadMore();
	}

	/**
	 * 停止刷新，隐藏header
	 */
	protected void onLoad() {
		Log.d("ffc", "BaseRefreshListActivity:onLoad");
		// Both states are stopped, whichever one started the request, and then the header's time
		// is set to now.
		mLvInfo.stopRefresh();
		mLvInfo.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    hh:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		mLvInfo.setRefreshTime(date);
	}

	protected BaseAdapter getAdapter() {
		return this.mAdapter;
	}

	protected List<replyQuestion> getEntries() {
		return this.mOrderList;
	}

	protected void afterResponse() {
		Log.d("ffc", "BaseRefreshList  afterResponse");
		// The page counter moves up by one per handled response; the offset actually sent is taken
		// from the list size in loadPage.
		mHasData = true;
		mPageIndex++;
		mAdapter.notifyDataSetChanged();
		onLoad();
	}

	protected int getStartIndex(ActionType actionType) {
		switch (actionType) {
		case REFRESH:
			mPageIndex = 1; // reset
			mStartIndex = mPageIndex;
			break;
		case LOADMORE:
			mStartIndex = mPageIndex;
			break;
		default:
			mPageIndex = 1; // reset
			mStartIndex = mPageIndex;
			break;
		}
		return mStartIndex;
	}

	protected AdapterView.OnItemClickListener createLvItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		};
	}

	protected void loadPage(ActionType actionType) {
		Log.d("ffc", "actionType" + actionType);
		// Updates mPageIndex and mStartIndex; the offset passed to requestData below comes from
		// the row count instead.
		getStartIndex(actionType);
		if (actionType == ActionType.REFRESH) {
			Log.d("ffc", "getEntries.size " + getEntries().size());
			reqRefresh = true;
			// A refresh always asks for the first 10 rows: start=0, num=10.
			requestData(0, 10);
		} else {
			// 请求更多
			reqRefresh = false;
			// Load more continues after the rows already held, so 20 rows give start=20&num=10.
			// With no rows, no request is sent and the load simply finishes.
			if (mOrderList.size() > 0) {
				requestData(mOrderList.size(), 10);
			} else {
				afterResponse();
			}
		}
	}

	private Response.Listener<questionList> ReqSuccessListener() {
		return new Response.Listener<questionList>() {

			@Override
			public void onResponse(questionList response) {
				if (null != response) {
					// A response without data is treated as an empty page, so both branches below
					// can size and iterate it.
					if (response.getData() == null) {
						response.setData(new ArrayList<replyQuestion>());
					}
					if (reqRefresh) {
						mOrderList.clear();
						// Replaces the field's reference; the adapter sees the new list because it
						// reads mOrderList on every call.
						mOrderList = response.getData();
					} else {
						Log.d("ffc",
								"load more result:"
										+ response.getData().size());
						for (replyQuestion entry : response.getData()) {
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

	private BaseApplication baseApplication;

	/**
	 * Queues one GET for num rows starting at offset start, with the user's token and
	 * having_reply=1 in the query. Without a logged-in user nothing is sent and onLoad just ends
	 * the loading state.
	 */
	private void requestData(final int start, final int num) {

		if (baseApplication.user != null) {
			String requestUrl = "http://api.example:8080/OrderApi/feedback?"
					+ "token=" + baseApplication.user.getToken() + "&start="
					+ start + "&num=" + num + "&having_reply=1";
			Log.d("ffc", "req no reply start=" + start + "&num=" + num);
			GsonRequest<questionList> gsonRequest = new GsonRequest<questionList>(
					Request.Method.GET, requestUrl,
					new TypeToken<questionList>() {
					}, null, ReqSuccessListener(), errorListener);
			// Each attempt may take up to 30 seconds, with Volley's default retry count and
			// backoff multiplier; caching is off, so each pull fetches fresh rows.
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			gsonRequest.setShouldCache(false);
			HttpManager.getInstance().addToRequestQueue(gsonRequest);
		} else {
			onLoad();
		}
	}

	protected void showErrorDialog() {
		// Also stops autoDownRefresh from forcing another pull.
		mInError = true;
		onLoad();
	}

	protected void resetIndex() {
		this.mStartIndex = 1;
		this.mPageIndex = 1;
	}

	/**
	 * Inner non-static class, so every call reads the activity's current mOrderList.
	 */
	public class ReplyAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public ReplyAdapter(Context context) {
			this.mContext = context;
			this.mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			View view = mLayoutInflater.inflate(R.layout.question_list_cell,
					null);
			DetailViewHolder ViewHolder = new DetailViewHolder(view);

			// Quoted dashes are literal and HH is a 24-hour clock; no seconds are shown.
			SimpleDateFormat format = new SimpleDateFormat("yyyy'-'MM'-'dd HH:mm");

			ViewHolder.replyQuestionContent.setText(mOrderList.get(position)
					.getQuestion_content());
			ViewHolder.replyContent.setText(mOrderList.get(position)
					.getQuestion_answer());
			// times are delivered as Unix seconds
			long repTime = Long
					.parseLong(mOrderList.get(position).getCreate_time());
			long answerTime = Long
					.parseLong(mOrderList.get(position).getReply_time());

			// Seconds become milliseconds for Date, e.g. "1500" parses to 1500 and becomes 1500000
			// ms. Long.parseLong throws NumberFormatException on a null or non-numeric time.
			ViewHolder.replyQuestionTime.setText("日期："
					+ format.format(new Date(repTime * 1000)));
			ViewHolder.replyTime.setText("日期："
					+ format.format(new Date(answerTime * 1000)));
			return view;
		}

		/**
		 * Holds the four text views found in one inflated row.
		 */
		protected class DetailViewHolder {
			TextView replyQuestionTime;
			TextView replyQuestionContent;
			TextView replyContent;
			TextView replyTime;

			public DetailViewHolder(View v) {
				replyQuestionTime = (TextView) v
						.findViewById(R.id.ReplyQuestionTime);
				replyQuestionContent = (TextView) v
						.findViewById(R.id.replyQuestiontext);
				replyContent = (TextView) v.findViewById(R.id.replyContent);
				replyTime = (TextView) v.findViewById(R.id.replyTime);

			}
		}
	}
	/**
	 * Gson target for the response body; its data list is what the success listener reads.
	 */
	public class questionList{
		
		private List<replyQuestion> data;

		public List<replyQuestion> getData() {
			return data;
		}

		public void setData(List<replyQuestion> data) {
			this.data = data;
		}
	}
	/**
	 * One question with its answer; both times are numeric strings that getView parses.
	 */
	public class replyQuestion{
		private String question_id;
		private String question_content;
		private String create_time;
		private String reply_time;
		private String question_answer;
		public String getQuestion_id() {
			return question_id;
		}
		public void setQuestion_id(String question_id) {
			this.question_id = question_id;
		}
		public String getQuestion_content() {
			return question_content;
		}
		public void setQuestion_content(String question_content) {
			this.question_content = question_content;
		}
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public String getReply_time() {
			return reply_time;
		}
		public void setReply_time(String reply_time) {
			this.reply_time = reply_time;
		}
		public String getQuestion_answer() {
			return question_answer;
		}
		public void setQuestion_answer(String question_answer) {
			this.question_answer = question_answer;
		}
	}
}
