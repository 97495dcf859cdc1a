/*
 * Runs the home screen: a main content frame with a side panel of account entries that can be
 * dragged open over it, filled with ads, dish grids and category lists fetched over HTTP. onCreate
 * sets up an auto-advancing ad pager handler, queues five requests, binds views and wires
 * listeners. Each success listener appends parsed entries to a list field and then calls a
 * matching *AfterResponse or initViewPager method that builds an adapter over that same list. Both
 * frames are positioned only by their left margins: the panel's margin is always kept equal to the
 * main frame's margin minus MAX_WIDTH. Touches on either frame go through onTouch into a
 * GestureDetector, so dragging moves the margins via onScroll, and ACTION_UP either snaps the
 * panel or, for a plain tap, dispatches on the last touched view.
 */
package com.renmetia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.adapter.IndexGalleryAdapter;
import com.renmetia.bean.CategoryEntry;
import com.renmetia.bean.Data4DishesList;
import com.renmetia.bean.DishEntry;
import com.renmetia.bean.HotFood;
import com.renmetia.config.ConstantValues;
import com.renmetia.entity.IndexGalleryItemData;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.CommonTools;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.version.DownloadManager;
import com.renmetia.views.HorizontialListView;
import com.renmetia.views.ShieledRelativeLayout;
import com.renmetia.widgets.HomeSearchBarPopupWindow;
import com.renmetia.widgets.HomeSearchBarPopupWindow.onSearchBarItemClickListener;
import com.renmetia.widgets.jazzviewpager.JazzyViewPager;
import com.renmetia.widgets.jazzviewpager.OutlineContainer;
import com.renmetia.zxing.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for search clicks, the search popup, gestures and frame
 * touches. onTouch and the GestureDetector callbacks share the fields view, isScrolling and
 * mScrollX, so they must be read as one flow.
 */
public class IndexActivity extends BaseActivity implements OnClickListener,
		onSearchBarItemClickListener, OnGestureListener, OnTouchListener {
	/**
	 * Message code the handler reacts to; it re-posts itself, so one message keeps the slideshow
	 * running.
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	/**
	 * Delay in milliseconds between automatic ad page changes.
	 */
	private static final int PHOTO_CHANGE_TIME = 3000;
	public static final String TAG = IndexActivity.class.getSimpleName();
	private Intent mIntent;
	private Context mContext;
	private ImageView mMiaoShaImage = null;
	private TextView mIndexHour = null;
	private TextView mIndexMin = null;
	private TextView mIndexSeconds = null;
	private TextView mIndexPrice = null;
	private TextView mIndexRawPrice = null;
	private ImageButton imageBtnTodayPromotion = null;
	private ImageButton imageBtnSmartSelect = null;
	private ImageButton imageBtnSpiceFood;
	private ImageButton imageBtnDishCategory;
	private JazzyViewPager mViewPager = null;
	/**
	 * Ad image URLs from the ad response. If the response holds none, initViewPager adds one local
	 * drawable URL. The size sets the page count, the indicator count and the wrap point of the
	 * auto-advance.
	 */
	private List<String> mImageUrls = new ArrayList<String>();
	private LinearLayout mIndicator = null;
	private String mImageUrl = null;
	private GridView mFreshGridView = null;
	private GridView mHotSaleGridView = null;
	private GridView mHotGridView = null;
	/**
	 * Side panel placed left of the main frame; its left margin runs from -MAX_WIDTH (hidden) to 0
	 * (fully shown).
	 */
	private RelativeLayout personal_frame;
	/**
	 * Main content frame; its left margin from 0 to MAX_WIDTH is the single value that says how
	 * far the panel is open.
	 */
	private ShieledRelativeLayout mid_freame;

	/**
	 * Display width in pixels, set once in the pre-draw listener. It is used as the main frame
	 * width and, halved, as the snap threshold in onTouch.
	 */
	private int windowWidth;
	private IndexGalleryAdapter mPromotionAdapter = null;
	private List<IndexGalleryItemData> mPromotionListData = new ArrayList<IndexGalleryItemData>();
	private IndexGalleryItemData mItemData = null;
	private HomeSearchBarPopupWindow mBarPopupWindow = null;
	private EditText mSearchBox = null;
	private RelativeLayout mTopLayout = null;
	/**
	 * Every dish from the hot response. HotAfterResponse splits it into hotDataList (the first
	 * four) and hotDataList2 (the rest).
	 */
	private List<DishEntry> hotParseList = new ArrayList<DishEntry>();
	private List<DishEntry> hotDataList = new ArrayList<DishEntry>();
	private List<DishEntry> hotDataList2 = new ArrayList<DishEntry>();
	private List<DishEntry> freshParseList = new ArrayList<DishEntry>();
	/**
	 * Second-level categories flattened from the category responses; FreshListAdapter adds one
	 * extra "more" cell after them.
	 */
	private List<CategoryEntry> FreshListData = new ArrayList<CategoryEntry>();
	private List<CategoryEntry> HotListData = new ArrayList<CategoryEntry>();
	private LayoutInflater inflater;
	private HorizontialListView freshListView;
	private HorizontialListView HotListView;
	/**
	 * Parallel arrays sized to mImageUrls: one page indicator and one page ImageView per ad URL.
	 */
	private ImageView[] mIndicators;
	private ImageView[] mImageViews;
	private GestureDetector mGestureDetector;
	private static final int SPEED = 50; // 菜单每次移动的距离
	/**
	 * Sum of distanceX since the last onDown, where it is reset to 0.
	 */
	private float mScrollX;
	/**
	 * A fling counts only when the finger moves more than 100 px sideways at more than 50 px/s.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 50;
	/**
	 * Set by doScrolling and cleared in onDown. On ACTION_UP it tells a drag, which snaps the
	 * panel, from a tap, which dispatches by view id.
	 */
	private boolean isScrolling = false;
	/**
	 * Guards the pre-draw listener so the frame sizes and margins are set only on the first draw
	 * after measurement.
	 */
	private boolean hasMeasured = false;
	private boolean singleAnswer = true;

	private TextView set_user_name;
	private TextView set_view_remain;
	private RelativeLayout set_frame_version;
	private RelativeLayout set_frame_order;
	private RelativeLayout set_frame_coupon;
	private ImageView set_view_coupon;
	private ImageView set_view_recharge;
	private ImageView set_my_remain_img;
	private ImageButton set_exit_btn;
	private RelativeLayout set_frame_credit;
	private RelativeLayout set_frame_account;
	private RelativeLayout set_frame_account_datail;
	private RelativeLayout set_frame_service;
	private RelativeLayout set_frame_about_us;

	/**
	 * Measured width of personal_frame. It stays 0 until the first pre-draw pass, so panel moves
	 * before then do nothing useful.
	 */
	private int MAX_WIDTH = 0;
	/**
	 * Last view passed to onTouch. onSingleTapUp and onViewItemTouchUp read it to decide what was
	 * touched.
	 */
	private View view = null;
	private RelativeLayout title_frame;
	private NetworkImageView mFreshFirstImg;
	private NetworkImageView mHotFirstImg;
	private FrameLayout custom_call_fram;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pager adapter is created here with its backing list, and the handler is created
		// before the requests start, so initViewPager can post to it whenever the ad response
		// arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		mContext = this;
		mPromotionAdapter = new IndexGalleryAdapter(this,
				R.layout.activity_index_gallery_item, mPromotionListData,
				new int[] { R.id.index_gallery_item_image,
						R.id.index_gallery_item_text });

		/*
		 * 添加图片轮播控制：自动切换图片以及手动滑动接口
		 */
		mHandler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Wrap-around: with 3 URLs and page 2 showing, currentItem becomes -1 and the next
				// page is 0. Otherwise the pager advances by one.
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					int currentItem = mViewPager.getCurrentItem();
					if (currentItem == mImageUrls.size() - 1) {
						currentItem = -1;
					}
					mViewPager.setCurrentItem(currentItem + 1);
					// Re-posting keeps one self-renewing 3000 ms cycle; a second
					// sendEmptyMessageDelayed anywhere would start a parallel cycle.
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;
				}
			}
		};

		// Window size goes into static ConstantValues fields. The grid and image width formulas in
		// the response handlers read them, so this must run before any response is handled.
		Display display = getWindowManager().getDefaultDisplay();
		ConstantValues.winHeight = display.getHeight();
		ConstantValues.winWidth = display.getWidth();
		Log.d(TAG, "winHeight=" + ConstantValues.winHeight + "winWidth="
				+ ConstantValues.winWidth);

		// The thread only builds and queues the five requests on HttpManager's queue. The views
		// are filled later, in the response listeners.
		new Thread(new Runnable() {
			public void run() {
				requestAD();
				requestFresh();
				requestHot();
				requestFreshList();
				requestHotList();
			}
		}).start();

		// Binds every field that initView and the listeners use, so it has to run before initView.
		findViewById();
		initView();
		// Startup update check. updateVersion runs the same check with the first flag set to true.
		DownloadManager downloadMger = new DownloadManager(this, false, true);
		downloadMger.checkDownload();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers a pre-draw listener on each resume. hasMeasured makes only the first one
		// change any layout.
		getMAX_WIDTH();

		// Refreshes the shown user name, for example after returning from the login screen.
		setUserName();

	}

	@Override
	protected void findViewById() {
		personal_frame = (RelativeLayout) this
				.findViewById(R.id.activity_index_left);
		// Both frames send touches to this activity's onTouch, which feeds the GestureDetector
		// that drives dragging.
		personal_frame.setOnTouchListener(this);

		mid_freame = (ShieledRelativeLayout) this
				.findViewById(R.id.activity_index_mid);
		mid_freame.setOnTouchListener(this);

		// 秒杀时间
		mIndexHour = (TextView) this.findViewById(R.id.index_miaosha_hour);
		mIndexMin = (TextView) this.findViewById(R.id.index_miaosha_min);
		mIndexSeconds = (TextView) this
				.findViewById(R.id.index_miaosha_seconds);
		mIndexPrice = (TextView) this.findViewById(R.id.index_miaosha_price);
		mIndexRawPrice = (TextView) this
				.findViewById(R.id.index_miaosha_raw_price);
		mMiaoShaImage = (ImageView) this.findViewById(R.id.index_miaosha_image);

		// 主页广告内容
		mViewPager = (JazzyViewPager) this
				.findViewById(R.id.index_product_images_container);
		mIndicator = (LinearLayout) this
				.findViewById(R.id.index_product_images_indicator);

		mFreshGridView = (GridView) findViewById(R.id.freshGridView);
		mHotSaleGridView = (GridView) findViewById(R.id.hotSaleGridview);
		mHotGridView = (GridView) findViewById(R.id.HotFoodGridview);
		mFreshFirstImg = (NetworkImageView) findViewById(R.id.FreshIngredients);
		mHotFirstImg = (NetworkImageView) findViewById(R.id.HotSale);

		mSearchBox = (EditText) this.findViewById(R.id.index_search_edit);

		imageBtnTodayPromotion = (ImageButton) this
				.findViewById(R.id.index_today_promotion_btn);
		imageBtnSmartSelect = (ImageButton) this
				.findViewById(R.id.index_smart_select_btn);
		imageBtnSpiceFood = (ImageButton) this
				.findViewById(R.id.index_order_btn);
		imageBtnDishCategory = (ImageButton) this
				.findViewById(R.id.index_collect_btn);
		freshListView = (HorizontialListView) findViewById(R.id.Fresh_list_id);
		HotListView = (HorizontialListView) findViewById(R.id.hot_list_id);

		set_user_name = (TextView) this.findViewById(R.id.set_customer_num);
		set_view_remain = (TextView) this
				.findViewById(R.id.set_remain_btn_text);
		set_frame_version = (RelativeLayout) this
				.findViewById(R.id.set_new_version_frame);
		// Panel entries also use onTouch: a release without dragging reaches onViewItemTouchUp,
		// which switches on the view id.
		set_frame_version.setOnTouchListener(this);
		set_frame_order = (RelativeLayout) this
				.findViewById(R.id.set_my_order_frame);
		set_frame_order.setOnTouchListener(this);
		set_view_coupon = (ImageView) this.findViewById(R.id.set_my_coupon_img);
		set_view_coupon.setOnTouchListener(this);
		set_view_recharge = (ImageView) this
				.findViewById(R.id.set_recharge_btn_img);
		set_view_recharge.setOnTouchListener(this);
		set_my_remain_img = (ImageView) this
				.findViewById(R.id.set_my_remain_img);
		set_my_remain_img.setOnTouchListener(this);
		set_exit_btn = (ImageButton) this.findViewById(R.id.set_exit_btn);
		set_exit_btn.setOnTouchListener(this);
		set_frame_credit = (RelativeLayout) this
				.findViewById(R.id.set_my_credit_frame);
		set_frame_credit.setOnTouchListener(this);
		set_frame_account = (RelativeLayout) this
				.findViewById(R.id.set_my_account_frame);
		set_frame_account.setOnTouchListener(this);
		set_frame_account_datail = (RelativeLayout) this
				.findViewById(R.id.set_account_detail_frame);
		set_frame_account_datail.setOnTouchListener(this);
		set_frame_service = (RelativeLayout) this
				.findViewById(R.id.set_my_service_frame);
		set_frame_service.setOnTouchListener(this);
		set_frame_about_us = (RelativeLayout) this
				.findViewById(R.id.set_about_us_frame);
		set_frame_about_us.setOnTouchListener(this);

		title_frame = (RelativeLayout) this.findViewById(R.id.main_titlebar);
		// Returning true consumes every title bar touch here, so it does not reach the frame touch
		// handling behind it.
		title_frame.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mTopLayout = (RelativeLayout) this.findViewById(R.id.index_top_layout);
		// Consumes and logs all touches on the top bar, for the same reason as the title bar.
		mTopLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "top ontouch " + event);
				return true;
			}
		});
		
		custom_call_fram = (FrameLayout) this
				.findViewById(R.id.index_call_fram);
		// Acts on whatever event reaches it, normally ACTION_DOWN. Logged-out users go to login
		// with an extra, and others go straight to the service screen. Returning false leaves the
		// event unconsumed.
		custom_call_fram.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				BaseApplication baseApplication = (BaseApplication) getApplication();
				if (baseApplication.user == null) {
					Bundle extras = new Bundle();
					extras.putInt("to_which_activity", 11009);
					openActivity(LoginActivity.class, extras);
				} else {
					openActivity(CustomServiceActivity.class);
				}
				return false;
			}
		});
	}

	@Override
	public void goPersonal(View v) {
		BaseApplication baseApplication = ((BaseApplication) getApplication());
		if (baseApplication.user == null) {
			Bundle extras = new Bundle();
			extras.putInt("to_which_activity", 11008);
			openActivity(LoginActivity.class, extras);
		} else {

			RelativeLayout.LayoutParams mlayoutParams = (RelativeLayout.LayoutParams) mid_freame
					.getLayoutParams();
			RelativeLayout.LayoutParams pLayoutParams = (RelativeLayout.LayoutParams) personal_frame
					.getLayoutParams();
			mlayoutParams.leftMargin = MAX_WIDTH;
			mid_freame.setLayoutParams(mlayoutParams);
			mid_freame.setIntercept(true);

			pLayoutParams.leftMargin = 0; // margin从-MAX_WIDTH增到0
			personal_frame.setLayoutParams(pLayoutParams);
		}

	}

	/**
	 * Lays out the fresh dish grid. Example at winWidth 720: itemWidth = 690*4/7 = 394, and the
	 * grid width is 394*2+15 = 803. The column count is the integer half of the list size, so the
	 * four requested dishes give 2 columns.
	 */
	protected void FreshAfterResponse() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int itemWidth = (ConstantValues.winWidth - 30) * 4 / 7;
		int allWidth = itemWidth * 2 + 15;
		GridViewAdapter adapter = new GridViewAdapter(mContext, itemWidth,
				freshParseList);
		mFreshGridView.setAdapter(adapter);
		int size = freshParseList.size() / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		mFreshGridView.setLayoutParams(params);
		mFreshGridView.setColumnWidth(itemWidth);
		mFreshGridView.setHorizontalSpacing(5);
		mFreshGridView.setVerticalSpacing(5);
		mFreshGridView.setStretchMode(GridView.NO_STRETCH);
		mFreshGridView.setNumColumns(size);
	}

	/**
	 * The first category image is a square of side (winWidth-30)*3/7, 295 px at width 720; next to
	 * the 4/7 share used by the grids, it splits the same 690 px. Tapping it opens the fresh
	 * category tab.
	 */
	protected void FreshListAfterResponse(String FirstImageUrl) {

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				(ConstantValues.winWidth - 30) * 3 / 7,
				(ConstantValues.winWidth - 30) * 3 / 7);
		mFreshFirstImg.setLayoutParams(param);
		mFreshFirstImg.setImageUrl(FirstImageUrl, HttpManager.getInstance()
				.getImageLoader());
		mFreshFirstImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle extras = new Bundle();
				extras.putString("HOME_TAB_TAG",
						"SPICE_FOOD_CATEGORY_ACTIVITY");
				openActivity(NewHomeActivity.class, extras);
			}
		});
		FreshListAdapter adapter = new FreshListAdapter(mContext, FreshListData);
		freshListView.setAdapter(adapter);

		freshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View item,
					int position, long id) {
				FreshListAdapter adapter = (FreshListAdapter) adapterView
						.getAdapter();

				// The last position is the adapter's extra "more" cell, which has no
				// CategoryEntry, so it is checked before getItem is called.
				if (position == adapter.getCount() - 1) {
					// click more btn
					Bundle extras = new Bundle();
					extras.putString("HOME_TAB_TAG",
							"SPICE_FOOD_CATEGORY_ACTIVITY");
					openActivity(NewHomeActivity.class, extras);
				} else {
					// click category btn
					Bundle extras = new Bundle();
					// The category id is passed under the search keyword key, together with a
					// result-mode number, to the dish list screen.
					extras.putString("search_result_key_word",
							((CategoryEntry) adapter.getItem(position))
									.getCategoryid());
					extras.putInt("show_which_result", 10002);
					openActivity(SpiceFoodListActivity.class, extras);
				}

			}

		});

	}

	@SuppressWarnings("deprecation")
	protected void HotAfterResponse() {
		Log.d(TAG, "hot size:" + hotParseList.size());
		// Example with 8 dishes: indices 0 to 3 go to hotDataList and 4 to 7 to hotDataList2. With
		// 4 or fewer dishes everything goes to hotDataList and hotDataList2 stays empty.
		if (hotParseList.size() > 4) {
			int i;
			for (i = 0; i <= 3; i++) {
				hotDataList.add(hotParseList.get(i));
			}
			for (; i < hotParseList.size(); i++) {
				hotDataList2.add(hotParseList.get(i));
			}
		} else {
			for (int i = 0; i < hotParseList.size(); i++) {
				hotDataList.add(hotParseList.get(i));
			}
		}

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// At winWidth 720: itemWidth = 394, allWidth = 808 and itemWidth2 = 690/2 = 345.
		final int itemWidth = (ConstantValues.winWidth - 30) * 4 / 7;
		int allWidth = itemWidth * 2 + 20;
		final int itemWidth2 = (ConstantValues.winWidth - 30) / 2;

		// The second hot grid and its frame are set up only when there are more than four dishes.
		// The frame is a square of 345*2+20 = 710 px at width 720.
		if (hotDataList2.size() > 0) {
			GridHotAdapter adapter2 = new GridHotAdapter(mContext, itemWidth2,
					hotDataList2);
			mHotGridView.setAdapter(adapter2);
			mHotGridView.setHorizontalSpacing(5);
			mHotGridView.setVerticalSpacing(5);
			LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(
					itemWidth2 * 2 + 20, itemWidth2 * 2 + 20);
			LinearLayout frame = (LinearLayout) findViewById(R.id.HotFoodFrame);
			frame.setLayoutParams(frameParam);
		}

		HotGridViewAdapter adapter = new HotGridViewAdapter(mContext,
				itemWidth, hotDataList);
		mHotSaleGridView.setAdapter(adapter);
		// The first hot grid always uses two fixed-width columns.
		int size = 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		mHotSaleGridView.setLayoutParams(params);
		mHotSaleGridView.setColumnWidth(itemWidth);
		mHotSaleGridView.setHorizontalSpacing(5);
		mHotSaleGridView.setVerticalSpacing(5);
		mHotSaleGridView.setStretchMode(GridView.NO_STRETCH);
		mHotSaleGridView.setNumColumns(size);
	}

	@SuppressLint("NewApi")
	private void getMAX_WIDTH() {
		ViewTreeObserver viewTreeObserver = mid_freame.getViewTreeObserver();
		viewTreeObserver
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (!hasMeasured) {
							Point size = new Point();
							getWindowManager().getDefaultDisplay().getSize(
									size);
							windowWidth = size.x;
							MAX_WIDTH= personal_frame.getWidth();
							Log.d(TAG, "size.x:" + windowWidth + "MAX_WIDTH:"
									+ MAX_WIDTH);

							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mid_freame
									.getLayoutParams();
							RelativeLayout.LayoutParams pLayoutParams = (RelativeLayout.LayoutParams) personal_frame
									.getLayoutParams();
							layoutParams.width = windowWidth;
							layoutParams.leftMargin = 0;
							layoutParams.rightMargin = -MAX_WIDTH;
							mid_freame.setLayoutParams(layoutParams);

							pLayoutParams.width = MAX_WIDTH;
							pLayoutParams.leftMargin = -MAX_WIDTH;

							personal_frame.setLayoutParams(pLayoutParams);

							hasMeasured = true;
						}
						return true;
					}
				});
	}

	@Override
	protected void initView() {
		setUserName();
		mGestureDetector = new GestureDetector(this, this);
		mGestureDetector.setIsLongpressEnabled(false);
		mBarPopupWindow = new HomeSearchBarPopupWindow(this,
				android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		mBarPopupWindow.setOnSearchBarItemClickListener(this);

		mSearchBox.setOnClickListener(this);
		findViewById(R.id.index_search_image).setOnClickListener(this);

		mSearchBox.setInputType(InputType.TYPE_NULL);
		imageBtnTodayPromotion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString("HOME_TAB_TAG", "TODAY_PROMOTION_ACTIVITY");
				openActivity(NewHomeActivity.class, extras);
			}
		});

		imageBtnSmartSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displayToast("敬请期待");
			}
		});

		imageBtnSpiceFood.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString("HOME_TAB_TAG",
						"SPICE_FOOD_CATEGORY_ACTIVITY");
				openActivity(NewHomeActivity.class, extras);
			}
		});

		imageBtnDishCategory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putString("HOME_TAB_TAG", "DISH_CATEGORY_ACTIVITY");
				openActivity(NewHomeActivity.class, extras);
			}
		});

	}

	// 显示昵称
	private void setUserName() {
		BaseApplication baseApplication = ((BaseApplication) getApplication());
		if (baseApplication.user != null) {
			set_user_name.setText(baseApplication.user.getUsername());
		}
	}

	/**
	 * Builds the slideshow from mImageUrls, substituting one local drawable when the list is
	 * empty. With one image the indicator row is hidden. Indicators share the row through equal
	 * weights, with a 5 px gap before each one except the first, and indicator 0 starts as the
	 * current one.
	 */
	private void initViewPager() {
		if (mImageUrls.size() == 0) {
			mImageUrl = "drawable://" + R.drawable.huadong_image02;
			mImageUrls.add(mImageUrl);
		}
		mIndicators = new ImageView[mImageUrls.size()];
		if (mImageUrls.size() <= 1) {
			mIndicator.setVisibility(View.GONE);
		}
		for (int i = 0; i < mIndicators.length; i++) {
			ImageView imageView = new ImageView(this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			if (i != 0)
				params.leftMargin = 5;

			imageView.setLayoutParams(params);
			mIndicators[i] = imageView;
			if (i == 0) {
				mIndicators[i].setBackgroundResource(R.drawable.android_activities_cur); // 默认选中第0个。
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.android_activities_bg);
			}
			mIndicator.addView(imageView);

		}

		mImageViews = new ImageView[mImageUrls.size()];

		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageViews[i] = imageView;
		}

		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut); // 图片变换形变效果
		mViewPager.setCurrentItem(0);
		// Starts the self-renewing auto-advance cycle handled in onCreate.
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		mViewPager.setAdapter(new MyAdapter());
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

		// 如果只有一张图片则让触屏事件返回true,不接受触屏事件。
		mViewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mImageUrls.size() == 0 || mImageUrls.size() == 1) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Ad request with a 30 s timeout, Volley's default retry count and backoff, and no response
	 * caching.
	 */
	private void requestAD() {
		String requestUrl = "http://app.shop.example:8080/OrderApi/homepage/ad";
		Log.d(TAG, "request ad url:" + requestUrl);
		JsonObjectRequest adRequest = new JsonObjectRequest(Request.Method.GET,
				requestUrl, null, ADReqSuccessListener(), errorListener);
		adRequest
				.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		adRequest.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(adRequest);
	}

	/**
	 * Reads data.ads[i].adurl for each ad, appends it to mImageUrls, then builds the pager. Any
	 * exception is swallowed, and then initViewPager is not called at all.
	 */
	private Response.Listener<JSONObject> ADReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {

				Log.d(TAG, "request ad success:" + response);
				JSONArray arrayTypes;
				try {
					arrayTypes = response.getJSONObject("data").getJSONArray(
							"ads");
					for (int i = 0; i < arrayTypes.length(); i++) {
						mImageUrl = arrayTypes.getJSONObject(i).getString(
								"adurl");
						mImageUrls.add(mImageUrl);
					}
					initViewPager();
				} catch (Exception e) {
					return;
				}

			}
		};
	}

	/**
	 * Asks for up to four dishes (start=0, num=4) of the fresh category. The category name is
	 * URL-encoded as UTF-8 for the query string.
	 */
	private void requestFresh() {
		String strFresh = "";
		try {
			strFresh = URLEncoder.encode("新鲜食材", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String requestUrl = "http://app.shop.example:8080/OrderApi/category/homepage/dishes?categoryname="
				+ strFresh + "&type=2&start=0&num=4";
		Log.d(TAG, "request fresh url:" + requestUrl);
		JsonObjectRequest freshRequest = new JsonObjectRequest(
				Request.Method.GET, requestUrl, null,
				FreshReqSuccessListener(), errorListener);
		freshRequest.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(freshRequest);
	}

	/**
	 * The response text passes through CommonTools.getValidJSONString before Gson maps it onto
	 * Data4DishesList. On any exception the grid is not built.
	 */
	private Response.Listener<JSONObject> FreshReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				Log.d(TAG, "request fresh success:" + response.toString());
				try {
					Data4DishesList dishes = new Gson().fromJson(
							CommonTools
									.getValidJSONString(response.toString()),
							Data4DishesList.class);
					for (DishEntry entry : dishes.getDishEntryList()) {
						freshParseList.add(entry);
					}
					FreshAfterResponse();
				} catch (Exception e) {
					return;
				}
			}
		};
	}

	/**
	 * Asks for the fresh category tree with level=2; the listener flattens it into FreshListData.
	 */
	private void requestFreshList() {
		String strFresh = "";
		try {
			strFresh = URLEncoder.encode("新鲜食材", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String requestUrl = "http://app.shop.example:8080/OrderApi/category?type=2&categoryname="
				+ strFresh + "&level=2";
		Log.d(TAG, "request fresh list url:" + requestUrl);
		JsonObjectRequest fresh1Request = new JsonObjectRequest(
				Request.Method.GET, requestUrl, null,
				FreshListReqSuccessListener(), errorListener);
		fresh1Request.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(fresh1Request);
	}

	private Response.Listener<JSONObject> FreshListReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				Log.e("ffc", "request fresh list success:" + response.toString());

				List<CategoryEntry> lsEntry;
				// The greedy group 2 captures everything between the opening data/categorys prefix
				// and the last "}}". For {"data":{"categorys":[...]}} it yields [...].
				Pattern pattern = Pattern
						.compile("(\\{\"data\":\\{\"categorys\":)(.*)(\\}\\})");
				Matcher matcher = pattern.matcher(response.toString());
				String jsonStr = "";
				while (matcher.find()) {
					jsonStr = matcher.group(2);
				}
				Log.e("ffc", "request fresh list  == " + jsonStr);
				// This listener has no try/catch, so a response that does not parse throws out of
				// onResponse. No categories, or no match, leave only the "more" cell.
				lsEntry = new Gson().fromJson(jsonStr,
						new TypeToken<List<CategoryEntry>>() {
						}.getType());
				// Gson returns null for the empty string jsonStr keeps when the pattern does not
				// match.
				if (lsEntry == null) lsEntry = new ArrayList<CategoryEntry>();
				// Only the subcategories of each top-level entry are listed. The first top-level
				// entry's caturl becomes the leading image, or null when there are no entries.
				for (CategoryEntry entryL1 : lsEntry) {
					for (CategoryEntry entryL2 : entryL1.getSubcategorys()) {
						FreshListData.add(entryL2);
					}
				}
				FreshListAfterResponse(lsEntry.isEmpty() ? null : lsEntry.get(0).getCaturl());
			}

		};
	}

	/**
	 * Same request as requestFreshList, but for the hot category name with type=1.
	 */
	private void requestHotList() {
		String strHot = "";
		try {
			strHot = URLEncoder.encode("热门菜品", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String requestUrl = "http://app.shop.example:8080/OrderApi/category?type=1&categoryname="
				+ strHot + "&level=2";
		Log.d(TAG, "request hot list url:" + requestUrl);
		JsonObjectRequest hotRequest = new JsonObjectRequest(
				Request.Method.GET, requestUrl, null,
				HotListReqSuccessListener(), errorListener);
		hotRequest.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(hotRequest);
	}

	/**
	 * Mirrors FreshListReqSuccessListener, filling HotListData and calling HotListAfterResponse,
	 * also without a try/catch.
	 */
	private Response.Listener<JSONObject> HotListReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				Log.d(TAG, "request hot list success:" + response.toString());
				List<CategoryEntry> lsEntry;
				Pattern pattern = Pattern
						.compile("(\\{\"data\":\\{\"categorys\":)(.*)(\\}\\})");
				Matcher matcher = pattern.matcher(response.toString());
				String jsonStr = "";
				while (matcher.find()) {
					jsonStr = matcher.group(2);
				}
				lsEntry = new Gson().fromJson(jsonStr,
						new TypeToken<List<CategoryEntry>>() {
						}.getType());
				if (lsEntry == null) lsEntry = new ArrayList<CategoryEntry>();
				for (CategoryEntry entryL1 : lsEntry) {
					for (CategoryEntry entryL2 : entryL1.getSubcategorys()) {
						HotListData.add(entryL2);
					}
				}
				HotListAfterResponse(lsEntry.isEmpty() ? null : lsEntry.get(0).getCaturl());
			}

		};
	}

	/**
	 * Same layout as FreshListAfterResponse: a 3/7-width square image and a FreshListAdapter over
	 * HotListData. Taps lead to the dish category tab, and item taps pass a different result-mode
	 * number.
	 */
	protected void HotListAfterResponse(String ImageUrl) {

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				(ConstantValues.winWidth - 30) * 3 / 7,
				(ConstantValues.winWidth - 30) * 3 / 7);
		mHotFirstImg.setLayoutParams(param);
		mHotFirstImg.setImageUrl(ImageUrl, HttpManager.getInstance()
				.getImageLoader());
		mHotFirstImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle extras = new Bundle();
				extras.putString("HOME_TAB_TAG", "DISH_CATEGORY_ACTIVITY");
				openActivity(NewHomeActivity.class, extras);
			}
		});
		FreshListAdapter adapter = new FreshListAdapter(mContext, HotListData);
		HotListView.setAdapter(adapter);

		HotListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View item,
					int position, long id) {
				FreshListAdapter adapter = (FreshListAdapter) adapterView
						.getAdapter();
				if (position == adapter.getCount() - 1) {
					// click more btn
					Bundle extras = new Bundle();
					extras.putString("HOME_TAB_TAG", "DISH_CATEGORY_ACTIVITY");
					openActivity(NewHomeActivity.class, extras);
				} else {
					// click category btn
					Bundle extras = new Bundle();
					extras.putString("search_result_key_word",
							((CategoryEntry) adapter.getItem(position))
									.getCategoryid());
					extras.putInt("show_which_result", 100001);
					openActivity(SpiceFoodListActivity.class, extras);
				}

			}

		});
	}

	/**
	 * Asks for up to eight hot dishes. HotAfterResponse shows four in the first grid and the rest
	 * in the second.
	 */
	private void requestHot() {
		String strHot = "";
		try {
			strHot = URLEncoder.encode("热门菜品", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String requestUrl = "http://app.shop.example:8080/OrderApi/category/homepage/dishes?categoryname="
				+ strHot + "&type=1&start=0&num=8";
		Log.d(TAG, "request hot url:" + requestUrl);
		JsonObjectRequest hot2Request = new JsonObjectRequest(
				Request.Method.GET, requestUrl, null,
				HotReqSuccessListener(), errorListener);
		hot2Request.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(hot2Request);
	}

	/**
	 * Fills hotParseList and triggers the split and layout; failures are swallowed, as in the
	 * fresh listener.
	 */
	private Response.Listener<JSONObject> HotReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				Log.d(TAG, "request hot success:" + response.toString());
				try {
					Data4DishesList dishes = new Gson().fromJson(CommonTools
							.getValidJSONString(response.toString()),
							Data4DishesList.class);
					for (DishEntry entry : dishes.getDishEntryList()) {
						hotParseList.add(entry);
					}
					HotAfterResponse();

				} catch (Exception e) {
					return;
				}
			}
		};
	}

	private void requestHotData() {
		String requestUrl = "http://app.shop.example:8080/OrderApi/category/dishes?categoryid=13&start=0&num=8";
		HttpUtils http = new HttpUtils();
		Log.d(TAG, "hot dishes requestUrl:" + requestUrl);
		http.send(HttpRequest.HttpMethod.GET, requestUrl, null,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						HotFood dishes = new Gson().fromJson(
								CommonTools
										.getValidJSONString(responseInfo.result),
								HotFood.class);
						Log.i("onSuccess", "parse OK:" + responseInfo.result);
						for (DishEntry entry : dishes.getDishEntryList()) {
							Log.d("onSuccess", "parse OK" + entry.getThumb()
									+ "id:" + entry.getId());
							mItemData = new IndexGalleryItemData();
							mItemData.setId(entry.getId());
							mItemData.setImageUrl(entry.getThumb());
							mItemData.setPrice(entry.getPrice());
							mItemData.setmEntry(entry);
							mPromotionListData.add(mItemData);
						}
						mPromotionAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						displayToast("网络加载失败，请检查网络");
					}
				});
	}

	private void initData() {
		mItemData.setImageUrl("drawable://" + R.drawable.catergory_meat);
	}

	/**
	 * Marks exactly the indicator at selectItemsIndex as current and all others as background. An
	 * index beyond the array marks none.
	 */
	private void setImageBackground(int selectItemsIndex) {
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItemsIndex) {
				mIndicators[i]
						.setBackgroundResource(R.drawable.android_activities_cur);
			} else {
				mIndicators[i]
						.setBackgroundResource(R.drawable.android_activities_bg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_search_edit:
			openActivity(SearchActivity.class);
			break;
		case R.id.index_search_image:
			mBarPopupWindow.showAsDropDown(mTopLayout);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBarCodeButtonClick() {
		mIntent = new Intent(this, CaptureActivity.class);
		startActivity(mIntent);
	}

	@Override
	public void onCameraButtonClick() {
		CommonTools.showShortToast(this, "拍照购");
	}

	@Override
	public void onColorButtonClick() {
		CommonTools.showShortToast(this, "颜色购");
	}

	/**
	 * Keeps the indicators in step with the pager. Auto-advance also passes through
	 * onPageSelected, because it changes pages with setCurrentItem.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pageNum) {
			setImageBackground(pageNum);
		}
	}

	private void alignGalleryToLeft(Gallery gallery) {
		int galleryWidth = ConstantValues.winWidth;
		int itemWidth = (ConstantValues.winWidth - 30) / 2;
		int offset = 0;
		int spacing = 10;

		if (galleryWidth <= itemWidth) {
			offset = galleryWidth / 2 - itemWidth / 2 - spacing;
		} else {
			offset = galleryWidth - itemWidth - spacing * 2;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		mScrollX = 0;
		isScrolling = false;
		Log.d(TAG, "onDown:" + e);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		/**
		 * e1：第1个ACTION_DOWN MotionEvent e2：最后一个ACTION_MOVE MotionEvent velocityX：X轴上的移动速度，像素/秒
		 * velocityY：Y轴上的移动速度，像素/秒
		 */
		Log.d(TAG, "onFling:" + velocityX);
		// Example: a start x of 400, an end x of 250 and velocityX -800 give a 150 px move at 800
		// px/s, so this returns true. Either direction counts. No panel movement happens here; the
		// result is only returned through onTouch.
		if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
				|| (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math
						.abs(velocityX) > FLING_MIN_VELOCITY)) {
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Moves both frames by one scroll step and clamps them. Example with MAX_WIDTH 500: margin 300
	 * and distanceX 20 give a main margin of 280 and a panel margin of -220.
	 */
	private void doScrolling(float distanceX) {

		isScrolling = true;
		mScrollX += distanceX;

		RelativeLayout.LayoutParams mlayoutParams = (RelativeLayout.LayoutParams) mid_freame
				.getLayoutParams();
		RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) personal_frame
				.getLayoutParams();

		// Each step moves the margin by this step's distanceX only. A positive distanceX (finger
		// moving left) shrinks the margin and closes the panel.
		mlayoutParams.leftMargin = (int) (mlayoutParams.leftMargin - distanceX);
		lLayoutParams.leftMargin = mlayoutParams.leftMargin - MAX_WIDTH;

		// Clamp: at MAX_WIDTH the panel margin becomes 0 (fully shown); at 0 or below it becomes
		// -MAX_WIDTH (hidden).
		if (mlayoutParams.leftMargin >= MAX_WIDTH) {
			mlayoutParams.leftMargin = MAX_WIDTH;
			lLayoutParams.leftMargin = -0 - MAX_WIDTH + mlayoutParams.leftMargin;
		} else if (mlayoutParams.leftMargin <= 0) {
			mlayoutParams.leftMargin = 0;
			lLayoutParams.leftMargin = -MAX_WIDTH + mlayoutParams.leftMargin;
		}

		// Once the panel is fully closed, the main frame's intercept flag is cleared again.
		if (mlayoutParams.leftMargin == 0) {
			mid_freame.setIntercept(false);
		}
		mid_freame.setLayoutParams(mlayoutParams);
		personal_frame.setLayoutParams(lLayoutParams);

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d(TAG, "onScroll :" + distanceX);
		doScrolling(distanceX);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d(TAG, "onShowPress :" + e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG, "onSingleTapUp :" + e);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mid_freame
				.getLayoutParams();
		// 点击个人中心
		if (null != view && view == personal_frame) {
			Log.d(TAG, "click personal_frame");
		} else if (null != view && view == mid_freame) {
			Log.d(TAG, "click mid_freame");
			if (layoutParams.leftMargin < 0) {
				autoMove(SPEED);
			} else {
				autoMove(-SPEED);
			}
		}

		return true;
	}

	/**
	 * The step count comes from the starting margin: for margin 300 and SPEED 50 it is 300/50+1 =
	 * 7. Each step feeds the current margin into layoutMove, and all steps run within this one
	 * call, so only the final position gets drawn.
	 */
	private void autoMove(Integer current) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mid_freame
				.getLayoutParams();
		int times = Math.abs(layoutParams.leftMargin) / Math.abs(current) + 1;
		for (int i = 0; i < times; i++) {
			layoutMove(current, layoutParams.leftMargin);
		}
	}

	/**
	 * The single place that writes a margin for both frames. It keeps panel margin = main margin -
	 * MAX_WIDTH and restores the main frame width to windowWidth.
	 */
	private void setLayoutParamsMargin(Integer current) {
		RelativeLayout.LayoutParams mlayoutParams = (RelativeLayout.LayoutParams) mid_freame
				.getLayoutParams();
		RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) personal_frame
				.getLayoutParams();
		mlayoutParams.leftMargin = current;
		mlayoutParams.width = windowWidth;
		lLayoutParams.leftMargin = mlayoutParams.leftMargin - MAX_WIDTH;
		personal_frame.setLayoutParams(lLayoutParams);
		mid_freame.setLayoutParams(mlayoutParams);
	}

	/**
	 * When next is over 50, positive steps grow the margin up to MAX_WIDTH, and negative steps
	 * give min(next+current, 0), which is 0. When next is 50 or less, the margin snaps to 0.
	 * Example with MAX_WIDTH 500 and next 300: +50 gives 350, while -50 gives 0.
	 */
	private void layoutMove(Integer current, Integer next) {
		Integer m = next > 50 ? (current > 0 ? Math.min(next + current,
				MAX_WIDTH) : Math.min(next + current, 0)) : 0;
		setLayoutParamsMargin(m);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "onTouch :" + v);
		view = v;
		if (MotionEvent.ACTION_UP == event.getAction()) {
			if (isScrolling) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mid_freame
						.getLayoutParams();
				int margin = layoutParams.leftMargin;
				if (margin < windowWidth / 2 && margin > 0) {
					autoMove(-SPEED);
					mid_freame.setIntercept(false);
				} else {
					autoMove(SPEED);
					mid_freame.setIntercept(margin > 0);
				}
			} else {
				onViewItemTouchUp();
			}
		}
		return mGestureDetector.onTouchEvent(event);
	}

	/*
	 * 切换到本activity中,个人中心各个按钮的事件
	 */
	private void onViewItemTouchUp() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) personal_frame
				.getLayoutParams();

		switch (view.getId()) {

		case R.id.activity_index_mid:
			mid_freame.setIntercept(false);
			break;
		case R.id.set_my_coupon_img: // coupon
			openActivity(MyCoupon.class);
			break;
		case R.id.set_my_remain_img: // remain
			openActivity(MyUserMoneyActivity.class);
			break;
		case R.id.set_recharge_btn_img: // recharge
			openActivity(ReChargeActivity.class);
			break;
		case R.id.set_exit_btn: // login-out
			((BaseApplication) getApplication()).user = null;
			// commit writes the cleared preferences synchronously before the panel closes.
			getSharedPreferences("user", MODE_PRIVATE).edit().clear().commit();
			autoMove(-SPEED);
			break;

		case R.id.set_my_order_frame:
			openActivity(MyOrder.class);
			break;
		case R.id.set_my_account_frame:
			openActivity(MyAccount.class);
			break;
		case R.id.set_account_detail_frame:
			openActivity(AccountDetail.class);
			break;
		case R.id.set_my_credit_frame:
			openActivity(MyCredits.class);
			break;
		case R.id.set_my_service_frame:
			openActivity(CustomServiceActivity.class);
			break;
		case R.id.set_new_version_frame:
			updateVersion();
			break;

		case R.id.set_about_us_frame:
			openActivity(AboutUsActivity.class);
			break;

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		Log.d(TAG, "dispatchTouchEvent");
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent");
		return super.onTouchEvent(event);
	}

	/**
	 * Category list adapter with one extra trailing "more" cell, so getCount is the data size plus
	 * 1. getItem must not be called for that last position, and the click listeners check for it
	 * first.
	 */
	final class FreshListAdapter extends BaseAdapter {

		private Context mContext;
		private List<CategoryEntry> mDataList = new ArrayList<CategoryEntry>();
		private LayoutInflater mLayoutInflater;

		public FreshListAdapter(Context context, List<CategoryEntry> dataList) {
			mContext = context;
			mDataList = dataList;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mDataList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call; the passed convertView is not reused.
			convertView = mLayoutInflater.inflate(R.layout.fresh_list_item,
					null);
			GridViewHolder ViewHolder = new GridViewHolder(convertView);

			// The extra last position shows the "more" label and gets no entry tag.
			if (position >= mDataList.size()) {
				ViewHolder.GridName.setText("更多");
			} else {
				ViewHolder.GridName.setText(mDataList.get(position)
						.getCategoryname());
				convertView.setTag(R.id.id_entry, mDataList.get(position));
			}

			return convertView;
		}

		protected class GridViewHolder {
			TextView GridName;

			public GridViewHolder(View v) {
				GridName = (TextView) v.findViewById(R.id.fresh_list_Text);
			}
		}
	}

	/**
	 * Grid of square cells, mHeight by mHeight, for the dishes after the first four. A click puts
	 * the tagged entry in the application's currentDishEntry and opens the details screen with
	 * DISH_ID.
	 */
	final class GridHotAdapter extends BaseAdapter {

		private Context mContext;
		private int mHeight;
		private List<DishEntry> mDataList = new ArrayList<DishEntry>();
		private LayoutInflater mLayoutInflater;

		public GridHotAdapter(Context context, int Height,
				List<DishEntry> dataList) {
			mContext = context;
			mHeight = Height;
			mDataList = dataList;
			Log.d(TAG, "init GridViewAdapter:" + Height);
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			convertView = mLayoutInflater.inflate(R.layout.grid_hot_item, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					mHeight, mHeight);
			convertView.setLayoutParams(params);
			GridViewHolder ViewHolder = new GridViewHolder(convertView);
			ViewHolder.GridImg
					.setImageUrl(mDataList.get(position).getThumb(),
							HttpManager.getInstance().getImageLoader());
			ViewHolder.GridName.setText(mDataList.get(position).getName());
			convertView.setTag(R.id.id_entry, mDataList.get(position));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DishEntry entry = (DishEntry) v.getTag(R.id.id_entry);
					Bundle bundle = new Bundle();
					bundle.putString("DISH_ID", entry.getId());
					BaseApplication baseApplication = (BaseApplication) getApplication();
					baseApplication.currentDishEntry = entry;
					openActivity(DishDetailsActivity.class, bundle);
				}
			});

			return convertView;
		}

		protected class GridViewHolder {
			NetworkImageView GridImg;
			TextView GridName;

			public GridViewHolder(View v) {
				GridImg = (NetworkImageView) v.findViewById(R.id.grid_hot_Img);

				GridName = (TextView) v.findViewById(R.id.grid_hot_name);
			}
		}
	}

	/**
	 * Fresh dish cells are mHeight wide and (mHeight*3/4-5)/2 high. Example with mHeight 394:
	 * 1182/4 = 295, minus 5 gives 290, halved gives 145. A click stores the entry in the
	 * application and opens SpiceFoodActivity.
	 */
	final class GridViewAdapter extends BaseAdapter {

		private Context mContext;
		private int mHeight;
		private List<DishEntry> mDataList = new ArrayList<DishEntry>();
		private LayoutInflater mLayoutInflater;

		public GridViewAdapter(Context context, int Height,
				List<DishEntry> dataList) {
			mContext = context;
			mHeight = Height;
			mDataList = dataList;
			Log.d(TAG, "init GridViewAdapter:" + Height);
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			convertView = mLayoutInflater.inflate(R.layout.gridview_item, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					mHeight, (mHeight * 3 / 4 - 5) / 2);
			convertView.setLayoutParams(params);

			GridViewHolder ViewHolder = new GridViewHolder(convertView);
			String mPromotePrice = mDataList.get(position).getPrice();
			// When a promote price exists it replaces the shown price, and the original price with
			// measure and unit is drawn struck through.
			if (mDataList.get(position).getPromotePrice() != null) {
				mPromotePrice = mDataList.get(position).getPromotePrice();
				String orgPrice = "￥" + mDataList.get(position).getPrice()
						+ "/" + mDataList.get(position).getMeasure()
						+ mDataList.get(position).getUnit();
				ViewHolder.GridPromotePrice.setText("原价:" + orgPrice);
				ViewHolder.GridPromotePrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			}
			String digit = "￥" + mPromotePrice + "/"
					+ mDataList.get(position).getMeasure()
					+ mDataList.get(position).getUnit();
			String price = "特惠价:" + digit;
			SpannableStringBuilder style = new SpannableStringBuilder(price);
			// The red span starts at index 4, right after the four-character label, and runs to 4
			// + digit.length(), the end of the string, so only the price text is colored.
			style.setSpan(new ForegroundColorSpan(Color.RED), 4,
					4 + digit.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			ViewHolder.GridImg
					.setImageUrl(mDataList.get(position).getThumb(),
							HttpManager.getInstance().getImageLoader());
			ViewHolder.GridName.setText(mDataList.get(position).getName());
			ViewHolder.GridPrice.setText(style);

			convertView.setTag(R.id.id_entry, mDataList.get(position));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DishEntry entry = (DishEntry) v.getTag(R.id.id_entry);
					BaseApplication baseApplication = (BaseApplication) getApplication();
					baseApplication.currentDishEntry = entry;
					Bundle bundle = new Bundle();
					bundle.putString("DISH_ID", entry.getId());
					openActivity(SpiceFoodActivity.class, bundle);
				}
			});

			return convertView;
		}

		protected class GridViewHolder {

			TextView GridName;
			TextView GridPrice;
			TextView GridPromotePrice;
			NetworkImageView GridImg;

			public GridViewHolder(View v) {
				GridImg = (NetworkImageView) v.findViewById(R.id.gridViewImg);
				GridName = (TextView) v.findViewById(R.id.grid_name);
				GridPrice = (TextView) v.findViewById(R.id.grid_price);
				GridPromotePrice = (TextView) v
						.findViewById(R.id.grid_promotePrice);
			}
		}
	}

	/**
	 * Hot dish cells use the same size formula as GridViewAdapter. They show a sold count, with
	 * the count's digits in red, and the current price.
	 */
	final class HotGridViewAdapter extends BaseAdapter {

		private Context mContext;
		private int mHeight;
		private List<DishEntry> mDataList = new ArrayList<DishEntry>();
		private LayoutInflater mLayoutInflater;

		public HotGridViewAdapter(Context context, int Height,
				List<DishEntry> dataList) {
			mContext = context;
			mHeight = Height;
			mDataList = dataList;
			Log.d(TAG, "init GridViewAdapter:" + Height);
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			convertView = mLayoutInflater.inflate(R.layout.gridview_item, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					mHeight, (mHeight * 3 / 4 - 5) / 2);
			convertView.setLayoutParams(params);
			String price = "已售" + mDataList.get(position).getCount() + "份";
			SpannableStringBuilder style = new SpannableStringBuilder(price);
			// The span starts at index 2, after the two-character prefix, and covers the count's
			// own length. A count of "35" colors indices 2 to 4.
			style.setSpan(
					new ForegroundColorSpan(Color.RED),
					2,
					2 + mDataList.get(position).getCount().length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			GridViewHolder ViewHolder = new GridViewHolder(convertView);
			ViewHolder.GridImg
					.setImageUrl(mDataList.get(position).getThumb(),
							HttpManager.getInstance().getImageLoader());
			ViewHolder.GridName.setText(mDataList.get(position).getName());
			ViewHolder.GridPrice.setText(style);
			ViewHolder.GridPromotePrice.setText("现价:"
					+ mDataList.get(position).getPrice() + "元");

			convertView.setTag(R.id.id_entry, mDataList.get(position));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DishEntry entry = (DishEntry) v.getTag(R.id.id_entry);
					Bundle bundle = new Bundle();
					bundle.putString("DISH_ID", entry.getId());
					BaseApplication baseApplication = (BaseApplication) getApplication();
					baseApplication.currentDishEntry = entry;
					openActivity(DishDetailsActivity.class, bundle);
				}
			});

			return convertView;
		}

		protected class GridViewHolder {

			TextView GridName;
			TextView GridPrice;
			TextView GridPromotePrice;
			NetworkImageView GridImg;

			public GridViewHolder(View v) {
				GridImg = (NetworkImageView) v.findViewById(R.id.gridViewImg);
				GridName = (TextView) v.findViewById(R.id.grid_name);
				GridPrice = (TextView) v.findViewById(R.id.grid_price);
				GridPromotePrice = (TextView) v
						.findViewById(R.id.grid_promotePrice);
			}
		}
	}

	/*
	 * 添加图片轮播控制：自动切换图片以及手动滑动接口
	 */

	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {

			// When the pager has wrapped the page in an OutlineContainer, the page object is that
			// container's first child, not the container itself.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager
					.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View view, int position) {

			ImageLoader.getInstance().displayImage(mImageUrls.get(position),
					mImageViews[position]);

			((ViewPager) view).addView(mImageViews[position], 0);

			mViewPager.setObjectForPosition(mImageViews[position], position);

			return mImageViews[position];
		}

	}

	/**
	 * Runs the update check from the panel entry, with the first flag true instead of false as in
	 * onCreate.
	 */
	public void updateVersion() {
		DownloadManager downloadMger = new DownloadManager(this, true, true);
		downloadMger.checkDownload();
	}
}
