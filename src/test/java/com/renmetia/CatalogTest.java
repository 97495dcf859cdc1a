/*
 * Opens the catalog screens with intents built by category and dish, waits on the main looper
 * until the backend has answered, and checks what the views show. Where a screen adds to the cart
 * or the menu, the test also checks the signed-in user's lines or collects in Store. Some tests
 * swap a route through answering or detailsAnswer to serve edited, empty or null answers. Search
 * history lives in DbService, whose static is cleared before and after each test, so each test
 * starts with no history.
 */
package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renmetia.stub.Catalog;
import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;
import com.renmetia.ui.DishCategoryActivity;
import com.renmetia.ui.DishDetailsActivity;
import com.renmetia.ui.LoginActivity;
import com.renmetia.ui.NewFoodDetailActivity;
import com.renmetia.ui.SearchActivity;
import com.renmetia.ui.SpiceFoodActivity;
import com.renmetia.ui.SpiceFoodCategoryActivity;
import com.renmetia.ui.SpiceFoodDetailsActivity;
import com.renmetia.ui.SpiceFoodListActivity;
import com.renmetia.utils.DbService;
import com.stay.pull.lib.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Browsing dishes and ingredients: categories, the paged and sorted list, search, and the dish and ingredient pages. */
public class CatalogTest extends AppTest {

	/**
	 * DbService keeps in a static the first Application's database session. A device runs one Application per
	 * process; Robolectric makes one per test and closes its database after it, so the static is cleared around
	 * each test here.
	 */
	@Before
	@After
	public void forgetHistoryService() throws Exception {
		// The field is found by its name. If DbService renames it, getDeclaredField throws and
		// every test in this class fails before it runs.
		Field instance = DbService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void dishCategoryShowsItsSubcategoriesAndTheirDishes() {
		DishCategoryActivity a = open(DishCategoryActivity.class);
		RadioGroup left = (RadioGroup) a.findViewById(R.id.leftView);
		GridView right = (GridView) a.findViewById(R.id.rightView);
		// One radio button is added per category, two here. The grid starts out showing the first
		// category's 4 subcategories.
		waitFor(() -> left.getChildCount() == 2);
		assertEquals("菜品分类", text(a, R.id.titleName));
		assertEquals(4, right.getAdapter().getCount());
		// This checks the radio button whose view id is 15, which is the second category, with 2
		// subcategories.
		left.check(15);
		assertEquals(2, right.getAdapter().getCount());
		click(right, 0);
		SpiceFoodListActivity list = follow(a, SpiceFoodListActivity.class);
		waitFor(() -> grid(list).getCount() == 1);
		assertEquals("手工水饺", itemText(grid(list), 0, R.id.item_name));
		assertEquals("/20只", itemText(grid(list), 0, R.id.item_unit));
	}

	@Test
	public void aDishCategoryWithoutSubcategoriesShowsAnEmptyGrid() {
		// The seeded handler is read before answering replaces it, so the wrapper edits that
		// handler's answer. If it were read inside the lambda, it would get the wrapper itself.
		StubServer.Handler h = StubServer.ROUTES.get("category");
		answering("category", req -> {
			JsonObject o = (JsonObject) h.handle(req);
			o.getAsJsonObject("data").getAsJsonArray("categorys").get(1).getAsJsonObject().remove("subcategorys");
			return o;
		}, () -> {
			DishCategoryActivity a = open(DishCategoryActivity.class);
			RadioGroup left = (RadioGroup) a.findViewById(R.id.leftView);
			waitFor(() -> left.getChildCount() == 2);
			left.check(15);
			// The looper is idled once so that whatever the check posts has run before the count
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, ((GridView) a.findViewById(R.id.rightView)).getAdapter().getCount());
		});
	}

	@Test
	public void ingredientCategoryOpensIntoRowsOfSubcategories() {
		SpiceFoodCategoryActivity a = open(SpiceFoodCategoryActivity.class);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listView);
		waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals("食材分类", text(a, R.id.titleName));
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		// The same click on the group view opens the group here and closes it again at the end.
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		list.performItemClick(group, 0, 0);
		assertTrue(list.isGroupExpanded(0));
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0)); // 7 sub-categories, 3 a row
		list.getExpandableListAdapter().getChildView(0, 2, true, null, list).findViewById(R.id.name).performClick();
		assertEquals(null, next(a)); // the last row's empty cell opens nothing
		// The first row's first cell opens the list of that subcategory.
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.personName).performClick();
		SpiceFoodListActivity spices = follow(a, SpiceFoodListActivity.class);
		waitFor(() -> grid(spices).getCount() == 1);
		assertEquals("精品五花肉", itemText(grid(spices), 0, R.id.item_name));
		assertEquals("￥13.90", itemText(grid(spices), 0, R.id.item_price));
		list.performItemClick(group, 0, 0);
		assertFalse(list.isGroupExpanded(0));
	}

	@Test
	public void listPagesOnPullUpAndSortsByPrice() {
		// 35 copies are added, so the list holds 38 items. The first page shows 30, and one pull
		// brings it to 38.
		addItems("208", "小青菜", 35);
		ActivityController<SpiceFoodListActivity> screen = Robolectric.buildActivity(SpiceFoodListActivity.class, category("26")).setup();
		SpiceFoodListActivity a = screen.get();
		GridView grid = grid(a);
		waitFor(() -> grid.getCount() == 30);
		pullUp((PullToRefreshGridView) a.findViewById(R.id.gridView));
		waitFor(() -> grid.getCount() == 38);
		screen.pause().resume(); // back from a page opened from the list: the first page again
		waitFor(() -> grid.getCount() == 30);
		// The first click puts 西红柿 first. The second puts the cheapest copy, 小青菜0 at 1.00, first,
		// so the two clicks order by price in opposite directions.
		a.findViewById(R.id.imagePrice).performClick();
		waitFor(() -> grid.getCount() == 30 && "西红柿".equals(itemText(grid, 0, R.id.item_name)));
		a.findViewById(R.id.imagePrice).performClick();
		waitFor(() -> "小青菜0".equals(itemText(grid, 0, R.id.item_name)));
		// The copies' salecount runs from 0 to 34, and 西红柿 comes first when sorting by sales.
		a.findViewById(R.id.imageSale).performClick();
		waitFor(() -> "西红柿".equals(itemText(grid, 0, R.id.item_name)));
		// The tap both sets app().currentDishEntry and starts SpiceFoodActivity with DISH_ID.
		click(grid, 0);
		Intent spice = next(a, SpiceFoodActivity.class);
		assertEquals("207", spice.getStringExtra("DISH_ID"));
		assertEquals("207", app().currentDishEntry.getId());
	}

	@Test
	public void aCategoryWithoutItemsShowsAnEmptyList() {
		// Seeing the loading dialog shown is not enough; the test waits for it to close, which
		// happens only once the answer is handled.
		SpiceFoodListActivity a = open(SpiceFoodListActivity.class, category("33"));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, grid(a).getCount());
	}

	@Test
	public void searchKeepsHistoryShowsHotWordsAndFindsDishes() {
		SearchActivity a = open(SearchActivity.class);
		GridView hot = (GridView) a.findViewById(R.id.gridView);
		waitFor(() -> hot.getCount() == 6);
		TextView keyword = (TextView) a.findViewById(R.id.searchKeyWord);
		// The search button is found as the third child of the keyword field's parent.
		View searchButton = ((ViewGroup) keyword.getParent()).getChildAt(2);
		searchButton.performClick();
		assertEquals("请至少输入一个关键字", ShadowToast.getTextOfLatestToast());
		// Tapping a hot word only fills the keyword. The search button then finishes
		// SearchActivity and opens the result list.
		click(hot, 0);
		assertEquals("红烧肉", keyword.getText().toString());
		searchButton.performClick();
		assertTrue(a.isFinishing());
		SpiceFoodListActivity found = follow(a, SpiceFoodListActivity.class);
		waitFor(() -> grid(found).getCount() == 1);
		assertEquals("￥32.00", itemText(grid(found), 0, R.id.item_price));
		click(grid(found), 0);
		assertEquals("101", next(found, DishDetailsActivity.class).getStringExtra("DISH_ID"));

		// History is read back through DbService. The adapter's count includes the clear footer,
		// hence the minus one.
		SearchActivity again = open(SearchActivity.class);
		ListView history = (ListView) again.findViewById(R.id.historyListView);
		assertEquals(1, history.getAdapter().getCount() - 1); // the footer clears
		click(history, 0);
		assertEquals("红烧肉", text(again, R.id.searchKeyWord));
		((TextView) again.findViewById(R.id.searchKeyWord)).setText("龙虾");
		((ViewGroup) again.findViewById(R.id.searchKeyWord).getParent()).getChildAt(2).performClick();
		SpiceFoodListActivity none = follow(again, SpiceFoodListActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, grid(none).getCount());
		// The backend counts each search of a hot word in Store.hotWords; only the first search
		// here used a hot word.
		assertEquals(31, (int) Store.hotWords.get("红烧肉"));

		// Both searches are now in the history, and the clear link empties it.
		SearchActivity third = open(SearchActivity.class);
		ListView h3 = (ListView) third.findViewById(R.id.historyListView);
		assertEquals(2, h3.getAdapter().getCount() - 1);
		third.findViewById(R.id.clearTextView).performClick();
		assertEquals(0, h3.getAdapter().getCount() - 1);
	}

	@Test
	public void aTapOnTheHistoryFooterBesideClearDoesNothing() {
		SearchActivity a = open(SearchActivity.class);
		ListView history = (ListView) a.findViewById(R.id.historyListView);
		// With no history, the footer is the only row, at count - 1, and tapping it leaves the
		// keyword empty.
		click(history, history.getAdapter().getCount() - 1);
		assertEquals("", text(a, R.id.searchKeyWord));
	}

	@Test
	public void dishPageShowsDetailsStepsAndPicturesAndAddsToCartAndMenu() {
		DishDetailsActivity a = open(DishDetailsActivity.class, dish("101"));
		waitText(a, R.id.itemName, "红烧肉");
		assertEquals("红烧肉", text(a, R.id.titleName));
		assertEquals("￥38.00", text(a, R.id.xldPrice));
		assertEquals("3-4人份", text(a, R.id.dishNumber));
		assertEquals("难度:中等", text(a, R.id.difficulty));
		assertEquals("时间:90分钟", text(a, R.id.time));
		assertEquals("炒糖色时火要小，糖色呈琥珀色即可下肉。", text(a, R.id.tipsContent));
		assertEquals(1, rows(a, R.id.layout4ZhuLiao)); // one main ingredient
		assertEquals(5, rows(a, R.id.layout4FuLiao)); // three others and two lines between them
		LinearLayout steps = (LinearLayout) a.findViewById(R.id.layout4Steps);
		assertEquals(5, steps.getChildCount());
		assertEquals("1.五花肉切块，冷水下锅焯水。", ((TextView) steps.getChildAt(0).findViewById(R.id.leftView)).getText().toString());
		ImageView picture = (ImageView) a.findViewById(R.id.mainImageView);
		waitForAsTimePasses(() -> picture.getDrawable() instanceof BitmapDrawable); // Volley's image loader answers 100 ms later

		// Without a user, the add shows a toast and starts login with 11002 and the dish id. After
		// login, the same tap reaches the backend.
		a.findViewById(R.id.addToCart).performClick();
		assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
		Intent toLogin = next(a, LoginActivity.class);
		assertEquals(11002, toLogin.getIntExtra("to_which_activity", 0));
		assertEquals("101", toLogin.getStringExtra("DISH_ID"));
		Store.User u = login("13800000001");
		a.findViewById(R.id.addToCart).performClick();
		waitFor(() -> u.carts.size() == 1);
		waitForToast("添加成功!");
		assertEquals("101", u.carts.get(0).id);
		a.findViewById(R.id.addToMyMenu).performClick();
		waitForToast("添加成功");
		assertEquals("101", u.collects.get(0));
	}

	@Test
	public void anUnknownDishShowsTheServersAnswer() {
		// The server refuses id 999, and the dialog shows its status code.
		open(DishDetailsActivity.class, dish("999"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.renmetia.widgets.SweetAlertDialog);
		assertEquals("请求失败(452)", dialogText());
	}

	@Test
	public void aDishAnswerWithoutDataClosesTheLoadingDialog() {
		// A null data turns into {"data":null}, and the loading dialog must still close.
		detailsAnswer(null, () -> {
			open(DishDetailsActivity.class, dish("101"));
			waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void dishAndIngredientPagesWithoutPicturesShowTheirText() {
		// The ingredient's details are served with no pictures, and the same answer goes to both
		// screens.
		Map<String, Object> details = Catalog.details(Store.item("201"));
		details.put("thumbs", List.of());
		detailsAnswer(Map.of("dish", details), () -> {
			waitText(open(SpiceFoodDetailsActivity.class, dish("201")), R.id.name, "精品五花肉");
			waitText(open(DishDetailsActivity.class, dish("201")), R.id.itemName, "精品五花肉");
		});
	}

	@Test
	public void ingredientPageShowsPricesAndAddsTheChosenNumber() {
		SpiceFoodActivity a = open(SpiceFoodActivity.class, dish("201"));
		waitText(a, R.id.spiceFoodName, "精品五花肉");
		assertEquals("￥13.90/500克", text(a, R.id.promotePrice));
		assertEquals("￥15.80/500克", text(a, R.id.originalPrice));
		assertEquals("￥18.00/500克", text(a, R.id.marketPrice));
		assertEquals("产品编号:SCB000201", text(a, R.id.productSN));
		assertEquals("已售:830份", text(a, R.id.special));
		assertEquals("品牌:好味来", text(a, R.id.textView111));
		assertEquals(4.8f, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0.01f);

		a.findViewById(R.id.addToMyMenu).performClick();
		assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(11003, next(a, LoginActivity.class).getIntExtra("to_which_activity", 0));
		Store.User u = login("13800000002");
		// The number starts at 1, so one plus gives 2. Three minuses from 2 end at 0, not -1, and
		// adding 0 is refused.
		a.findViewById(R.id.btnPlus).performClick();
		a.findViewById(R.id.addToCart).performClick();
		waitFor(() -> u.carts.size() == 1);
		waitForToast("添加成功!");
		assertEquals(2, u.carts.get(0).count);
		a.findViewById(R.id.btnMinus).performClick();
		a.findViewById(R.id.btnMinus).performClick();
		a.findViewById(R.id.btnMinus).performClick();
		assertEquals("0", text(a, R.id.tvNumber));
		a.findViewById(R.id.addToCart).performClick();
		assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
		// Now signed in, the same button adds 201 to collects.
		a.findViewById(R.id.addToMyMenu).performClick();
		waitFor(() -> u.collects.contains("201"));

		a.findViewById(R.id.product_details).performClick();
		SpiceFoodDetailsActivity d = follow(a, SpiceFoodDetailsActivity.class);
		waitText(d, R.id.name, "精品五花肉");
		assertEquals("产品品牌:好味来", text(d, R.id.brandName));
		assertEquals("产品产地:江西", text(d, R.id.productPlace));
		assertEquals("储存方式:0-4℃冷藏", text(d, R.id.storageMode));
		assertEquals("红烧、回锅、煲仔饭", text(d, R.id.fitfor));
	}

	@Test
	public void anIngredientWithoutARatingShowsItsPage() {
		Store.item("201").rate = null;
		SpiceFoodActivity a = open(SpiceFoodActivity.class, dish("201"));
		waitText(a, R.id.spiceFoodName, "精品五花肉");
		assertEquals(0f, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0.01f);
	}

	@Test
	public void newDishPageShowsItsPicturesAndAFavouriteNote() {
		// The favourite dialog shows at once and is closed after the clock moves 1.5 s.
		NewFoodDetailActivity a = open(NewFoodDetailActivity.class);
		assertEquals(3, ((ViewPager) a.findViewById(R.id.index_product_images_container)).getAdapter().getCount());
		a.findViewById(R.id.fooddetail_favorite_img).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.fooddetail_expend_rl).performClick();
		assertEquals(5, ((ListView) a.findViewById(R.id.fooddetail_listview)).getAdapter().getCount());
	}

	@Test
	public void newDishPicturesStaySquareWhenTheListOpens() {
		NewFoodDetailActivity a = open(NewFoodDetailActivity.class);
		a.findViewById(R.id.fooddetail_expend_rl).performClick();
		ViewGroup.LayoutParams lp = a.findViewById(R.id.index_product_images_container).getLayoutParams();
		assertEquals(lp.width, lp.height);
	}

	// ---------------------------------------------------------------- helpers

	private static void waitText(Activity a, int id, String t) {
		// Waits until the view's text equals t.
		waitFor(() -> t.equals(text(a, id)));
	}

	/** Runs body while the details route answers {"data": data}. */
	private static void detailsAnswer(Object data, Runnable body) {
		answering("category/dishes/detail", req -> StubServer.ok(data), body);
	}

	private static GridView grid(Activity a) {
		// The GridView inside the pull-to-refresh wrapper.
		return ((PullToRefreshGridView) a.findViewById(R.id.gridView)).getRefreshableView();
	}

	private static int rows(Activity a, int id) {
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	private static Intent category(String id) {
		// The category id is passed as the search keyword, with 10002 as the kind of result.
		return new Intent().putExtra("search_result_key_word", id).putExtra("show_which_result", 10002);
	}

	private static Intent dish(String id) {
		return new Intent().putExtra("DISH_ID", id);
	}

	/** A pull up with the grid scrolled to its end. */
	static void pullUp(PullToRefreshGridView p) {
		// Selecting the last row puts the grid at its end, and the idle lays it out, so the 200 px
		// upward drag counts as a pull for the next page.
		GridView g = p.getRefreshableView();
		g.setSelection(g.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int x = p.getWidth() / 2, y = p.getHeight() - 10;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	/** n more copies of an item in its category on the backend, named name0, name1 ..., cheaper than the seed's. */
	static void addItems(String like, String name, int n) {
		for (int k = 0; k < n; k++) {
			// The JSON round trip gives a separate copy, so the edits below leave the seed item
			// unchanged.
			Store.Item i = StubServer.GSON.fromJson(StubServer.GSON.toJson(Store.item(like)), Store.Item.class);
			i.id = String.valueOf(900 + k);
			i.name = name + k;
			// For k = 5 this gives "1.05"; the 35 copies run from 1.00 to 1.34.
			i.price = String.format("1.%02d", k);
			i.salecount = k;
			// The promotion fields are cleared, so the list shows each copy's plain price.
			i.promotePrice = null;
			i.flash = i.limit = null;
			i.type = Store.item(like).type;
			// The copy is added to both the list and the index, so Store.item and the backend's
			// lists both find it.
			Store.items.add(i);
			Store.itemById.put(i.id, i);
		}
	}
}
