/*
 * Builds the home screen: a rotating ad carousel, a featured-dish pager with a caption, seven dish
 * tiles, a five-row hot list, and shortcut buttons to other screens. onCreate finds the views,
 * wires click listeners, starts a version check, and then issues two GET requests. The ad response
 * fills the top carousel. The merged dish response fills newList, hotList and bestList, which then
 * drive the featured pager, the tiles and the hot list. Pager indices, tile slots and list rows
 * all map back into these lists by position, and clicks or adapter messages use those positions to
 * open a dish or add it to the cart.
 */
package com.renmetia.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.adapter.BasePagerAdapter;
import com.renmetia.adapter.IndexTop5Adapter;
import com.renmetia.bean.DishEntry;
import com.renmetia.bean.PostBaseCartItem;
import com.renmetia.bean.PostCartEntry;
import com.renmetia.bean.PostCartItem4Dish;
import com.renmetia.config.ConstantValues;
import com.renmetia.ui.base.BaseActivity;
import com.renmetia.utils.StringUtil;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.version.DownloadManager;
import com.renmetia.widgets.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class IndexNewActivity extends BaseActivity implements View.OnClickListener
{
	private			RelativeLayout				shearch_rl			= null;
	private			ViewPager					mViewPager 			= null;
	/**
	 * One ImageView per entry of mImageUrls, in the same order; the pager adapter pairs them by
	 * index.
	 */
	private			List<ImageView> 			mImageViews 		= new ArrayList<ImageView>();
	/**
	 * Carousel image URLs in page order; the auto-advance wrap and the indicator count both follow
	 * its size.
	 */
	private			List<String> 				mImageUrls 			= new ArrayList<String>();
	private			LinearLayout 				mIndicator 			= null;
	/**
	 * One dot per carousel page; setImageBackground marks the dot at the selected index as
	 * pressed.
	 */
	private			ImageView[]					mIndicators			= null;
	private			String 						mImageUrl 		    = null;
	private			PagerAdapter 				pagerAdapter		= null;

	private			ViewPager					jptjViewPager		= null;
	private			BasePagerAdapter			jptjPagerAdapter	= null;
	private			LinearLayout				jptjIndicator 		= null;
	private			TextView					jptj_title			= null;
	private			TextView					jptj_conten			= null;
	
	/**
	 * Parallel to bestList after its type "1" entries are removed, so page i of the featured pager
	 * shows bestList entry i.
	 */
	private			List<String> 				jptjImageUrls 		= new ArrayList<String>();
	private			List<ImageView> 			jptjImageViews 		= new ArrayList<ImageView>();
	private			ImageView[]					jptjIndicators		= null;
	
	private			TextView					fl_caipin			= null;
	private			TextView					fl_geren			= null;
	private			TextView					fl_shicai			= null;
	private			TextView					fl_xianshi			= null;

	private			LinearLayout				index_cx_ll0		= null;
	private			LinearLayout				index_cx_ll1		= null;
	private			LinearLayout				index_cx_ll2		= null;
	private			LinearLayout				index_cx_ll3		= null;
	private			LinearLayout				index_cx_ll4		= null;
	private			LinearLayout				index_cx_ll5		= null;
	private			LinearLayout				index_cx_ll6		= null;
	private			NetworkImageView 			cx_img0				= null;
	private			NetworkImageView			cx_img1				= null;
	private			NetworkImageView			cx_img2				= null;
	private			NetworkImageView			cx_img3				= null;
	private			NetworkImageView			cx_img4				= null;
	private			NetworkImageView			cx_img5				= null;
	private			NetworkImageView			cx_img6				= null;
	private			TextView					cx_tv0				= null;
	private			TextView					cx_tv1				= null;
	private			TextView					cx_tv2				= null;
	private			TextView					cx_tv3				= null;
	private			TextView					cx_tv4				= null;
	private			TextView					cx_tv5				= null;
	private			TextView					cx_tv6				= null;

	private			MyListView					top5ListView		= null;
	private			IndexTop5Adapter			top5Adapter			= null;

	/**
	 * Slots 0 to 6 so initHotView can fill the tiles by newList index; filled in findViewById.
	 */
	private			NetworkImageView[]			cx_imgs				= new NetworkImageView[7];
	private			TextView[]					cx_tvs				= new TextView[7];
	
	private			BaseApplication				baseApplication		= null;
	private			PostCartItem4Dish			cartItem4Dish		= null;
	/**
	 * Cart body built by putToCart and read later, when Volley asks the request for its params.
	 */
	private			String						cartJsonString 		= "";

	public static	final int					TYPE_AD 			= 1;
	public static	final int					TYPE_BEST			= 2;
	
	private SharedPreferences		sp					= null;
	

	/**
	 * Filled by AllSuccessListener; new dishes go to the tiles, hot dishes to the top-five list,
	 * and best dishes to the featured pager. parseDATA appends to these lists without clearing
	 * them first.
	 */
	private List<DishEntry> newList			= new ArrayList<DishEntry>();
	private List<DishEntry> hotList			= new ArrayList<DishEntry>();
	private List<DishEntry> bestList		= new ArrayList<DishEntry>();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_mid1);
		
		baseApplication = (BaseApplication)getApplication();
		// 获取屏幕宽高
		Display display = getWindowManager().getDefaultDisplay();
		// Screen size is stored globally before findViewById, which reads winWidth to size both
		// pagers.
		ConstantValues.winHeight = display.getHeight();
		ConstantValues.winWidth = display.getWidth();

		sp = getSharedPreferences("user",MODE_PRIVATE);	
		
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Auto-advance timer for the top carousel, bound to the main looper so it can touch the
		// ViewPager.
		mHandler = new Handler (getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch(msg.what )
				{
					case MSG_CHANGE_PHOTO:
						int index = mViewPager.getCurrentItem();
						// At the last page the index is set to -1 so the +1 below wraps to page 0;
						// with three URLs, page 2 goes to page 0.
						if(index == mImageUrls.size()-1)
						{
							index = -1;
						}
						mViewPager.setCurrentItem(index+1);
						// The message re-posts itself, so one message keeps the carousel turning
						// every PHOTO_CHANGE_TIME ms.
						mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
						break;
					default:
						break;
				}
			}
		};
		// 调用其他View
		findViewById();
		// Must run after findViewById, because it registers listeners on the views found there.
		initView();
		
		DownloadManager downloadMger = new DownloadManager(this, false, true);
		downloadMger.checkDownload();
		
		// Both calls only build requests and hand them to the shared queue; the carousel and the
		// dish sections fill in when the responses arrive.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				requestAD();
				requestAll();
			}
		}).start();
	}
	
	private void requestAll()
	{
		String requestUrl = "http://app.shop.example:8080/OrderApi/homepage/dishes/merge?type=all&start=0&num=7&orderby=default&direction=0";
		// Requests up to seven dishes from offset 0, which matches the seven tile slots in cx_imgs
		// and cx_tvs.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, requestUrl, null,AllSuccessListener(), errorListener);
		jsonObjectRequest.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(jsonObjectRequest);	
	}
	
	private Listener<JSONObject> AllSuccessListener()
	{
		return new Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				// Reads the three groups from "data" and appends them to the lists, then builds
				// the featured pager, the tiles and the hot list in that order. Any exception is
				// swallowed, so a malformed response skips every later step.
				JSONObject newObj, hotObj, bestObj, data = null;				
				JSONArray newarr, hotarr, bestarr = null;
				int i;

				try
				{
					data = response.getJSONObject("data");
					
					// A group is parsed only when both the group and its "dishes" array are
					// present and not null.
					if ( !data.isNull("newDishes") && !data.getJSONObject("newDishes").isNull("dishes") )
					{
						newObj = data.getJSONObject("newDishes");
						newarr = newObj.getJSONArray("dishes");	
						parseDATA(newList, newarr);
					}
					
					if ( !data.isNull("hotDishes") && !data.getJSONObject("hotDishes").isNull("dishes") )
					{
						hotObj = data.getJSONObject("hotDishes");
						hotarr = hotObj.getJSONArray("dishes");	
						parseDATA(hotList, hotarr);
					}
					
					if ( !data.isNull("bestDishes") && !data.getJSONObject("bestDishes").isNull("dishes") )
					{
						bestObj = data.getJSONObject("bestDishes");
						bestarr = bestObj.getJSONArray("dishes");	
						parseDATA(bestList, bestarr);
					}
					
					
					if ( bestList != null && !bestList.isEmpty() )
					{
						// remove(i--) steps the index back after a removal so the element that
						// shifted into slot i is checked too. For types [1, 0] it removes the
						// first, i goes to -1 and then to 0, and the second is tested.
						for ( i=0; i< bestList.size(); ++i )
						{
							if ( "1".equals(bestList.get(i).getType()) )
								bestList.remove(i--);
						}
					}
					
					// Collects one ad image per remaining best dish, keeping bestList and
					// jptjImageUrls aligned by index.
					if ( bestList != null && !bestList.isEmpty() )
					{
						for ( i=0; i< bestList.size(); ++i )
						{
							jptjImageUrls.add(bestList.get(i).getAdimg());
						}
						
						
					}
					// Runs even when no best dishes arrived; the pager then shows a single
					// placeholder image.
					initJptjViewPager();
					
					initHotView();
					initTop5();
				
				}
				catch (Exception e)
				{
					
				}	
			}
		};
	}

	/**
	 * Caps hotList at five entries and makes it both the adapter data and the click lookup, so row
	 * position equals list index.
	 */
	protected void initTop5()
	{
		if ( hotList == null || hotList.isEmpty() )
			return;
		
		if ( hotList.size() > 5 )
		{
			// Removing from the end avoids shifting the elements still to be visited; with 8
			// entries it removes indices 7, 6 and 5 and keeps 0 to 4.
			for ( int i=hotList.size()-1; i > 4; i-- )
			{
				hotList.remove(i);
			}
		}
		
		top5Adapter.setData(hotList);
		top5ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DishEntry dish = hotList.get(position);
				BaseApplication baseApplication = (BaseApplication)getApplication();
				baseApplication.currentDishEntry = dish;
				Bundle bundle = new Bundle();
				bundle.putString("DISH_ID", dish.getId());
				openActivity(SpiceFoodActivity.class, bundle);
			}
		});
	}

	/**
	 * Fills one tile per newList entry, styling the name, currency sign, price and measure as
	 * separate spans. It relies on newList holding at most seven entries, the size of cx_imgs and
	 * cx_tvs.
	 */
	protected void initHotView()
	{
		if ( newList == null || newList.isEmpty() )
			return;
		
		int img_hw = (int) getResources().getDimension(R.dimen.cx_row_hei);	
		DishEntry dish = null;
		
		for ( int i=0; i <newList.size(); ++i )
		{
			dish = newList.get(i);
			
			// Dishes without a thumbnail get the local no_image drawable instead of a network
			// load.
			if ( !StringUtil.isStringEmpty(dish.getThumb()) )
			{
				cx_imgs[i].setImageUrl(dish.getThumb(), HttpManager.getInstance().getImageLoader());
				cx_imgs[i].setScaleType(ScaleType.FIT_CENTER);
			}
			else
			{
				cx_imgs[i].setImageResource(R.drawable.no_image);
			}
	
			// The text is "name\n¥ price/measureunit"; the span offsets below depend on this exact
			// layout.
			StringBuffer sb = new StringBuffer();
			sb.append(dish.getName().trim()).append("\n")
			  .append( "¥ " + dish.getPrice()).append("/")
			  .append( dish.getMeasure() + ""+ dish.getUnit());
			String shuliang = sb.toString();
			SpannableString styledText1 = new SpannableString(shuliang);
			
			// Uses the length of the untrimmed name while the text holds the trimmed one, so the
			// offsets line up only when the name has no leading or trailing spaces.
			int name_index = dish.getName().length();
			// The 3 covers the newline, the ¥ sign and the space. For name "Tofu" and price "12.5"
			// the spans are 0 to 4, 4 to 7, 7 to 11, and 11 to the end for "/500g".
			int rmb_index = name_index + 3;
			int price_inex = rmb_index + dish.getPrice().length();
	
			int style;
			// The first three tiles use a different name style from the remaining four.
			if ( i< 3 )
				style = R.style.cx_tv_style0;
			else
				style = R.style.cx_tv_style4;
	
			styledText1.setSpan(new TextAppearanceSpan(this, style), 0, name_index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText1.setSpan(new TextAppearanceSpan(this, R.style.cx_tv_style3), name_index, rmb_index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText1.setSpan(new TextAppearanceSpan(this, R.style.cx_tv_style1), rmb_index, price_inex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText1.setSpan(new TextAppearanceSpan(this, R.style.cx_tv_style2), price_inex, shuliang.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			cx_tvs[i].setText(styledText1, TextView.BufferType.SPANNABLE);
		}
	}
	
	/**
	 * 添加购物车成功 
	 * @return
	 */
	protected Listener<String> createToCarSuccessListener()
	{
		// Shows the success toast for any response string the queue delivers as a success; the
		// body is not inspected.
		return new Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				displayToast("添加成功!");
			}
		};
	}
	
	/**
	 * 解析菜品列表
	 * @param list
	 * @param arr
	 */
	private void parseDATA(List<DishEntry> list, JSONArray arr)
	{
		try
		{
			// Appends parsed entries in array order. A JSONException partway through leaves the
			// entries already added in the list.
			int count = arr.length();
			
			if ( count > 0 )
			{
				DishEntry obj = null;
				for ( int i=0; i< count; ++i )
				{
					obj = DishEntry.parseEntry(arr.getJSONObject(i));
					list.add(obj);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取广告
	 */
	private void requestAD()
	{
		String requestUrl = "http://app.shop.example:8080/OrderApi/homepage/ad";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, requestUrl, null,ADReqSuccessListener(), errorListener);
		// Allows 30 seconds per attempt, with Volley's default retry count and backoff.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		jsonObjectRequest.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(jsonObjectRequest);	
	}
	
	/**
	 * 轮播图
	 * @return
	 */
	private Listener<JSONObject> ADReqSuccessListener()
	{
		return new Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					JSONObject data = response.getJSONObject("data");
					
					// A missing "ads" array throws into the silent catch, so initViewPager is not
					// called and the carousel timer never starts.
					JSONArray arrayTypes = data.getJSONArray("ads");
					
					for (int i = 0; i < arrayTypes.length(); i++)
					{
						// mImageUrl ends up holding the last ad URL; only mImageUrls is used to
						// build the pager.
						mImageUrl = arrayTypes.getJSONObject(i).getString("adurl");
						mImageUrls.add(mImageUrl);
					}

					initViewPager();
				}
				catch (Exception e)
				{
					
				}
			}
		};
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, but the animation itself plays only until the preference flag is
		// set.
		xsqg_animation();
	}

	@Override
	protected void findViewById()
	{
		shearch_rl = (RelativeLayout) findViewById(R.id.index_search_rl);
		
		mViewPager = (ViewPager) findViewById(R.id.index_product_images_container);
		mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
		
		fl_caipin	  = (TextView) findViewById(R.id.index_fenlei_caipin);
		fl_geren	  = (TextView) findViewById(R.id.index_fenlei_geren);
		fl_shicai	  = (TextView) findViewById(R.id.index_fenlei_shicai);
		fl_xianshi	  = (TextView) findViewById(R.id.index_fenlei_xianshi);

		// 精品推荐
		jptjViewPager	= (ViewPager) findViewById(R.id.index_jptj_images_container);
		jptjIndicator	= (LinearLayout) findViewById(R.id.index_jptj_images_indicator);
		jptj_title		= (TextView) findViewById(R.id.index_jptj_conten_title);
		jptj_conten		= (TextView) findViewById(R.id.index_jptj_conten_detail);

		// The pager height keeps a 950:345 ratio to the screen width; a 1080-pixel width gives
		// 1080*345/950 = 392 pixels after integer division.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,(ConstantValues.winWidth * 345 )/(950));

		// Both pagers share this one params object, so they get the same size.
		jptjViewPager.setLayoutParams(params);
		mViewPager.setLayoutParams(params);
				
		index_cx_ll0	= (LinearLayout) findViewById(R.id.index_cx_ll0);
		index_cx_ll1	= (LinearLayout) findViewById(R.id.index_cx_ll1);
		index_cx_ll2	= (LinearLayout) findViewById(R.id.index_cx_ll2);
		index_cx_ll3	= (LinearLayout) findViewById(R.id.index_cx_ll3);
		index_cx_ll4	= (LinearLayout) findViewById(R.id.index_cx_ll4);
		index_cx_ll5	= (LinearLayout) findViewById(R.id.index_cx_ll5);
		index_cx_ll6	= (LinearLayout) findViewById(R.id.index_cx_ll6);
		cx_img0 = (NetworkImageView) findViewById(R.id.index_fl_xc_img0);
		cx_img1 = (NetworkImageView) findViewById(R.id.index_fl_xc_img1);
		cx_img2 = (NetworkImageView) findViewById(R.id.index_fl_xc_img2);
		cx_img3 = (NetworkImageView) findViewById(R.id.index_fl_xc_img3);
		cx_img4 = (NetworkImageView) findViewById(R.id.index_fl_xc_img4);
		cx_img5 = (NetworkImageView) findViewById(R.id.index_fl_xc_img5);
		cx_img6 = (NetworkImageView) findViewById(R.id.index_fl_xc_img6);

		cx_tv0	= (TextView) findViewById(R.id.index_fl_xc_tv0);
		cx_tv1	= (TextView) findViewById(R.id.index_fl_xc_tv1);
		cx_tv2	= (TextView) findViewById(R.id.index_fl_xc_tv2);
		cx_tv3	= (TextView) findViewById(R.id.index_fl_xc_tv3);
		cx_tv4	= (TextView) findViewById(R.id.index_fl_xc_tv4);
		cx_tv5	= (TextView) findViewById(R.id.index_fl_xc_tv5);
		cx_tv6	= (TextView) findViewById(R.id.index_fl_xc_tv6);
		
		cx_imgs[0] = cx_img0;
		cx_imgs[1] = cx_img1;
		cx_imgs[2] = cx_img2;
		cx_imgs[3] = cx_img3;
		cx_imgs[4] = cx_img4;
		cx_imgs[5] = cx_img5;
		cx_imgs[6] = cx_img6;
		
		cx_tvs[0]	= cx_tv0;
		cx_tvs[1]	= cx_tv1;
		cx_tvs[2]	= cx_tv2;
		cx_tvs[3]	= cx_tv3;
		cx_tvs[4]	= cx_tv4;
		cx_tvs[5]	= cx_tv5;
		cx_tvs[6]	= cx_tv6;
			
		// top5
		top5ListView = (MyListView) findViewById(R.id.index_top5_listview);
		top5Adapter = new IndexTop5Adapter(this);
		// The adapter is given this class's handler; that handler's case 1 adds hotList[arg1] to
		// the cart.
		top5Adapter.setHandler(handler, 1);
		top5ListView.setAdapter(top5Adapter);
	}

	@Override
	protected void initView()
	{
		shearch_rl.setOnClickListener(this);
		index_cx_ll0.setOnClickListener(this);
		index_cx_ll1.setOnClickListener(this);
		index_cx_ll2.setOnClickListener(this);
		index_cx_ll3.setOnClickListener(this);
		index_cx_ll4.setOnClickListener(this);
		index_cx_ll5.setOnClickListener(this);
		index_cx_ll6.setOnClickListener(this);
		
		fl_caipin.setOnClickListener(this);
		fl_geren.setOnClickListener(this);
		fl_shicai.setOnClickListener(this);
		fl_xianshi.setOnClickListener(this);
	}

	/**
	 * Builds the top carousel from mImageUrls: the indicator dots, one image view per URL, the
	 * adapter, and the page listener of type 1.
	 */
	private void initViewPager()
	{
		// 轮播的图片
		if (mImageUrls.size() == 0)
		{
			// With no ads, a single local drawable reference stands in so the pager is never
			// empty.
			mImageUrl = "drawable://" + R.drawable.huadong_image02;
			mImageUrls.add(mImageUrl);
		}

		mIndicators = new ImageView[mImageUrls.size()];

		// A single page needs no dots, so the indicator row is hidden.
		if( mImageUrls.size() <= 1 )
			mIndicator.setVisibility(View.GONE);

		for (int i = 0; i < mIndicators.length; i++)
		{
			ImageView imageView = new ImageView(this);

			// Weight 1 spreads the dots evenly across the indicator row.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
			layoutParams.leftMargin = 5;
			imageView.setLayoutParams(layoutParams);

			mIndicators[i] = imageView;

			if (i == 0)
			{
				mIndicators[i].setBackgroundResource(R.drawable.shape_press);
			}
			else
			{
				mIndicators[i].setBackgroundResource(R.drawable.shape_default);
			}
			mIndicator.addView(imageView);
		}
		for (int i = 0; i < mImageUrls.size(); i++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			mImageViews.add(imageView);
		}

		mViewPager.setCurrentItem(0);
		// Starts the auto-advance loop; the handler wraps by mImageUrls.size(), which is fixed by
		// now.
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		pagerAdapter  = new BasePagerAdapter(mImageViews, mImageUrls);		
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(1));
	}

	/**
	 * Builds the featured pager in the same way as the carousel, but with no auto-advance. Its
	 * adapter reports taps through handler case 0.
	 */
	private void initJptjViewPager()
	{
		// 轮播的图片
		if (jptjImageUrls.size() == 0)
		{
			// The placeholder path reuses mImageUrl; setJptjDetail(0) then finds no bestList entry
			// and leaves the caption unchanged.
			mImageUrl = "drawable://" + R.drawable.huadong_image02;
			jptjImageUrls.add(mImageUrl);
		}
		
		jptjIndicators = new ImageView[jptjImageUrls.size()];
		
		if( jptjImageUrls.size() <= 1 )
			jptjIndicator.setVisibility(View.GONE);
		
		for (int i = 0; i < jptjIndicators.length; i++)
		{
			ImageView imageView = new ImageView(this);
	
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
			layoutParams.leftMargin = 5;
			imageView.setLayoutParams(layoutParams);
	
			jptjIndicators[i] = imageView;
	
			if (i == 0)
			{
				jptjIndicators[i].setBackgroundResource(R.drawable.shape_press);
			}
			else
			{
				jptjIndicators[i].setBackgroundResource(R.drawable.shape_default);
			}
			jptjIndicator.addView(imageView);
		}
		for (int i = 0; i < jptjImageUrls.size(); i++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			jptjImageViews.add(imageView);
		}
	
		jptjViewPager.setCurrentItem(0);
		
		jptjPagerAdapter  = new BasePagerAdapter(jptjImageViews, jptjImageUrls);
		// With code 0 the adapter's taps reach handler case 0, which opens bestList[arg1]; this
		// works because pages and bestList share indices.
		jptjPagerAdapter.setHandler(handler, 0);
		jptjViewPager.setAdapter(jptjPagerAdapter);
		jptjViewPager.setOnPageChangeListener(new MyPageChangeListener(2));
		
		// Fills the caption for page 0, because setting the adapter does not trigger
		// onPageSelected for the first page.
		setJptjDetail(0);
	}
	
	/**
	 * Forwards page selections to setImageBackground; type 1 is the top carousel and type 2 is the
	 * featured pager.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		private int type;

		public MyPageChangeListener(int type)
		{
			this.type = type;
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int index)
		{
			setImageBackground(index, type);
		}
	}

	/**
	 * 设置选中的tip的背景
	 * @param selectItemsIndex
	 */
	private void setImageBackground(int selectItemsIndex, int type)
	{
		// Highlights the selected dot. For the carousel it also restarts the timer, so the next
		// auto-advance comes a full PHOTO_CHANGE_TIME after any swipe.
		switch (type)
		{
			case 1:
				for (int i = 0; i < mIndicators.length; i++)
				{
					if (i == selectItemsIndex)
					{
						mIndicators[i].setBackgroundResource(R.drawable.shape_press);
					}
					else
					{
						mIndicators[i].setBackgroundResource(R.drawable.shape_default);
					}
				}
				// Removing the pending message before posting a new one keeps a swipe from leaving
				// an earlier, shorter delay in the queue.
				mHandler.removeMessages(MSG_CHANGE_PHOTO);
				mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
				break;
			case 2:
				for (int i = 0; i < jptjIndicators.length; i++)
				{
					if (i == selectItemsIndex)
					{
						jptjIndicators[i].setBackgroundResource(R.drawable.shape_press);
					}
					else
					{
						jptjIndicators[i].setBackgroundResource(R.drawable.shape_default);
					}
				}
				// Keeps the caption in step with the visible featured page.
				setJptjDetail(selectItemsIndex);
				break;
		}
	}
	
	/**
	 * 精品推荐
	 * @param index
	 */
	private void setJptjDetail(int index)
	{
		// The size check guards placeholder pages, which have no matching bestList entry.
		if ( bestList.size() > index )
		{
			DishEntry dish = bestList.get(index);
			jptj_title.setText("【"+dish.getName()+"】");
			jptj_conten.setText(dish.getBrief());
		}
	}

	@Override
	public void goShoppingCart(View v)
	{
		super.goShoppingCart(v);
	}

	@Override
	public void goPersonal(View v)
	{
		// Users who are not logged in are sent to login with a to_which_activity code; logged-in
		// users go straight to the user center.
		BaseApplication baseApplication = (BaseApplication)getApplication();
		if ( baseApplication.user == null )
		{
			Bundle bundle = new Bundle();
			bundle.putInt("to_which_activity", 11008);
			openActivity(LoginActivity.class, bundle);
		}
		else
		{
			openActivity(UserCenterActivity.class);
		}
	}

	public void updateVersion()
	{
		// Unlike the check in onCreate, this passes true as the first flag.
		DownloadManager mUpdateManger = new DownloadManager(this, true, true);
		mUpdateManger.checkDownload();
	}

	/**
	 * 打开菜品详情
	 * @param dish
	 */
	private void openDishDetail(DishEntry dish)
	{
		// The whole entry is stored on the application object, and only its id travels in the
		// bundle to the detail screen.
		BaseApplication baseApplication = (BaseApplication)getApplication();
		baseApplication.currentDishEntry = dish;
		Bundle bundle = new Bundle();
		bundle.putString("DISH_ID", dish.getId());
		openActivity(SpiceFoodActivity.class, bundle);
	}
	
	/*
	 * 加入至购物车
	 */
	private void putToCart(int inex)
	{
		// A missing user or an empty token stops the request before anything is built.
		if ( baseApplication.user == null || "".equals(baseApplication.user.getToken()) )
		{
			displayToast("请您先登录！");
			return;
		}
		
		String requestUrl = "http://app.shop.example:8080/OrderApi/cart";
		
		cartItem4Dish = new PostCartItem4Dish();
		// inex indexes the trimmed hotList, so it must be a row position from the top-five list.
		cartItem4Dish.setId(hotList.get(inex).getId());
		// Flag "0" marks a base dish, and the count is fixed at one.
		cartItem4Dish.setFlag("0");	// 基础菜
		cartItem4Dish.setCount("1");
		
		PostCartEntry postCartEntry = new PostCartEntry();
		List<PostBaseCartItem> ls = new ArrayList<PostBaseCartItem>();
		ls.add(cartItem4Dish);
		postCartEntry.setCart(ls);
		
		Gson gson = new Gson();
		// Serialized to the field instead of a local variable so that getParams in the anonymous
		// request can read it.
		cartJsonString = gson.toJson(postCartEntry);
		
		StringRequest myReq = new StringRequest(Method.POST, requestUrl, createToCarSuccessListener(), errorListener)
		{
			@Override
			protected String getParamsEncoding()
			{
			    // Form parameters are URL-encoded as UTF-8, so non-ASCII text in the JSON is sent
			    // intact.
			    return "UTF-8";
			}
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				// The body is built when the queue calls getParams, reading the token and
				// cartJsonString as they are at that moment.
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", baseApplication.user.getToken());
				params.put("cart", cartJsonString);
				return params;
			}
		};
		
		HttpManager.getInstance().addToRequestQueue(myReq);
	}
	
	private void xsqg_animation()
	{
		boolean isFirst = false;
		
		if ( sp != null )
			isFirst		= sp.getBoolean("isfirst", false);
		
		// isfirst is stored as true once the animation has played, so this block runs only on the
		// first resume per install, until the "user" preferences are cleared.
		if ( !isFirst )
		{
			// Moves the view vertically from -25 to +25 pixels with no horizontal change.
			TranslateAnimation t_anim = new TranslateAnimation(  
										Animation.ABSOLUTE, 0.0f,
										Animation.ABSOLUTE, 0.0f,   
										Animation.ABSOLUTE, -25,
										Animation.ABSOLUTE, 25);
			 
			t_anim.setDuration(400);// 设置动画持续时间  
			// Four repeats in REVERSE mode give five 400 ms passes that bounce back and forth,
			// about 2 seconds in total.
			t_anim.setRepeatCount(4);// 设置重复次数
			t_anim.setRepeatMode(Animation.REVERSE);
			fl_xianshi.setAnimation(t_anim);// 给控件设置动画
			t_anim.start();// 开启动画
			
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("isfirst", true);
			// commit writes synchronously, so the flag is saved before this method returns.
			ed.commit();
		}
	}
	
	// 监听
	private Handler handler = new Handler() {                            
	 	// Created during construction on the main thread and bound to its looper. It receives tap
	 	// events from the two adapters, with arg1 as the list index.
	 	@Override
	 	public void handleMessage(Message msg) {   

	 		switch (msg.what) {      

	    		case 0:
	    			// arg1 is a featured-pager page index, valid in bestList because of the index
	    			// alignment made in AllSuccessListener.
	    			openDishDetail(bestList.get(msg.arg1));
	    		        break;
	    		case 1:
	    			putToCart(msg.arg1);
	    				break;
	    		default:
	    				break;
	 		}
		}
	};
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.index_search_rl:
				openActivity(SearchActivity.class);
				break;
			// Both category buttons open the same tab host and differ only in the HOME_TAB_TAG
			// value.
			case R.id.index_fenlei_shicai:
			{
				Bundle bundle = new Bundle();
				bundle.putString("HOME_TAB_TAG", "SPICE_FOOD_CATEGORY_ACTIVITY");
				openActivity(NewHomeActivity.class, bundle);
				break;
			}
			case R.id.index_fenlei_caipin:
			{
				Bundle bundle = new Bundle();
				bundle.putString("HOME_TAB_TAG", "DISH_CATEGORY_ACTIVITY");
				openActivity(NewHomeActivity.class, bundle);
				break;
			}
			case R.id.index_fenlei_xianshi:
			{
				Bundle bundle = new Bundle();
				bundle.putString("HOME_TAB_TAG", "TODAY_PROMOTION_ACTIVITY");
				openActivity(TimeLimiteActivity.class, bundle);
				break;
			}
				
			case R.id.index_fenlei_geren:
				this.goPersonal(fl_geren);
				break;
			// Each tile opens its dish only when newList reaches that slot, so taps on empty tiles
			// do nothing.
			case R.id.index_cx_ll0:				
				if (newList.size() > 0) openDishDetail(newList.get(0));
				break;
			case R.id.index_cx_ll1:				
				if (newList.size() > 1) openDishDetail(newList.get(1));
				break;
			case R.id.index_cx_ll2:				
				if (newList.size() > 2) openDishDetail(newList.get(2));
				break;
			case R.id.index_cx_ll3:				
				if (newList.size() > 3) openDishDetail(newList.get(3));
				break;
			case R.id.index_cx_ll4:				
				if (newList.size() > 4) openDishDetail(newList.get(4));
				break;
			case R.id.index_cx_ll5:				
				if (newList.size() > 5) openDishDetail(newList.get(5));
				break;
			case R.id.index_cx_ll6:				
				if (newList.size() > 6) openDishDetail(newList.get(6));
				break;
			default:
				break;
		}
	}
	
	/**
	 * Time of the last back press that showed the exit prompt; 0 means there has been none yet.
	 */
	private								long time;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean back = false;
		// Back must be pressed twice within 1000 ms to finish; a slower second press restarts the
		// window and shows the prompt again.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// time:再次按时的点击时间
			if (time == 0)
			{
				time = System.currentTimeMillis();
				Toast.makeText(IndexNewActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			}
			else
			{
				if (System.currentTimeMillis() - time < 1000)
				{
					// The second press inside the window finishes this activity.
					finish();
				}
				else
				{
					time = System.currentTimeMillis();
					Toast.makeText(IndexNewActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			back = super.onKeyDown(keyCode, event);
		}
		// Back presses return false here without calling super; other keys return whatever super
		// returns.
		return back;
	}
	
	/**
	 * Used only with mHandler, so its value need not differ from the message codes used by
	 * handler.
	 */
	private static final int MSG_CHANGE_PHOTO = 1;	// 切换当前显示的图片
	private static final int PHOTO_CHANGE_TIME = 3000;	// 切换图片的间隔时间(毫秒)
	
}
