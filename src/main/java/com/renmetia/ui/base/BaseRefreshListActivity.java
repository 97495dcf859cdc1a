/*
 * Runs a list screen whose XListView supports pull-down refresh and pull-up paging, with the rows
 * held in one shared list. onCreate builds the adapter over mEntries and registers this class as
 * the list's listener, then calls initParameters and initView. onResume starts a load-more while
 * nothing has loaded yet and no error has been flagged. Both gestures end in loadPage with an
 * ActionType, and getStartIndex turns that type into a page number. afterResponse (success) or
 * showErrorDialog (failure) then closes the list's loading state through onLoad; mPageIndex moves
 * forward once per successful response and returns to 1 on refresh.
 */
package com.renmetia.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.renmetia.R;
import com.renmetia.adapter.RefreshListAdapter;
import com.renmetia.bean.BaseEntry;
import com.renmetia.ui.ShoppingCartActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *
 * 带上下拉功能的列表Activity基类
 *
 *
 */
public class BaseRefreshListActivity extends BaseActivity implements
        View.OnTouchListener, XListView.IXListViewListener {
    protected XListView mLvInfo;
    private ArrayAdapter<BaseEntry> mAdapter;
    private Handler mHandler;

    /**
     * afterResponse sets mHasData and showErrorDialog sets mInError, and this class never clears
     * either one, so after the first response or failure, coming back to the screen starts no new
     * automatic load.
     */
    private boolean mHasData = false;
    private boolean mInError = false;
    /**
     * The adapter is built over this same list, so clearing or filling it and then calling
     * notifyDataSetChanged changes the rows shown.
     */
    private ArrayList<BaseEntry> mEntries = new ArrayList<BaseEntry>();

    /**
     * Holds the X position from ACTION_DOWN, and ACTION_UP sets it back to 0.
     */
    private float mDx = 0;

    // 默认初始加载页码
    private int mStartIndex = 1;
    // 当前页码
    private int mPageIndex = 1;

    private BitmapUtils bitmapUtils;

    public BitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }

    public void setBitmapUtils(BitmapUtils bitmapUtils) {
        this.bitmapUtils = bitmapUtils;
    }

    private Button titleLeftButton;

    private Button titleRightButton;

    private String paramter = "";
    private String paramterValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_result);

        mLvInfo = (XListView) findViewById(R.id.xlv_search_result);

        // Made here, once the base context is attached, so initAdapter has a BitmapUtils to pass
        // to the adapter.
        bitmapUtils = new BitmapUtils(this);
        mAdapter = initAdapter();
        mLvInfo.setAdapter(mAdapter);
        mLvInfo.setPullLoadEnable(true);
        mLvInfo.setPullRefreshEnable(true);
        mLvInfo.setXListViewListener(this);
        mLvInfo.setOnItemClickListener(createLvItemClickListener());
        mHandler = new Handler();

        // initParameters runs after the list is wired and before initView, and onResume comes
        // after onCreate, so values set here are in place before the first automatic load.
        initParameters();
        initView();
    }

    // 初始化初始参数
    protected void initParameters() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mHasData && !mInError) {
            mLvInfo.startLoadMore();
        }
    }

    // ////////////////////////////getter and setter/////////////////
    protected ArrayAdapter<BaseEntry> initAdapter() {
        return new RefreshListAdapter(this, 0, mEntries, bitmapUtils);
    }

    protected ArrayAdapter<BaseEntry> getAdapter() {
        return mAdapter;
    }

    protected ArrayList<BaseEntry> getEntries() {
        return mEntries;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP has no break and falls into ACTION_MOVE's break, so down, move and up return
        // true (consumed), while any other action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDx = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX();
                float deltax = dx - mDx;
                mDx = 0;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return false;
        }
        return true;
    }

    // 刷新
    protected void refresh() {

        // The list is emptied and paging goes back to 1 before the redraw, so the load-more
        // started next asks for page 1.
        mEntries.clear();
        resetIndex();
        mAdapter.notifyDataSetChanged();
        mLvInfo.startLoadMore();
    }

    // 下拉刷新相关
    protected void onLoad() {
        mLvInfo.stopRefresh();
        mLvInfo.stopLoadMore();
        // Puts the current time into the list's refresh label, and an empty result after loading
        // switches the list to its no-data state.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    hh:mm:ss");
        String date = sDateFormat.format(new Date());
        mLvInfo.setRefreshTime(date);
        if (getEntries().size() == 0) {
            mLvInfo.setNoDataState(true);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Waits 2000 ms and then runs on this handler, which onCreate created. The entries are
        // cleared first, so the refreshed page replaces the old rows instead of being added to
        // them.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEntries.clear();
                mAdapter.notifyDataSetChanged();
                loadPage(ActionType.REFRESH);
            }
        }, 2000);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // A zero delay still queues the load to run after the current list callback returns,
        // instead of running it inside that callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage(ActionType.LOADMORE);
            }
        }, 0);
    }

    /**
     * 请求到数据后
     */
    protected void afterResponse() {
        mHasData = true;
        // Moves paging forward only on success, so after page 1 is answered the next LOADMORE asks
        // for page 2, and a failed page is asked for again.
        mPageIndex++;
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    /**
     * REFRESH always restarts at page 1. LOADMORE requests mPageIndex, which is 1 before any
     * response. For example, after resetIndex and one response, the next page requested is 2.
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

    /**
     * The default listener ignores taps, and onCreate installs whatever listener this method
     * returns.
     */
    protected AdapterView.OnItemClickListener createLvItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        };
    }

    protected void loadPage(ActionType actionType) {
        //1、根据ActionType类型设置正确的页码
        //2、请求正确的页码加载数据
    }

    protected void showErrorDialog() {
        // Flagging the error keeps onResume from starting another automatic load, and onLoad still
        // stops both loading indicators.
        mInError = true;
        onLoad();
        Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
    }

    protected void resetIndex() {
        mStartIndex = 1;
        mPageIndex = 1;
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {
        // The right title button opens ShoppingCartActivity, and the left one closes this screen.
        titleRightButton = (Button) findViewById(R.id.title_right_btn);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseRefreshListActivity.this,ShoppingCartActivity.class);
                startActivity(intent);
            }
        });

        titleLeftButton = (Button) findViewById(R.id.title_left_btn);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseRefreshListActivity.this.finish();
            }
        });
    }

    /**
     * REFRESH restarts paging at page 1, and LOADMORE continues from mPageIndex (see
     * getStartIndex).
     */
    protected enum ActionType {
        REFRESH, LOADMORE
    }
}
