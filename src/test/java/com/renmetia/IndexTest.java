/*
 * Tests the older home screen and a tap-mapping test screen under Robolectric, using seed data
 * from Store. openIndex waits until all four section adapters have rows and lays them out, so
 * later taps can use getChildAt. Taps are checked through nextScreen, which turns the next started
 * intent into its short class name and chosen extras, so a single string compares both the target
 * and its data. The side panel's state is read from the left margins of the panel and of the main
 * frame, which touch moves by replaying down, move and up events. testActivityMapsTapsToRegions
 * reads the region numbers that screen logs under the tag ffc.
 */
package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;
import com.renmetia.ui.AboutUsActivity;
import com.renmetia.ui.AccountDetail;
import com.renmetia.ui.CustomServiceActivity;
import com.renmetia.ui.IndexActivity;
import com.renmetia.ui.MyAccount;
import com.renmetia.ui.MyCoupon;
import com.renmetia.ui.MyCredits;
import com.renmetia.ui.MyOrder;
import com.renmetia.ui.MyUserMoneyActivity;
import com.renmetia.ui.ReChargeActivity;
import com.renmetia.ui.TestActivity;
import com.renmetia.widgets.jazzviewpager.JazzyViewPager;
import com.renmetia.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The older home screen IndexActivity (carousel, fresh and hot sections, side panel, search and scan), TestActivity. */
public class IndexTest extends AppTest {

	private static IndexActivity openIndex() {
		IndexActivity a = open(IndexActivity.class);
		// All four must be non-empty, because waiting for one section does not show that the
		// others have loaded, and tests tap rows in each.
		waitFor(() -> adapterCount(a, R.id.hotSaleGridview) > 0 && adapterCount(a, R.id.Fresh_list_id) > 0
				&& adapterCount(a, R.id.hot_list_id) > 0 && adapterCount(a, R.id.freshGridView) > 0);
		shadowOf(Looper.getMainLooper()).idle(); // lays the new rows out
		return a;
	}

	private static int adapterCount(Activity a, int id) {
		AdapterView<?> v = a.findViewById(id);
		// A view with no adapter yet counts as 0, so the wait can poll before anything loads.
		return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	/** The next screen the activity started: its class name, then its extras by key in order. */
	private static String nextScreen(Activity a, String... keys) {
		Intent i = next(a);
		// Keeps only the part after the last dot, e.g. ".ui.MyOrder" gives "MyOrder"; each
		// requested extra follows after a space, and a key missing from the extras appends "null".
		StringBuilder s = new StringBuilder(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		for (String k : keys) s.append(' ').append(i.getExtras().get(k));
		return s.toString();
	}

	private static void touch(View v, float x, float y, float upX, float upY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move is sent only when the x coordinates differ, so equal x gives a plain tap and a
		// change in y alone sends no move; the event times 0, 50 and 100 ms after the down keep
		// the events in order.
		if (upX != x) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, upX, upY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, upX, upY, 0));
	}

	private static int margin(View v) {
		// Both frames use RelativeLayout params; the panel's margin goes from -max when closed to
		// 0 when open, and the main frame's from 0 to max.
		return ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin;
	}

	@Test
	public void carouselFreshAndHotSectionsLoad() {
		IndexActivity a = openIndex();
		JazzyViewPager pager = a.findViewById(R.id.index_product_images_container);
		waitFor(() -> pager.getAdapter() != null);
		LinearLayout dots = a.findViewById(R.id.index_product_images_indicator);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// After 3 s of looper time the carousel has moved on once, to page 1, and dot 1 shows the
		// current-page drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.android_activities_cur, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		GridView fresh = a.findViewById(R.id.freshGridView);
		assertEquals(4, fresh.getAdapter().getCount());
		View tile = fresh.getChildAt(0);
		assertEquals("精品五花肉", text(tile, R.id.grid_name));
		assertEquals("特惠价:￥13.90/500克", text(tile, R.id.grid_price));
		assertEquals("原价:￥15.80/500克", text(tile, R.id.grid_promotePrice));
		assertEquals(8, adapterCount(a, R.id.Fresh_list_id)); // 7 sub-categories of 新鲜食材 and 更多
		GridView hot = a.findViewById(R.id.hotSaleGridview);
		View hotTile = hot.getChildAt(0);
		// Hot tiles reuse the same three text ids for the name, the sold count and the current
		// price.
		assertEquals("红烧肉 已售326份 现价:38.00元",
				text(hotTile, R.id.grid_name) + " " + text(hotTile, R.id.grid_price) + " " + text(hotTile, R.id.grid_promotePrice));
		assertEquals(4, hot.getAdapter().getCount());
		assertEquals(4, adapterCount(a, R.id.HotFoodGridview));
		assertEquals(5, adapterCount(a, R.id.hot_list_id)); // 4 sub-categories of 热门菜品 and 更多
	}

	@Test
	public void sectionAndShortcutTapsOpenTheCategoryTabListOrDish() {
		IndexActivity a = openIndex();
		GridView fresh = a.findViewById(R.id.freshGridView);
		fresh.getChildAt(0).performClick();
		// A fresh tile opens the food screen and also sets the application's current dish to 201.
		assertEquals("SpiceFoodActivity 201", nextScreen(a, "DISH_ID"));
		assertEquals("201", app().currentDishEntry.getId());
		GridView hot = a.findViewById(R.id.hotSaleGridview);
		hot.getChildAt(1).performClick();
		// Hot tiles open the dish details screen instead, with their own ids.
		assertEquals("DishDetailsActivity 102", nextScreen(a, "DISH_ID"));
		GridView hotFood = a.findViewById(R.id.HotFoodGridview);
		hotFood.getChildAt(0).performClick();
		assertEquals("DishDetailsActivity 105", nextScreen(a, "DISH_ID"));

		AdapterView<?> freshList = a.findViewById(R.id.Fresh_list_id), hotList = a.findViewById(R.id.hot_list_id);
		freshList.performItemClick(freshList.getChildAt(0), 0, 0);
		// A sub-category row opens the search list with its category id as keyword and a
		// result-kind code, 10002 here and 100001 for hot; the last row, 更多, opens the launcher on
		// a category tab.
		assertEquals("SpiceFoodListActivity 21 10002", nextScreen(a, "search_result_key_word", "show_which_result"));
		freshList.performItemClick(freshList.getChildAt(7), 7, 7);
		assertEquals("NewHomeActivity SPICE_FOOD_CATEGORY_ACTIVITY", nextScreen(a, "HOME_TAB_TAG"));
		hotList.performItemClick(hotList.getChildAt(1), 1, 1);
		assertEquals("SpiceFoodListActivity 12 100001", nextScreen(a, "search_result_key_word", "show_which_result"));
		hotList.performItemClick(hotList.getChildAt(4), 4, 4);
		assertEquals("NewHomeActivity DISH_CATEGORY_ACTIVITY", nextScreen(a, "HOME_TAB_TAG"));
		a.findViewById(R.id.FreshIngredients).performClick();
		assertEquals("NewHomeActivity SPICE_FOOD_CATEGORY_ACTIVITY", nextScreen(a, "HOME_TAB_TAG"));
		a.findViewById(R.id.HotSale).performClick();
		assertEquals("NewHomeActivity DISH_CATEGORY_ACTIVITY", nextScreen(a, "HOME_TAB_TAG"));

		a.findViewById(R.id.index_today_promotion_btn).performClick();
		assertEquals("NewHomeActivity TODAY_PROMOTION_ACTIVITY", nextScreen(a, "HOME_TAB_TAG"));
		a.findViewById(R.id.index_order_btn).performClick();
		assertEquals("NewHomeActivity SPICE_FOOD_CATEGORY_ACTIVITY", nextScreen(a, "HOME_TAB_TAG"));
		a.findViewById(R.id.index_collect_btn).performClick();
		assertEquals("NewHomeActivity DISH_CATEGORY_ACTIVITY", nextScreen(a, "HOME_TAB_TAG"));
		// Smart select only toasts and starts nothing.
		a.findViewById(R.id.index_smart_select_btn).performClick();
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
	}

	@Test
	public void sidePanelOpensWhenLoggedInAndEachEntryOpensItsScreen() {
		Store.User u = login("13800000012");
		// The token is also stored in the user preferences so the exit entry can be shown to clear
		// it.
		app().getSharedPreferences("user", 0).edit().putString("token", u.token).commit();
		IndexActivity a = openIndex();
		View panel = a.findViewById(R.id.activity_index_left), mid = a.findViewById(R.id.activity_index_mid);
		// The panel width max is the full distance the panel opens; while closed the panel sits at
		// -max.
		int max = panel.getWidth();
		assertTrue(max > 0);
		assertEquals(-max, margin(panel));
		assertEquals(u.username, text(a, R.id.set_customer_num));

		a.findViewById(R.id.index_user).performClick();
		// Opening shifts the main frame right by max and brings the panel to 0.
		assertEquals(max, margin(mid));
		assertEquals(0, margin(panel));
		int[][] entries = { { R.id.set_my_coupon_img }, { R.id.set_my_remain_img }, { R.id.set_recharge_btn_img },
				{ R.id.set_my_order_frame }, { R.id.set_my_account_frame }, { R.id.set_account_detail_frame },
				{ R.id.set_my_credit_frame }, { R.id.set_my_service_frame }, { R.id.set_about_us_frame } };
		Class<?>[] screens = { MyCoupon.class, MyUserMoneyActivity.class, ReChargeActivity.class, MyOrder.class,
				MyAccount.class, AccountDetail.class, MyCredits.class, CustomServiceActivity.class, AboutUsActivity.class };
		// Each entry gets a plain tap at (5,5) and must start the screen at the same index in
		// screens.
		for (int i = 0; i < entries.length; i++) {
			touch(a.findViewById(entries[i][0]), 5, 5, 5, 5);
			assertEquals(screens[i].getSimpleName(), nextScreen(a));
		}
		// The version entry starts nothing; its toast is checked with waitForToast rather than at
		// once.
		touch(a.findViewById(R.id.set_new_version_frame), 5, 5, 5, 5);
		assertNull(next(a));
		waitForToast("当前已是最新版本");

		// Exit clears the app's user and the stored token and closes the panel; the user icon then
		// leads to login with 11008 and leaves the frame closed.
		touch(a.findViewById(R.id.set_exit_btn), 5, 5, 5, 5);
		assertNull(app().user);
		assertEquals("", app().getSharedPreferences("user", 0).getString("token", ""));
		assertEquals(0, margin(mid));
		assertEquals(-max, margin(panel));
		a.findViewById(R.id.index_user).performClick();
		assertEquals("LoginActivity 11008", nextScreen(a, "to_which_activity"));
		assertEquals(0, margin(mid));
	}

	@Test
	public void panelIsDraggedOpenOrClosedAndTappedClosed() {
		login("13800000012");
		IndexActivity a = openIndex();
		View panel = a.findViewById(R.id.activity_index_left), mid = a.findViewById(R.id.activity_index_mid);
		// e.g. with max 300 and a 480 px window, half is 240: the opening drag goes from 5 to 265,
		// the short drag back moves 30 px and the closing drag moves 290 px.
		int max = panel.getWidth(), half = a.getWindow().getDecorView().getWidth() / 2;
		touch(mid, 5, 300, 5 + half + 20, 300); // from the strip left of the content
		assertEquals(max, margin(mid));
		touch(mid, max + 20, 300, max + 20 - (max - half) / 2, 300); // a short drag back snaps open again
		assertEquals(max, margin(mid));
		touch(mid, max + 20, 300, 30, 300); // a long one closes it
		assertEquals(0, margin(mid));
		assertEquals(-max, margin(panel));
		a.findViewById(R.id.index_user).performClick();
		touch(mid, max + 20, 300, max + 20, 300); // a tap on the main frame closes it
		assertEquals(0, margin(mid));
		// The closing tap starts no screen.
		assertNull(next(a));
	}

	@Test
	public void panelFollowsTheFingerOverSeveralMoves() {
		login("13800000012");
		IndexActivity a = openIndex();
		View mid = a.findViewById(R.id.activity_index_mid);
		long t = SystemClock.uptimeMillis();
		mid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
		// Moves to x 45, 65 and 85 after a down at 5; the margin ends at 80, which is 85 minus 5,
		// so the frame follows the finger's whole travel and not just the last step.
		for (int x = 45; x <= 85; x += 20) mid.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
		assertEquals(80, margin(mid));
	}

	@Test
	public void customerServiceGoesToLoginWhenLoggedOut() {
		IndexActivity a = openIndex();
		View call = a.findViewById(R.id.index_call_fram);
		long t = SystemClock.uptimeMillis();
		// A single down event is enough for the call frame to start a screen.
		call.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Signed out, the call frame goes to login with 11009.
		assertEquals("LoginActivity 11009", nextScreen(a, "to_which_activity"));
		login("13800000012");
		call.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("CustomServiceActivity", nextScreen(a));
		// Each down started exactly one screen; none is left over.
		assertNull(next(a));
	}

	@Test
	public void searchBoxOpensSearchAndTheScanEntryOpensTheScanner() {
		IndexActivity a = openIndex();
		a.findViewById(R.id.index_search_edit).performClick();
		assertEquals("SearchActivity", nextScreen(a));
		a.findViewById(R.id.index_search_image).performClick();
		// The scan image opens a popup, found through the application shadow's latest popup
		// window.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.search_camera_btn).performClick();
		// The camera and colour entries only toast; the barcode entry closes the popup and opens
		// the scanner.
		assertEquals("拍照购", ShadowToast.getTextOfLatestToast());
		popup.getContentView().findViewById(R.id.color_shopping_btn).performClick();
		assertEquals("颜色购", ShadowToast.getTextOfLatestToast());
		popup.getContentView().findViewById(R.id.search_barcode_btn).performClick();
		assertTrue(!popup.isShowing());
		next(a, CaptureActivity.class);
	}

	@Test
	public void noAdsShowThePlaceholder() {
		// With no ads the pager gets a single placeholder page, the dots are hidden, and that page
		// still gets an image.
		Store.ads.clear();
		IndexActivity a = openIndex();
		JazzyViewPager pager = a.findViewById(R.id.index_product_images_container);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.index_product_images_indicator).getVisibility());
		waitFor(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
	}

	@Test
	public void sectionsWithoutCategoriesKeepTheirMoreButton() {
		// Every category request answers with an empty categorys list; each section list then
		// holds only its 更多 row.
		answering("category", req -> StubServer.ok(StubServer.obj("categorys", List.of())), () -> {
			IndexActivity a = open(IndexActivity.class);
			waitFor(() -> adapterCount(a, R.id.Fresh_list_id) == 1 && adapterCount(a, R.id.hot_list_id) == 1);
		});
	}

	@Test
	public void testActivityMapsTapsToRegions() {
		TestActivity a = open(TestActivity.class);
		View img = a.findViewById(R.id.index_fenlei_img);
		waitFor(() -> img.getWidth() > 0);
		int w = img.getWidth(), h = img.getHeight();
		// Tap points are fractions of the image size; the fifth, near the top-left corner, falls
		// in no region.
		float[][] taps = { { .29f, .16f }, { .62f, .2f }, { .2f, .5f }, { .4f, .75f }, { .05f, .05f } };
		for (float[] p : taps) touch(img, w * p[0], h * p[1], w * p[0], h * p[1]);
		// The same point dragged 20 px is not treated as a tap and adds no flag entry.
		touch(img, w * .29f, h * .16f, w * .29f + 20, h * .16f); // moved too far: not a tap
		StringBuilder flags = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("ffc")) {
			// The region number is the text after the 7 characters of "flag ==", up to the first
			// space.
			if (l.msg.startsWith("flag ==")) flags.append(l.msg.substring(7).split(" ")[0]).append(',');
		}
		// Regions 0, 1, 2 and 7 for the first four taps and -1 for the corner; the five entries
		// show that the dragged tap logged nothing.
		assertEquals("0,1,2,7,-1,", flags.toString());
	}
}
