/*
 * Lets the user pick ingredients from a server-provided category tree, one category per ViewPager
 * page, and collects the picks in a list shared with the application object before opening a
 * result screen. onCreate wires the views and listeners, then requestData fetches the tree. The
 * success listener flattens leaf categories into Navigation entries, dealData merges neighbouring
 * entries by title rules, and initFragment builds one fragment per entry, each knowing its
 * neighbours' titles. Fragments report back through the handler, either adding a DishEntry or
 * turning the page. Optional extras can also load an existing custom dish, whose items replace the
 * shared selection.
 */
package com.renmetia.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.renmetia.AppManager;
import com.renmetia.BaseApplication;
import com.renmetia.R;
import com.renmetia.bean.BaseCartItem;
import com.renmetia.bean.CategoryEntry;
import com.renmetia.bean.Data;
import com.renmetia.bean.Data4AllSpiceFood;
import com.renmetia.bean.Data4SmartSelectResultItem;
import com.renmetia.bean.DealSmart;
import com.renmetia.bean.DishEntry;
import com.renmetia.fragment.MyAutoSelect_Fragment;
import com.renmetia.fragment.MyFragmentPagerAdapter;
import com.renmetia.utils.CommonTools;
import com.renmetia.utils.volley.GsonRequest;
import com.renmetia.utils.volley.HttpManager;
import com.renmetia.widgets.Navigation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NewSmartSelectActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Read from the extras with a default of -1; only the value 1 triggers loading a custom dish.
	 */
	private int show;
	/**
	 * Set only when show is 1; it is forwarded to NewSelectResultActivity only when
	 * application.caipu_name is also non-null.
	 */
	private String dishID;
	private String dishName;
	private Button searchButton;
	private GridView selectedItemsGridView;
	private SelectedItemsAdapter selectedItemsAdapter;
	private View.OnClickListener selectedItemOnClickListener;
	private ViewPager viewPager;
	private RelativeLayout back_rl;
	private ArrayList<MyAutoSelect_Fragment> fragments;
	protected ProgressDialog progressDialog;

	protected Response.ErrorListener errorListener;
	private Response.Listener<Data<Data4AllSpiceFood>> requestSuccessListener;
	private Response.Listener<Data<Data4SmartSelectResultItem>> reqItemInfoSuccessListener;
	private ImageView caipu_next;
	/**
	 * After initView this is the same list object as application.autoSelectedDishEntries, so every
	 * add, remove or clear here also changes the application's list.
	 */
	private ArrayList<DishEntry> selectedItemList;
	private BaseApplication application;

	/**
	 * Taken from the "from_which_activity" extra and forwarded as "show_which_mode" when the
	 * search button opens SmartSelectResultActivity.
	 */
	private int ssrMode = 0;
	private MyFragmentPagerAdapter pagerAdapter;
	/**
	 * Filled by requestSuccessListener and then rearranged by dealData; after initFragment, page i
	 * of the pager shows entry i.
	 */
	public List<Navigation> autoSelectElements = new ArrayList<Navigation>();

	public static final int ADD_SELECT_ENTRY = 1001;
	public static final int SELECT_FRAG = 1002;
	private int bmpW;
	private int offset;
	/**
	 * Index of the current page; onPageSelected sets it, and the handler moves it one step before
	 * calling setCurrentItem.
	 */
	private int currIndex;
	private boolean add;
	private List<BaseCartItem> lsCartItems;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newauto_select);
		AppManager.getInstance().addActivity(this);
		this.autoSelectElements = new ArrayList<Navigation>();
		// Order matters: initView needs the views found here, and the requests below need
		// application, errorListener and both success listeners to already exist.
		findViewById();
		initView();
		initPage();
		initListener();
		initErrorListener();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			show = bundle.getInt("show", -1);
			if (show == 1) {
				dishID = bundle.getString("id", null);
				dishName = bundle.getString("name", null);
				if (dishID != null) {
					requestCustomDishInfoData(dishID);
				}
			}

		}
		// The category tree is fetched whether or not a custom dish is being loaded.
		requestData();
	}

	/**
	 * The adapter starts with an empty fragment list; initFragment later swaps in the real
	 * fragments through setData.
	 */
	private void initPage() {
		fragments = new ArrayList<MyAutoSelect_Fragment>();
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		// The listener reads offset and bmpW once, when it is constructed here.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}

	/**
	 * With no networkResponse it shows a network toast. A 404 is silent, 451 also opens
	 * LoginActivity, and any unlisted status falls to the default branch, which reuses the 460
	 * message.
	 */
	private void initErrorListener() {
		errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (arg0.networkResponse == null) {
					displayToast("网络异常，请检查网络设置");
				} else {
					switch (arg0.networkResponse.statusCode) {
					case 404:
						break;
					case 450:
						displayToast(getString(R.string.http_status_code_450));
						break;
					case 451:
						displayToast(getString(R.string.http_status_code_451));
						openActivity(LoginActivity.class);
						break;
					case 452:
						displayToast(getString(R.string.http_status_code_452));
						break;
					case 453:
						displayToast(getString(R.string.http_status_code_453));
						break;
					case 454:
						displayToast(getString(R.string.http_status_code_454));
						break;
					case 455:
						displayToast(getString(R.string.http_status_code_455));
						break;
					case 456:
						displayToast(getString(R.string.http_status_code_456));
						break;
					case 457:
						displayToast(getString(R.string.http_status_code_457));
						break;
					case 458:
						displayToast(getString(R.string.http_status_code_458));
						break;
					case 459:
						displayToast(getString(R.string.http_status_code_459));
						break;
					case 460:
						displayToast(getString(R.string.http_status_code_460));
						break;
					default:
						displayToast(getString(R.string.http_status_code_460));
					}
				}
			}
		};
	}

	private void initListener() {
		// The view id holds the item's position (set in getView), so remove(int) drops by index;
		// for example, a delete icon with id 2 removes the third selected item.
		selectedItemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayToast(String.valueOf(v.getId()));
				selectedItemList.remove(v.getId());
				selectedItemsAdapter.notifyDataSetChanged();
			}
		};
		// A leaf top-level category becomes one Navigation titled with its name. A non-leaf
		// category yields one Navigation per leaf subcategory, titled "parent-sub", so "A" with
		// leaf subs "B" and "C" gives "A-B" and "A-C". Non-leaf subcategories are skipped.
		requestSuccessListener = new Response.Listener<Data<Data4AllSpiceFood>>() {

			@Override
			public void onResponse(Data<Data4AllSpiceFood> response) {

				// 刷新界面

				CategoryEntry[] categoryEntrys = response.getData()
						.getCategorys();
				Navigation navigation;
				StringBuffer sb = new StringBuffer();
				for (CategoryEntry categoryEntry : categoryEntrys) {
					String parent = categoryEntry.getCategoryname();
					if (categoryEntry.isIsleaf()) {
						ArrayList<DishEntry> temp1 = new ArrayList<DishEntry>();
						for (int i = 0; i < categoryEntry.getSpices().length; i++)
							temp1.add(categoryEntry.getSpices()[i]);
						navigation = new Navigation(parent, temp1);
						autoSelectElements.add(navigation);
					} else {
						for (CategoryEntry subEntry : categoryEntry
								.getSubcategorys()) {
							if (subEntry.isIsleaf()) {
								ArrayList<DishEntry> temp1 = new ArrayList<DishEntry>();
								for (int i = 0; i < subEntry.getSpices().length; i++)
									temp1.add(subEntry.getSpices()[i]);
								navigation = new Navigation(parent + "-"
										+ subEntry.getCategoryname(), temp1);
								autoSelectElements.add(navigation);
								// Only the subcategory entries are appended to the text dump;
								// top-level leaf entries are not.
								sb.append(navigation.toString()).append("\n");
							}
						}
					}

				}
				// Exceptions from the write are caught and printed inside writeFileSdcard.
				writeFileSdcard(getSDPath() + "/" + "result.txt", sb.toString());
				// 数据处理
				NewSmartSelectActivity.this.dealData();

				// 添加fragment
				initFragment();

				// The dialog opened by requestData is dismissed here, on the success path.
				dismissProgressDialog();
			}
		};
	}

	/**
	 * Merge rules used by dealData; each call of dealData appends its seven rules to this list.
	 */
	private ArrayList<DealSmart> deals = new ArrayList<DealSmart>();

	/**
	 * For each entry and each rule whose name occurs in the entry's title, the entry absorbs the
	 * next getDearCount() entries. When the flag is set, it first skips getSpaceIndex() of them.
	 * Absorbing appends the title text after the first '-' and moves over the children. Absorbed
	 * entries are removed only after the scan, so indexes stay stable while looping.
	 */
	protected void dealData() {

		DealSmart deal1 = new DealSmart("家禽类", 1);
		DealSmart deal2 = new DealSmart("大米", 5);
		DealSmart deal3 = new DealSmart("调味酱、果酱", 1);
		DealSmart deal4 = new DealSmart("速冻面食", 2);
		DealSmart deal5 = new DealSmart("苹果", 4);
		DealSmart deal6 = new DealSmart("酱油、醋", 4);
		DealSmart deal7 = new DealSmart("肉副类", 1);
		deal7.setFlag(true);
		deal7.setSpaceIndex(3);

		deals.add(deal1);
		deals.add(deal2);
		deals.add(deal3);
		deals.add(deal4);
		deals.add(deal5);
		deals.add(deal6);
		deals.add(deal7);
		ArrayList<Navigation> deletes = new ArrayList<Navigation>();

		if (autoSelectElements != null && !autoSelectElements.isEmpty()) {

			int count = autoSelectElements.size();

			for (int i = 0; i < count; i++) {

				Navigation entry = autoSelectElements.get(i);

				for (int j = 0; j < deals.size(); j++) {

					DealSmart delesmart = deals.get(j);

					// Later rules are still tested against this entry, whose title by then may
					// include absorbed titles.
					if (entry.getTitle().contains(delesmart.getName())) {

						// merge the following categories into this one
						for (int k = 0; k < delesmart.getDearCount(); k++) {
							int spaceindex = 0;
							// For the flagged rule (count 1, spaceIndex 3), an entry at i absorbs
							// only entry i+4.
							if (delesmart.isFlag()) {
								spaceindex = delesmart.getSpaceIndex();
							}
							// fewer categories follow than the rule merges
							if (i + k + spaceindex + 1 >= count) {
								break;
							}
							Navigation deleentry = autoSelectElements
									.get(i + k + spaceindex + 1);
							String title = deleentry.getTitle();
							// "A-B" becomes "B"; a title with no '-' gives indexOf -1, so
							// substring starts at 0 and the whole title is kept.
							title = title.substring(title.indexOf("-") + 1,
									title.length());
							entry.setTitle(entry.getTitle() + "," + title);
							entry.getChildElem()
									.addAll(deleentry.getChildElem());
							deletes.add(deleentry);
						}
						// Rules at positions 1, 3, 4, 5 and 6 give the entry a fixed title; rules
						// 0 and 2 keep the comma-joined merged title.
						if (j == 1) {
							entry.setTitle("米面粮油");
						} else if (j == 3) {
							entry.setTitle("速冻食品");
						} else if (j == 4) {
							entry.setTitle("当季水果");
						} else if (j == 5) {
							entry.setTitle("调味品");
						} else if (j == 6) {
							entry.setTitle("肉副类");
						}
						continue;
					}

				}
			}
		}
		if (!deletes.isEmpty()) {
			// removeAll matches by equals, so every absorbed entry is dropped in one pass.
			autoSelectElements.removeAll(deletes);
		}

	}

	private void requestCustomDishInfoData(String dishID) {
		// Dereferences application.user, so a logged-in user is required; the reply goes to
		// reqItemInfoSuccessListener.
		String requestUrl = "http://app.example:8080/OrderApi/getCustomDishDetail?token="
				+ application.user.getToken() + "&id=" + dishID;
		GsonRequest<Data<Data4SmartSelectResultItem>> sr = new GsonRequest<Data<Data4SmartSelectResultItem>>(
				Request.Method.GET, requestUrl,
				new TypeToken<Data<Data4SmartSelectResultItem>>() {
				}, null, reqItemInfoSuccessListener, errorListener);
		HttpManager.getInstance().addToRequestQueue(sr);
	}

	/**
	 * 添加fragment
	 */
	protected void initFragment() {
		// Each page gets its neighbours' titles, with "@@" where no neighbour exists. With 3
		// entries, page 0 gets ("@@", t1), page 1 gets (t0, t2) and page 2 gets (t1, "@@"); a
		// single entry gets ("@@", "@@").
		if (autoSelectElements == null || autoSelectElements.isEmpty())
			return;

		Log.e("ffc", "initFragment   ==" + autoSelectElements.size());
		ArrayList<MyAutoSelect_Fragment> temp = new ArrayList<MyAutoSelect_Fragment>();
		int count = autoSelectElements.size();
		String str_pre, str_next;
		MyAutoSelect_Fragment fragment;
		for (int i = 0; i < count; i++) {

			if (i == 0) {
				str_pre = "@@";
				if (count > 1) {
					Navigation next = autoSelectElements.get(i + 1);
					str_next = next.getTitle();
				} else {
					str_next = "@@";
				}
			} else if (i == count - 1) {
				str_next = "@@";
				Navigation next = autoSelectElements.get(i - 1);
				str_pre = next.getTitle();
			} else {
				str_next = autoSelectElements.get(i + 1).getTitle();
				str_pre = autoSelectElements.get(i - 1).getTitle();
			}
			fragment = MyAutoSelect_Fragment.newInstance(
					autoSelectElements.get(i), str_pre, str_next);
			// The fragment posts ADD_SELECT_ENTRY and SELECT_FRAG messages back through this
			// handler.
			fragment.setHandler(handler);
			temp.add(fragment);
		}
		if (!temp.isEmpty()) {

			pagerAdapter.setData(temp);
		}

	}

	public void goMyFavorite(View view) {
		BaseApplication application = (BaseApplication) getApplication();
		// Without a user, LoginActivity is opened with a to_which_activity code instead of the
		// favourites screen.
		if (application.user == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("to_which_activity", 11007);
			openActivity(LoginActivity.class, bundle);
		} else {
			openActivity(MyFavoriteActivity.class);
		}
	}

	public void goShoppingCart(View view) {
		BaseApplication application = (BaseApplication) getApplication();
		if (application.user == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("to_which_activity", 11001);
			openActivity(LoginActivity.class, bundle);
		} else {
			openActivity(ShoppingCartActivity.class);
		}
	}

	/**
	 * ADD_SELECT_ENTRY adds the DishEntry in msg.obj unless the list already holds 15 items or
	 * already contains an equal entry. SELECT_FRAG uses arg1 to move one page back or forward.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_SELECT_ENTRY:
				DishEntry currenEntry = (DishEntry) msg.obj;
				if (selectedItemList.size() >= 15) {
					displayToast("最多选择15种食材");
					break;
				}
				if (!selectedItemList.contains(currenEntry)) {
					selectedItemList.add(currenEntry);
					selectedItemsAdapter.notifyDataSetChanged();
				}
				break;
			case SELECT_FRAG:
				int click = msg.arg1;
				switch (click) {

				// previous page
				case MyAutoSelect_Fragment.PRE_FRAG:
					// currIndex changes before the page switch; onPageSelected then sets it again
					// to the page actually selected.
					viewPager.setCurrentItem(--currIndex, true);
					break;
				// next page
				case MyAutoSelect_Fragment.NEXT_FRAG:
					viewPager.setCurrentItem(++currIndex, true);
					break;
				}
				break;

			default:
				break;
			}
		};
	};

	public void showProgressDialog() {
		// Cancels any earlier dialog, so at most one created here is showing at a time.
		if (progressDialog != null) {
			progressDialog.cancel();
		}

		progressDialog = new ProgressDialog(this);
		Drawable drawable = getResources().getDrawable(
				R.drawable.loading_animation);
		progressDialog.setIndeterminateDrawable(drawable);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("请稍候，正在努力加载。。");
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// Expects showProgressDialog to have run first, since progressDialog is dereferenced
		// without a null check.
		progressDialog.dismiss();
	}

	protected void displayToast(String text) {
		CommonTools.showShortToast(this, text);
	}

	private void requestData() {
		showProgressDialog();
		String requestUrl = "http://app.example:8080/OrderApi/getAllSpiceFood";
		GsonRequest<Data<Data4AllSpiceFood>> sr = new GsonRequest<Data<Data4AllSpiceFood>>(
				Request.Method.GET, requestUrl,
				new TypeToken<Data<Data4AllSpiceFood>>() {
				}, null, requestSuccessListener, errorListener);
		HttpManager.getInstance().addToRequestQueue(sr);
	}

	/**
	 * A no-argument overload, separate from Activity.findViewById(int), that caches the views used
	 * by initView and initPage.
	 */
	protected void findViewById() {
		back_rl = (RelativeLayout) findViewById(R.id.newauto__back_rl);
		viewPager = (ViewPager) findViewById(R.id.newauto_viewpager);
		caipu_next = (ImageView) findViewById(R.id.newauto_next_img);
		selectedItemsGridView = (GridView) findViewById(R.id.newauto_selectedItemsGridView);
	}

	protected void initView() {
		back_rl.setOnClickListener(this);
		selectedItemsAdapter = new SelectedItemsAdapter();
		application = (BaseApplication) getApplication();
		// Aliases the shared list; setSSRMode must run after this line because it may clear that
		// list.
		selectedItemList = application.autoSelectedDishEntries;
		caipu_next.setOnClickListener(this);
		setSSRMode();
		selectedItemsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		selectedItemsGridView.setAdapter(selectedItemsAdapter);

		reqItemInfoSuccessListener = new Response.Listener<Data<Data4SmartSelectResultItem>>() {
			@Override
			public void onResponse(Data<Data4SmartSelectResultItem> response) {
				// A non-empty dish name is stored in application.caipu_name. Each cart item is
				// converted to a DishEntry using its first thumbnail, and its count is parsed with
				// Integer.parseInt. A non-empty result replaces the selection, while an empty one
				// returns without refreshing.
				if (response != null) {
					Data4SmartSelectResultItem data4SmartSelectResultItem = response
							.getData();
					if (data4SmartSelectResultItem != null
							&& !TextUtils
									.isEmpty(data4SmartSelectResultItem
											.getDishName())) {
						application.caipu_name = data4SmartSelectResultItem
								.getDishName();
					}
					lsCartItems = data4SmartSelectResultItem == null ? null
							: data4SmartSelectResultItem.getSpiceFood();
					if (lsCartItems != null) {
						ArrayList<DishEntry> dishs = new ArrayList<DishEntry>();
						int count = lsCartItems.size();
						for (int i = 0; i < count; i++) {
							DishEntry entry = new DishEntry();
							BaseCartItem item = lsCartItems.get(i);
							entry.setId(item.getId());
							entry.setName(item.getName());
							entry.setThumb(item.getThumbs().get(0));
							entry.setPrice(item.getPrice());
							entry.setCount(item.getCount());
							entry.setSelece(Integer.parseInt(item.getCount()));
							entry.setMeasure(item.getMeasure());
							entry.setUnit(item.getUnit());
							dishs.add(entry);
						}
						if (dishs != null && !dishs.isEmpty()) {
							selectedItemList.clear();
							selectedItemList.addAll(dishs);
						} else {
							return;
						}
						selectedItemsAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	}

	private void setSSRMode() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With extras present, the mode defaults to 0 when the key is absent.
			ssrMode = bundle.getInt("from_which_activity");
		} else {
			// Without extras the shared selection is cleared, so the screen starts empty.
			selectedItemList.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}

	@Override
	public void onClick(View view) {
		// The search button needs a logged-in user. The next button passes the dish id and name
		// only when both dishID and application.caipu_name are set, and otherwise opens the result
		// screen with an empty bundle.
		switch (view.getId()) {
		case R.id.btn_search_autoselect:
			Bundle bundle = new Bundle();
			if (application.user == null) {
				displayToast("请您先登录");
				bundle.putInt("to_which_activity", 11005);
				openActivity(LoginActivity.class, bundle);
			} else {
				bundle.putInt("show_which_mode", ssrMode);
				openActivity(SmartSelectResultActivity.class, bundle);
			}
			break;
		case R.id.newauto__back_rl:
			// 添加返回功能
			finish();
			break;
		case R.id.newauto_next_img:
			application.autoSelectedDishEntries = selectedItemList;
			Log.e("ffc", "autoSelectedDishEntries ==="
					+ application.autoSelectedDishEntries.size() + "  "
					+ selectedItemList.size());
			Bundle bundle2 = new Bundle();
			if (dishID != null && application.caipu_name != null) {
				bundle2.putInt("show", -1);
				bundle2.putString("id", dishID);
				bundle2.putString("name", dishName);
			}
			openActivity(NewSelectResultActivity.class, bundle2);
			break;
		}
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * Builds an explicit intent for the class; the bundle, when present, becomes the intent
	 * extras.
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void openActivity(String pAction) {
		openActivity(pAction, null);
	}

	/**
	 * Builds an implicit intent from an action string, with optional extras.
	 */
	protected void openActivity(String pAction, Bundle pBundle) {
		Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	class SelectedItemsAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SelectedItemsAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return selectedItemList.size();
		}

		@Override
		public DishEntry getItem(int position) {
			return selectedItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the ViewHolder tag; the delete icon's id and listener
			// are reset on every bind, so a recycled row carries its new position.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.smart_selected_item,
						null);
				viewHolder.itemName = (TextView) convertView
						.findViewById(R.id.itemName);
				viewHolder.deleteItem = (ImageView) convertView
						.findViewById(R.id.deleteItem);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.itemName.setText(getItem(position).getName());
			// the view id carries the position of the item to delete
			viewHolder.deleteItem.setId(position);
			viewHolder.deleteItem.setOnClickListener(selectedItemOnClickListener);
			return convertView;
		}
	}

	class ViewHolder {
		TextView itemName;
		ImageView deleteItem;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once at construction from offset and bmpW.
		 */
		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageSelected(int arg0) {
			// The start x uses the old currIndex, so currIndex must be updated only after the
			// animation is built.
			Animation animation = new TranslateAnimation(currIndex * one,
					one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);

			int sec = currIndex + 1;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	public void writeFileSdcard(String fileName, String message) {

		try {

			// Creates the file if it is missing, then overwrites it with the message bytes in the
			// platform default charset; any exception is caught and printed.
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取SD卡的根目录
	 */
	public String getSDPath() {
		// Returns the external storage root only when the state is MEDIA_MOUNTED, and null
		// otherwise.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

}
