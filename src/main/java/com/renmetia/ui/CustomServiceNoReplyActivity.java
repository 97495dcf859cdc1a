/*
 * Shows a paged, pull-to-refresh list of feedback questions fetched as JSON over Volley and parsed
 * with Gson, filtered by having_reply=0. onCreate wires the XListView and adapter, then fakes a
 * pull-down so the first load starts by itself. The list's onRefresh and onLoadMore callbacks lead
 * to loadPage, which picks an offset and calls requestData; the success listener replaces or
 * appends to mOrderList, then afterResponse redraws and onLoad stops the spinners. The adapter
 * reads mOrderList directly, and reqRefresh, set just before each request, tells the listener
 * whether to replace or append.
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

public class CustomServiceNoReplyActivity extends BaseActivity implements View.OnTouchListener,
        XListView.IXListViewListener {

    protected enum ActionType {
        REFRESH, LOADMORE
    }

    private Context mContext;
    private BaseApplication baseApplication;

    private Handler mHandler;
    private XListView mLvInfo;
    private questionAdapter mAdapter;
    private List<question> mOrderList = new ArrayList<question>();
    /**
     * mHasData and mInError both gate autoDownRefresh; mHasData is set by afterResponse, mInError
     * only by showErrorDialog.
     */
    private boolean mHasData = false; //是否已有数据
    private boolean mInError = false;//是否有错误
    protected boolean reqRefresh = false;//页面是否需要刷新
    /**
     * X position of the last ACTION_DOWN seen by onTouch, cleared back to 0 on ACTION_UP.
     */
    private float mDx = 0.0f;
    /**
     * Page counters: REFRESH and resetIndex set both to 1 and each afterResponse adds one to
     * mPageIndex, while the request offset itself comes from the list size.
     */
    private int mStartIndex = 1; //默认第一页
    private int mPageIndex = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_custom_no_reply);
        findViewById();
        initView();
        // Must run after initView, since it sends touch events to mLvInfo.
        autoDownRefresh();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    // Simulates a pull-down gesture so the list starts refreshing on its own
      private void autoDownRefresh() {
        if (!mHasData && !mInError) {
            // DOWN at (200,100) then MOVE to (200,500) drags the list 400 px downward; the
            // matching UP is sent 200 ms later at the same point.
            mLvInfo.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, 200, 100, 0));
            mLvInfo.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, 200, 500, 0));
            Log.d("ffc", "account: onResume");
            // A Handler built here binds to the calling thread's looper, which is the main thread
            // when called from onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLvInfo.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 200, 500, 0));
                }
            }, 200);
        }
    }

    @Override
    protected void findViewById() {
        mLvInfo = (XListView) this.findViewById(R.id.custom_no_reply_list_view);
    }

    @Override
    protected void initView() {
        // Both gestures are enabled and this activity is the listener, so pulls arrive as
        // onRefresh and onLoadMore.
        mLvInfo.setPullLoadEnable(true);
        mLvInfo.setPullRefreshEnable(true);
        mLvInfo.setXListViewListener(this);
        mLvInfo.setOnItemClickListener(createLvItemClickListener());

        mHandler = new Handler();
        mAdapter = initAdapter();
        mLvInfo.setAdapter(mAdapter);
        // requestData reads baseApplication.user, so this must be assigned before any load runs;
        // the loads reach requestData only through posted runnables.
        baseApplication = (BaseApplication) this.getApplication();
    }

    protected questionAdapter initAdapter() {
        return new questionAdapter(this);
    }

    @Override
    public void onRefresh() {
        Log.d("ffc", "BaseRefreshList  onRefresh");
        // After 2000 ms the rows are cleared and a new adapter is installed before loading, so the
        // list is empty until the response arrives.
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
        // Even with a zero delay the runnable is posted, so loadPage runs after the current
        // callback returns.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage(ActionType.LOADMORE);
            }
        }, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down, up and move are reported as consumed; any other action returns false.
        boolean handled = true;
        Log.d("ffc", "account: onTouch" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDx = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX();
                float movedDis = dx - mDx;
                mDx = 0.0f;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }


    /**
     * Empties the rows and resets both counters before asking the list to start its load-more
     * state.
     */
    protected void refresh() {
        Log.d("ffc", "BaseRefreshListActivity:refresh");
        mOrderList.clear();
        resetIndex();
        mLvInfo.startLoadMore();
    }

    /**
     * Ends both the refresh and load-more spinners and stamps the list with the current time,
     * where hh is the 12-hour hour.
     */
    protected void onLoad() {
        Log.d("ffc", "BaseRefreshListActivity:onLoad");
        mLvInfo.stopRefresh();
        mLvInfo.stopLoadMore();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        mLvInfo.setRefreshTime(date);
    }

    protected BaseAdapter getAdapter() {
        return mAdapter;
    }
    protected List<question> getEntries() {
        return mOrderList;
    }

    /**
     * Runs after every completed load, including the empty load-more path; marking mHasData stops
     * later autoDownRefresh calls from faking another pull.
     */
    protected void afterResponse() {
        Log.d("ffc", "BaseRefreshList  afterResponse");
        mHasData = true;
        mPageIndex = mPageIndex + 1;
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    /**
     * Example: after the first refresh and its afterResponse, mPageIndex is 2, so a LOADMORE sets
     * mStartIndex to 2.
     */
    protected int getStartIndex(ActionType at) {
        switch (at) {
            case REFRESH:
                mStartIndex = 1;
                mPageIndex = 1;
                break;
            case LOADMORE:
                mStartIndex = (mPageIndex);
                break;
            default:
                mStartIndex = 1;
                mPageIndex = 1;
                break;
        }
        return mStartIndex;
    }

    protected AdapterView.OnItemClickListener createLvItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
            }
        };
    }


    protected void loadPage(ActionType at) {
        Log.d("ffc", "actionType" + at);
        getStartIndex(at);
        // A refresh always asks for the first 10 entries (start=0). Load more uses the current row
        // count as the offset, so with 10 rows it asks for start=10, num=10.
        if (at == ActionType.REFRESH) {
            Log.d("ffc", "getEntries.size " + getEntries().size());
            reqRefresh = true;
            requestData(0, 10);
        } else {
            reqRefresh = false;
            if (mOrderList.size() > 0) {
                requestData(mOrderList.size(), 10);
            } else {
                // With no rows there is no offset to continue from, so no request is sent and
                // afterResponse just closes the spinner.
                afterResponse();
            }
        }
    }

    private Response.Listener<questionList> ReqSuccessListener() {
        return new Response.Listener<questionList>() {
            @Override
            public void onResponse(questionList response) {
                if (response != null) {
                    // A missing data array becomes an empty list, so both branches below can
                    // assign or iterate it without a null check.
                    if (response.getData() == null) {
                        response.setData(new ArrayList<question>());
                    }
                    // On refresh the field is pointed at the response's own list; the adapter
                    // reads the field on each call, so it sees the new list.
                    if (reqRefresh) {
                        mOrderList.clear();
                        mOrderList = response.getData();
                    } else {
                             // for load more data
                        Log.d("ffc", "load more result:" + response.getData().size());
                        for (question entry : response.getData()) {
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

    private void requestData(final int start, int num) {
        final String URI;
        // Without a logged-in user no request is made; onLoad only stops the spinners, leaving the
        // rows as they are.
        if (baseApplication.user != null ) {
            // The query passes the user's token, the row offset, the page size and having_reply=0.
            URI = "http://api.example:8080/OrderApi/feedback?token=" + baseApplication.user.getToken() + "&start=" + start +"&num="+num +"&having_reply=0";
        } else{
            //未登录用户.....无权查看
            onLoad();
            return;

        }
        Log.d("ffc", "req no reply start:" + start + ", num:" + num);

        GsonRequest<questionList> GsonReq = new GsonRequest<questionList>(Request.Method.GET, URI,
                new TypeToken<questionList>() {}, null,
                ReqSuccessListener(), errorListener);
        // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
        // multiplier; caching is off so every load reaches the server.
        GsonReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        GsonReq.setShouldCache(false);
        HttpManager.getInstance().addToRequestQueue(GsonReq);
    }

    /**
     * Records the error so autoDownRefresh won't fake another pull, and stops the spinners; no
     * dialog is shown here.
     */
    protected void showErrorDialog() {
        mInError = true;
        onLoad();
    }

    protected void resetIndex() {
        //重置当前列表栈数据
        mStartIndex = 1;
        mPageIndex = 1;
    }

    /**
     * Gson target for the response body; its data field receives the JSON array of questions
     * because Gson matches fields by name.
     */
    public class questionList {
        private List<question> data;

        public List<question> getData() {
            return data;
        }

        public void setData(List<question> data) {
            this.data = data;
        }
    }

    /**
     * One question row; the fields are named after the JSON keys so Gson can fill them, and all
     * are kept as strings, including create_time, which getView parses as seconds.
     */
    public class question {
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


    /**
     * Holds no list of its own: count, items and rows all come from the outer mOrderList, so
     * swapping adapters in onRefresh keeps the same data source.
     */
    public class questionAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public questionAdapter(Context context) {
            this.mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

            // A new row view and holder are created on every call; convertView is not reused.
            View v = mLayoutInflater.inflate(R.layout.question_not_reply_list_cell, null);
            DetailViewHolder ViewHolder = new DetailViewHolder(v);

            // The quoted dashes are literal and HH is the 24-hour hour.
            SimpleDateFormat sf= new SimpleDateFormat("yyyy'-'MM'-'dd HH:mm");

            ViewHolder.ActDetailContent.setText(mOrderList.get(position).getQuestion_content());
            // create_time is in seconds
            long mTime = Long.parseLong(mOrderList.get(position).getCreate_time());

            // Date takes milliseconds, so seconds are multiplied by 1000, e.g. 1500000000 becomes
            // 1500000000000; a non-numeric create_time makes parseLong throw
            // NumberFormatException.
            ViewHolder.ActDetailTime.setText("日期：" + sf.format(new Date(mTime*1000)));

            return v;
        }


        /**
         * Finds the time and content TextViews in one inflated row so getView can fill them.
         */
        protected class DetailViewHolder {
            TextView ActDetailTime ;
            TextView ActDetailContent ;

            public DetailViewHolder(View v) {
                ActDetailTime = (TextView) v.findViewById(R.id.questionTime);
                ActDetailContent = (TextView) v.findViewById(R.id.questiontextView);
            }
        }
    }


}
