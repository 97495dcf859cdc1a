/*
 * Robolectric tests of the promotion screens against stub routes: the today page with its ads,
 * limited sale and flash list, the flash sale list with its per-user grab limit, and the
 * ingredient category tree that leads into a tabbed pager of dish grids. Rows are bound through
 * the adapter's getView and the main looper is idled, so countdown text and click handlers can be
 * read off a detached view. Time is moved with idleFor to show that countdowns stop when the
 * screen closes and that a recycled row shows its new sale. withATotal wraps both sale routes to
 * append a field and restores them afterwards.
 */
package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renmetia.fragment.SCLB_FragmentPagerAdapter;
import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;
import com.renmetia.ui.LoginActivity;
import com.renmetia.ui.NewSpiceFoodCategoryActivity;
import com.renmetia.ui.ShoppingCartActivity;
import com.renmetia.ui.SpiceFoodActivity;
import com.renmetia.ui.TestFragmentActivity;
import com.renmetia.ui.TimeLimiteActivity;
import com.renmetia.ui.TodayPromotionActivity;
import com.stay.pull.lib.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Today's promotions, the flash sale with its grab limit, and the new ingredient categories with their tabbed dish pages. */
public class PromotionTest extends AppTest {

	@Test
	public void todayShowsAdsLimitedSaleAndFlashSaleStates() {
		TodayPromotionActivity a = open(TodayPromotionActivity.class);
		ListView flash = (ListView) a.findViewById(R.id.today_flash_list);
		// Ads, limited sale and flash list load separately, so all three are waited for before any
		// assertion.
		waitFor(() -> flash.getAdapter() != null && "新用户首单立减10元".equals(text(a, R.id.today_ad_first_text))
				&& "东北大米".equals(text(a, R.id.today_limited_text_right)));
		assertEquals("满99元免配送费", text(a, R.id.today_ad_second_text));
		assertEquals("三黄鸡", text(a, R.id.today_limited_text_left));
		assertEquals("抢购价:￥36.00/1只", text(a, R.id.today_limited_text_left_price));
		assertEquals(4, flash.getAdapter().getCount()); // by start: ended, running, sold out, not yet started
		assertEquals("活动已经结束", itemText(flash, 0, R.id.flash_time));
		// The running sale counts down from about an hour, so only the start of the text is fixed.
		assertTrue(text(row(flash, 1), R.id.flash_time).startsWith("剩余: 0天1时"));
		assertEquals("活动尚未开始", itemText(flash, 3, R.id.flash_time));
		a.findViewById(R.id.today_limit_left_frame).performClick();
		assertEquals("205", next(a, SpiceFoodActivity.class).getStringExtra("DISH_ID"));
		// The bound row carries the click itself, so clicking the detached view from getView opens
		// the dish.
		flash.getAdapter().getView(1, null, flash).performClick();
		assertEquals("203", next(a, SpiceFoodActivity.class).getStringExtra("DISH_ID"));
	}

	@Test
	public void todayReadsSalesWithMoreFieldsAndStopsItsCountdownsWhenClosed() {
		withATotal(() -> {
			// A controller is built so the test can drive the lifecycle through destroy.
			ActivityController<TodayPromotionActivity> c = Robolectric.buildActivity(TodayPromotionActivity.class).setup();
			ListView flash = (ListView) c.get().findViewById(R.id.today_flash_list);
			waitFor(() -> flash.getAdapter() != null && "东北大米".equals(text(c.get(), R.id.today_limited_text_right)));
			assertEquals(4, flash.getAdapter().getCount());
			View running = row(flash, 1);
			String left = text(running, R.id.flash_time);
			c.pause().stop().destroy();
			// Two seconds pass after destroy; an unchanged countdown text shows its ticking
			// stopped with the screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(left, text(running, R.id.flash_time));
		});
	}

	@Test
	public void flashSaleGrabsWithinTheLimitOnly() {
		TimeLimiteActivity a = open(TimeLimiteActivity.class);
		ListView list = (ListView) a.findViewById(R.id.timelimit_lv);
		waitFor(() -> list.getAdapter() != null);
		// The rows follow the stub's order: ended, running, sold out, not yet started.
		View ended = row(list, 0), running = row(list, 1), soldOut = row(list, 2), notYet = row(list, 3);
		assertEquals("活动已经结束!", text(ended, R.id.flash_end_tv));
		assertFalse(ended.findViewById(R.id.flash_qiang).isEnabled());
		assertEquals("被抢完了!", text(soldOut, R.id.flash_end_tv));
		assertFalse(soldOut.findViewById(R.id.flash_qiang).isEnabled());
		assertEquals(View.VISIBLE, notYet.findViewById(R.id.flash_befor_rl).getVisibility());
		assertEquals("59", text(notYet, R.id.befor_minute_tv));
		assertFalse(notYet.findViewById(R.id.flash_qiang).isEnabled());
		// The running sale caps each user at two and shows 30 left before any grab.
		assertEquals("【限购2份】", text(running, R.id.flash_max));
		assertTrue(text(running, R.id.flash_time).endsWith("余30份"));
		assertTrue(running.findViewById(R.id.flash_qiang).isEnabled());

		running.findViewById(R.id.flash_qiang).performClick();
		assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
		// Signed out, the grab button only toasts and starts login without extras.
		assertEquals(null, next(a, LoginActivity.class).getExtras());
		Store.User u = login("13800000003");
		for (int n = 1; n <= 2; n++) {
			Object before = list.getAdapter();
			// Each successful grab rebinds the list with a new adapter, so the test waits on that
			// change and on the cart count instead of a fixed delay.
			row(list, 1).findViewById(R.id.flash_qiang).performClick();
			// A final copy of n for the lambda.
			int count = n;
			waitFor(() -> u.carts.size() == 1 && u.carts.get(0).count == count && list.getAdapter() != before);
			assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		}
		row(list, 1).findViewById(R.id.flash_qiang).performClick();
		// The third grab is refused on screen with a toast, so the cart still holds two.
		assertEquals("已超出限购数!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, u.carts.get(0).count);
		// The remaining count drops by the grabs: 30 - 2 = 28.
		assertTrue(text(row(list, 1), R.id.flash_time).endsWith("余28份"));
		ListView cart = open(ShoppingCartActivity.class).findViewById(R.id.listView);
		waitFor(() -> cart.getAdapter().getCount() == 1);
		assertEquals("￥29.90", itemText(cart, 0, R.id.itemPrice)); // the sale's price, not 39.80
		// reopened, the screen has forgotten the grabs; the server refuses past the limit
		TimeLimiteActivity again = open(TimeLimiteActivity.class);
		ListView list2 = (ListView) again.findViewById(R.id.timelimit_lv);
		waitFor(() -> list2.getAdapter() != null);
		row(list2, 1).findViewById(R.id.flash_qiang).performClick();
		// The server answers status 466, shown in a dialog, and the cart count stays at 2.
		waitFor(() -> app().getString(R.string.http_status_code_466).equals(dialogText()));
		assertEquals(2, u.carts.get(0).count);
	}

	@Test
	public void flashSaleReadsMoreFieldsAndARecycledRowCountsDownItsOwnSale() {
		withATotal(() -> {
			ListView list = (ListView) open(TimeLimiteActivity.class).findViewById(R.id.timelimit_lv);
			waitFor(() -> list.getAdapter() != null);
			assertEquals(4, list.getAdapter().getCount());
			View v = row(list, 1); // running, counting down
			// Rebinding the same view to position 3 must replace its countdown; after two seconds,
			// text still showing the running sale's time would mean the old timer was still
			// writing to it.
			list.getAdapter().getView(3, v, list); // the same view, now for the sale not yet started
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals("活动尚未开始", text(v, R.id.flash_time));
		});
	}

	@Test
	public void newIngredientCategoriesOpenTheTabbedDishList() {
		// Adds 35 dishes to item 205's listing so the category spans two pages: 30 at first, 36
		// after one pull.
		CatalogTest.addItems("205", "走地鸡", 35);
		NewSpiceFoodCategoryActivity a = open(NewSpiceFoodCategoryActivity.class);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.scfl_expend_listview);
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		assertEquals(3, rows.getGroupCount()); // five categories, two a row
		// Each group row holds two categories; rl1 picks the second and expands the group.
		rows.getGroupView(0, false, null, list).findViewById(R.id.scfl_rl1).performClick();
		assertTrue(list.isGroupExpanded(0));
		GridView subs = (GridView) rows.getChildView(0, 0, true, null, list).findViewById(R.id.view_child_grid);
		assertEquals(6, subs.getAdapter().getCount()); // 米面粮油
		// rl0 switches the same group to the first category, whose grid has seven subcategories.
		rows.getGroupView(0, true, null, list).findViewById(R.id.scfl_rl0).performClick();
		subs = (GridView) rows.getChildView(0, 0, true, null, list).findViewById(R.id.view_child_grid);
		assertEquals(7, subs.getAdapter().getCount()); // 新鲜食材
		subs.getAdapter().getView(3, null, subs).performClick(); // 家禽类

		TestFragmentActivity tabs = follow(a, TestFragmentActivity.class);
		assertEquals("新鲜食材", text(tabs, R.id.sclb_top_title_tv));
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.sclb_viewpager);
		assertEquals(8, pager.getAdapter().getCount());
		// The pager opens on the clicked subcategory: position 3 plus the leading "全部" tab gives
		// page 4.
		assertEquals(4, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // the pages load 200 ms after they show
		GridView page = grid(((SCLB_FragmentPagerAdapter) pager.getAdapter()).getItem(4));
		// The first page holds 30 dishes.
		waitFor(() -> page.getCount() == 30);
		assertEquals("三黄鸡", itemText(page, 0, R.id.item0_name));
		assertEquals("¥ 36.00", itemText(page, 0, R.id.item0_detail_market_tv)); // its limited sale's price
		failing("category/dishes", () -> { // a failed pull ends, and the next pull asks the same page
			CatalogTest.pullUp((PullToRefreshGridView) ((View) page.getParent()));
			waitForToast(app().getString(R.string.http_status_code_460));
		});
		// After the failed pull, a new pull fetches the page that failed, adding the last six: 30
		// + 6 = 36.
		CatalogTest.pullUp((PullToRefreshGridView) ((View) page.getParent()));
		waitFor(() -> page.getCount() == 36);
		page.getAdapter().getView(0, null, page).performClick();
		// The first dish of the grid opens its detail with id 205.
		assertEquals("205", next(tabs, SpiceFoodActivity.class).getStringExtra("DISH_ID"));
		page.getAdapter().getView(0, null, page).findViewById(R.id.item0_detail_gwc_img).performClick();
		assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
		View bar = (View) pager.getParent();
		((ViewGroup) ((ViewGroup) bar).getChildAt(3)).getChildAt(1).performClick(); // 购物车
		Intent login = next(tabs, LoginActivity.class);
		// The cart entry sends the code 11001 with the login request.
		assertEquals(11001, login.getIntExtra("to_which_activity", 0));
		Store.User u = login("13800000004");
		// Signed in, the same cart icon adds the dish.
		page.getAdapter().getView(0, null, page).findViewById(R.id.item0_detail_gwc_img).performClick();
		waitFor(() -> u.carts.size() == 1);
		waitForToast("添加成功!");

		click((AdapterView<?>) tabs.findViewById(R.id.sclb_hrlist), 0); // the tab "全部"
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// Page 0 has its own fragment, which loads its first 30 dishes once shown.
		GridView all = grid(((SCLB_FragmentPagerAdapter) pager.getAdapter()).getItem(0));
		waitFor(() -> all.getCount() == 30);
	}

	/** Runs body while the sale answers carry one more field after their dishes. */
	private static void withATotal(Runnable body) {
		// Keeps the original handlers to restore in finally, so later tests see unchanged routes
		// even if body fails.
		Map<String, StubServer.Handler> old = new HashMap<>();
		for (String route : List.of("dishes/flashsale", "dishes/limitsale")) {
			StubServer.Handler h = StubServer.ROUTES.get(route);
			old.put(route, h);
			// Each wrapper captures its own h from this iteration, then adds the extra field to
			// the original answer.
			StubServer.ROUTES.put(route, req -> {
				JsonObject o = (JsonObject) h.handle(req);
				o.getAsJsonObject("data").addProperty("total", 4);
				return o;
			});
		}
		try {
			body.run();
		} finally {
			StubServer.ROUTES.putAll(old);
		}
	}

	/** A row as the list binds it, after its countdown's first tick. */
	private static View row(ListView list, int position) {
		// A null convertView gives a fresh view each call, so rows read in one test never share a
		// view.
		View row = list.getAdapter().getView(position, null, list);
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	private static GridView grid(android.support.v4.app.Fragment page) {
		// The fragment's view must exist, which it does only once the page has been created and
		// shown; getRefreshableView yields the inner GridView that holds the adapter.
		return ((PullToRefreshGridView) page.getView().findViewById(R.id.sclb_gv)).getRefreshableView();
	}
}
