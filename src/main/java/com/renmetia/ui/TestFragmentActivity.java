/*
 * Shows a category's subcategories as a horizontal tab strip above a ViewPager of fragments, with
 * one leading page for the whole category plus one page per subcategory, so tab index and page
 * index match. onCreate reads the starting index and the CategoryEntry from the intent extras,
 * binds views, builds the adapters, then fills pages and tab labels. The field select is shared
 * state: tapping a tab moves the pager, and swiping the pager highlights and scrolls to the
 * matching tab. The class also holds a Volley error listener that maps status codes to warning
 * dialogs, login-gated navigation, a progress dialog and file helpers.
 */
package com.renmetia.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.adapter.HorizontalListViewAdapter;
import com.renmetia.bean.CategoryEntry;
import com.renmetia.fragment.SCLB_Fragment;
import com.renmetia.fragment.SCLB_FragmentPagerAdapter;
import com.renmetia.utils.CommonTools;
import com.renmetia.utils.FixedSpeedScroller;
import com.renmetia.widgets.HorizontalListView;
import com.renmetia.widgets.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class TestFragmentActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener{

	private RelativeLayout back_rl;
	private HorizontalListView hListView;
	private ViewPager viewPager;
	private ArrayList<String> hData = new ArrayList<String>();
	private int bmpW;
	private int offset;
	private int currIndex;
	private int select;
	
	
	private ImageView sclb_search;
	
	private BaseApplication application;
	private SharedPreferences sp;
	protected ProgressDialog progressDialog;
	protected Response.ErrorListener errorListener;
	
	//横向列表
	private HorizontalListViewAdapter hAdapter;
	
	private CategoryEntry entry;
	private Handler handler = new Handler();
	private Display display;
	private TextView title_tv;
	
	private ArrayList<SCLB_Fragment> fragments;
	private SCLB_FragmentPagerAdapter pagerAdapter;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testfragment);
		Bundle bundle = getIntent().getExtras();
		display = getWindowManager().getDefaultDisplay();
		// The extra is offset by one because page 0 is the leading whole-category page, so an
		// extra of 2 opens page 3, the third subcategory; a missing key gives 0 and so page 1.
		select = bundle.getInt("select")+1;
		entry = (CategoryEntry) bundle.getSerializable("entry");
		Log.e("ffc", "select=="+select +"  entry=="+entry.toString());
		findViewById();
		initView();
		initPage();
		initListener();
		// Runs after initPage and initView because it fills pagerAdapter and moves viewPager, and
		// both must already exist.
		initFragment();
		initErrorListener();
		title_tv.setText(entry.getCategoryname());
		// Must follow initView, which creates hAdapter around hData; the highlight on the next
		// line is applied only once the labels are in place.
		getData();
		hAdapter.setSelectIndex(select);
		setViewPagerScrollSpeed();
	}
	
	/**
	 * Labels are added in the same order as the pages in initFragment, a leading label and then
	 * each subcategory name, so tab i always names page i.
	 */
	private void getData() {
		hData.add("全部");
		for (int i = 0; i < entry.getSubcategorys().size(); i++) {
			hData.add(entry.getSubcategorys().get(i).getCategoryname());
		}
		if (!hData.isEmpty()) {
			hAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The pager starts with an empty list; the real pages arrive later through setData in
	 * initFragment, and up to three pages on each side of the current one are kept alive.
	 */
	private void initPage() {
		fragments = new ArrayList<SCLB_Fragment>();
		pagerAdapter = new SCLB_FragmentPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	private void initErrorListener() {
		errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A null networkResponse means no HTTP reply arrived at all, such as on a timeout
				// or with no connection, so no status code can be read.
				if (error.networkResponse == null) { // 网络异常
					displayDialog("网络异常，请检查网络设置");
				} else{
					switch (error.networkResponse.statusCode) {
					case 450:
						displayDialog(getString(R.string.http_status_code_450));
						break;
					case 451: 
						displayDialog(getString(R.string.http_status_code_451));
						//清空sp中的user数据
						sp = getSharedPreferences("user", MODE_PRIVATE);
						sp.edit().clear().commit();
						openActivity(LoginActivity.class);
						break;
					case 452:
						displayDialog(getString(R.string.http_status_code_452));
						break;
					case 453:
						displayDialog(getString(R.string.http_status_code_453));
						break;
					case 454:
						displayDialog(getString(R.string.http_status_code_454));
						break;
					case 455:
						displayDialog(getString(R.string.http_status_code_455));
						break;
					case 456:
						displayDialog(getString(R.string.http_status_code_456));
						break;
					case 457:
						displayDialog(getString(R.string.http_status_code_457));
						break;
					case 458:
						displayDialog(getString(R.string.http_status_code_458));
						break;
					case 459:
						displayDialog(getString(R.string.http_status_code_459));
						break;
					case 460:
						displayDialog(getString(R.string.http_status_code_460));
						break;
					// A 404 shows nothing, while any unlisted code reuses the 460 message.
					case 404:
						break;
					default:
						displayDialog(getString(R.string.http_status_code_460));
						break;
					}
				}
			}
		};

	}
	
	protected void displayDialog(String message) {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText(message).show();
	}

	private void initListener() {
		
	}
	
	/**
	 * 加载碎片
	 */
	protected void initFragment() {
		// With no subcategories no page is created at all, although the tab strip still shows its
		// single leading label.
		if (entry == null || entry.getSubcategorys().isEmpty()) {
			return;
		} else {
			ArrayList<SCLB_Fragment> temp = new ArrayList<SCLB_Fragment>();
			int count = entry.getSubcategorys().size();
			
			//添加默认全部fragment
			SCLB_Fragment fragment = SCLB_Fragment.newInstance(entry, true, 0, display.getWidth());
			temp.add(fragment);
			
			for (int i = 0; i < count; i++) {
				SCLB_Fragment fragment2 = SCLB_Fragment.newInstance(entry, false, i, display.getWidth());
				temp.add(fragment2);
			}
			//添加完以后 再刷新viewpager
			if (!temp.isEmpty()) {
				Log.e("ffc", "temp.size=="+temp.size());
				pagerAdapter.setData(temp);
			}
			// With 3 subcategories there are 4 pages, so a select of 3 opens the last page, while
			// 4 or more falls back to page 0.
			if (select < temp.size()) {
				viewPager.setCurrentItem(select);
			} else {
				viewPager.setCurrentItem(0);
			}
			return;
		}
	}
	
	
	
	/**
	 * 点击收藏图标查看我的收藏
	 */
	public void goMyFavorite(View v) {
		//判断用户是否登录 若已登录则进入到收藏界面 否则则跳转到登录界面
		BaseApplication baseApplication = (BaseApplication )getApplication();
		// With no logged-in user the login screen is opened with a code under "to_which_activity",
		// and each entry point sends its own code.
		if (baseApplication.user==null) {
			Bundle bundle=new Bundle();
			bundle.putInt("to_which_activity", 11007);
			openActivity(LoginActivity.class,bundle);
		} else {
			openActivity(MyFavoriteActivity.class);
		}
	}

	/**
	 * 点击购物车图标查看购物车
	 */
	public void goShoppingCart(View v) {
		//判断用户是否登录 若已登录则进入到购物车界面 否则则跳转到登录界面
		BaseApplication baseApplication = (BaseApplication )getApplication();
		if (baseApplication.user==null) {
			Bundle bundle=new Bundle();
			bundle.putInt("to_which_activity", 11001);
			openActivity(LoginActivity.class,bundle);
		} else {
			openActivity(ShoppingCartActivity.class);
		}
	}



	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int one = offset * 2 + bmpW;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Storing the swiped index keeps select in step with the pager, so the next tab tap or
			// runnable uses it.
			select = arg0;
			Log.e("ffc", "onPageSelected  =="+arg0);
			hAdapter.setSelectIndex(select);
			// The runnable reads select when it runs, on a later pass of the main loop after this
			// callback returns, so it scrolls to the latest index.
			handler.post(runnable);
		}
	}
	 
	 public Runnable runnable = new Runnable() {
		 @Override
		public void run() {
			 	hListView.setSelection(select);
			}
		};
	
	public void showProgressDialog() {
		// Any earlier dialog is cancelled first, so only one progress dialog is shown at a time.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new ProgressDialog(this);
		@SuppressWarnings("deprecation")
		Drawable drawable = getResources().getDrawable(R.drawable.loading_animation);
		progressDialog.setIndeterminateDrawable(drawable);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("请稍候，正在努力加载。。");
		progressDialog.show();
	}
	
	public  void dismissProgressDialog() {
		// Call only after showProgressDialog, because progressDialog is null until then.
		progressDialog.dismiss();
	}
	
	protected void displayToast(String message) {
		CommonTools.showShortToast(this, message);
	}

	protected void findViewById() {
		back_rl = (RelativeLayout) findViewById(R.id.sclb_back_rl);
		hListView = (HorizontalListView) findViewById(R.id.sclb_hrlist);
		viewPager = (ViewPager) findViewById(R.id.sclb_viewpager);
		sclb_search = (ImageView) findViewById(R.id.sclb_search_img);
		title_tv = (TextView) findViewById(R.id.sclb_top_title_tv);
	}

	protected void initView() {
		back_rl.setOnClickListener(this);
		application = (BaseApplication) getApplication();
		sclb_search.setOnClickListener(this);
		//横向listview
		hAdapter = new HorizontalListViewAdapter(this, hData);
		hListView.setAdapter(hAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tab position equals a page index, so the position goes straight to the pager.
				hAdapter.setSelectIndex(position);
				select = position;
				viewPager.setCurrentItem(select);
			}
		});
	}
	
	/**
	 * 设置viewpager滑动速度
	 */
	private void setViewPagerScrollSpeed() {
		 Field mScroller;
		    try {
		        // Reflection swaps ViewPager's private mScroller field for a FixedSpeedScroller
		        // with a duration of 1000, so page changes animate at a fixed speed; if the field
		        // is missing or can't be set, the exception is dropped and the default scroller
		        // stays.
		        mScroller = ViewPager.class.getDeclaredField("mScroller");
		        mScroller.setAccessible(true);
		        FixedSpeedScroller scroller = new FixedSpeedScroller(
		                viewPager.getContext());
		        scroller.setmDuration(1000);
		        mScroller.set(viewPager, scroller);
		    } catch (NoSuchFieldException e) {
		    } catch (IllegalArgumentException e) {
		    } catch (IllegalAccessException e) {
		    }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sclb_back_rl:
			finish();
			break;

		default:
			break;
		}
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		// The class overloads build an explicit intent and the action overloads an implicit one;
		// extras are attached only when a bundle is given.
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
	protected void openActivity(String pAction) {
		openActivity(pAction, null);
	}
	protected void openActivity(String pAction, Bundle pBundle) {
		Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
	
	/**
	 * 将字符串写入指定文件
	 * @param fileName
	 * @param message
	 */
	public void writeFileSdcard(String fileName,String message){ 
 		try{  
			// fileName is used as a full path; FileOutputStream replaces any existing content,
			// getBytes uses the platform default charset, and any failure is only printed.
			File file = new File(fileName);
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream fout = new FileOutputStream(fileName);  
			byte [] bytes = message.getBytes();  
			try {
				fout.write(bytes);
			} finally {
				// Closing in finally releases the stream even when the write throws.
				fout.close();
			}
			}  
			catch(Exception e){  
				e.printStackTrace();  
				} 
	}
	
	/**
	 * 获取sdcard路径
	 * @return
	 */
	public String getSDPath(){ 
		// Returns null when external storage is not mounted, so callers must check the result
		// before building a path from it.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        String sdpath = null; 
		if(sdCardExist){                               
			sdpath = Environment.getExternalStorageDirectory().toString();
		}
		return sdpath;      
	}

	class ViewHolder{
		TextView itemName;
		ImageView deleteItem;
	}
}
