/*
 * Tests the launcher with its bottom tab bar and the home tab it embeds, filled from Store's seed
 * data through the backend requests the app makes. Screen text is compared with Store items looked
 * up by seed id, using the NEW and HOT arrays. Each tap is checked by the next screen it started,
 * through the intent's target class and extras. The index helper opens the home tab and waits
 * until the top-5 list has laid out 5 rows, which tests that tap those rows need first. Two tests
 * run under failing for the merged dishes request and check the app's error dialog and the lists
 * left empty.
 */
package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renmetia.stub.Store;
import com.renmetia.ui.IndexNewActivity;
import com.renmetia.ui.LoginActivity;
import com.renmetia.ui.NewHomeActivity;
import com.renmetia.ui.SearchActivity;
import com.renmetia.ui.SpiceFoodActivity;
import com.renmetia.ui.TimeLimiteActivity;
import com.renmetia.ui.UserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher NewHomeActivity and its home tab IndexNewActivity, filled from the stand-in backend. */
public class HomeTest extends AppTest {

	/** Seed ids of the 7 newest items and of the 5 best sellers. */
	private static final String[] NEW = {"110", "208", "107", "207", "102", "221", "206"};
	/**
	 * HOT lists the top-5 list in its order: HOT[i] is row i.
	 */
	private static final String[] HOT = {"207", "221", "201", "208", "220"};

	@Test
	public void launcherShowsTheBottomBarHostsTheHomeTabAndHidesTheBar() {
		NewHomeActivity home = open(NewHomeActivity.class);
		assertEquals("首页", text(home, R.id.tab_main));
		TabHost tabs = (TabHost) home.findViewById(R.id.tabhost);
		// The home tab is selected at start; its content is an intent for IndexNewActivity, read
		// back through the TabHost shadow.
		assertEquals(NewHomeActivity.TAB_MAIN, tabs.getCurrentTabTag());
		assertEquals(IndexNewActivity.class.getName(),
				shadowOf(shadowOf(tabs).getSpecByTag(NewHomeActivity.TAB_MAIN)).getContentAsIntent().getComponent().getClassName());
		home.findViewById(R.id.tab_caipin).performClick();
		assertEquals(NewHomeActivity.TAB_DISH_CATEGORY, tabs.getCurrentTabTag());
		home.findViewById(R.id.tab_geren).performClick();
		// Signed out, the personal tab opens login with 11008 as the screen to continue to; the
		// cart below carries 11001.
		assertEquals(11008, next(home, LoginActivity.class).getIntExtra("to_which_activity", 0));
		home.findViewById(R.id.bottom_cart).performClick();
		assertEquals(11001, next(home, LoginActivity.class).getIntExtra("to_which_activity", 0));

		View xian = home.findViewById(R.id.buttom_xian), bar0 = home.findViewById(R.id.bottom_rl0);
		// Hiding the bar is animated; a second of looper time lets it finish and show the small
		// button xian that restores the bar.
		home.findViewById(R.id.bottom_hide).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, xian.getVisibility());
		xian.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the tap the small button is gone and the first bar row is visible again.
		assertEquals(View.GONE, xian.getVisibility());
		assertEquals(View.VISIBLE, bar0.getVisibility());
	}

	@Test
	public void exitMenuAsksThenClosesEveryScreen() {
		NewHomeActivity home = open(NewHomeActivity.class);
		IndexNewActivity index = open(IndexNewActivity.class);
		// Both activities are open so the test can see that exit finishes more than the one whose
		// menu was used.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("退出", menu.findItem(R.id.menu_exit).getTitle().toString());
		// Selecting exit only asks; nothing finishes until the dialog's positive button is clicked
		// and the looper runs.
		home.onOptionsItemSelected(menu.findItem(R.id.menu_exit));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出送菜宝？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertTrue(index.isFinishing());
	}

	@Test
	public void homeTabShowsAdsNewDishesFeaturedAndTop5AndOpensTheirDishes() {
		IndexNewActivity index = index();
		ViewPager ads = (ViewPager) index.findViewById(R.id.index_product_images_container);
		// The ad pager has no adapter until the ads arrive, so the test waits; 3 ads give 3
		// indicator dots.
		waitFor(() -> ads.getAdapter() != null);
		assertEquals(3, ads.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) index.findViewById(R.id.index_product_images_indicator)).getChildCount());
		// The 7 new-dish texts have ids index_fl_xc_tv0 to index_fl_xc_tv6, found by name; each
		// reads name, a newline, then ¥ price/measure+unit, e.g. price 13.90, measure 500, unit 克
		// give "¥ 13.90/500克".
		for (int i = 0; i < 7; i++) {
			Store.Item item = Store.itemById.get(NEW[i]);
			assertEquals(item.name + "\n¥ " + item.price + "/" + item.measure + item.unit,
					text(index, index.getResources().getIdentifier("index_fl_xc_tv" + i, "id", index.getPackageName())));
		}
		ListView top5 = (ListView) index.findViewById(R.id.index_top5_listview);
		assertEquals(5, top5.getAdapter().getCount());
		assertEquals(Store.itemById.get(HOT[0]).name, text(top5.getChildAt(0), R.id.index_top_item_tv));
		ViewPager best = (ViewPager) index.findViewById(R.id.index_jptj_images_container);
		// The featured pager has 4 pages; its title puts the name of item 201, the dish its first
		// page opens, in 【】.
		assertEquals(4, best.getAdapter().getCount());
		assertEquals("【" + Store.itemById.get("201").name + "】", text(index, R.id.index_jptj_conten_title));

		// Tile ll6 is the seventh new dish, so it opens NEW[6].
		index.findViewById(R.id.index_cx_ll6).performClick();
		assertDish(index, NEW[6]);
		best.getChildAt(0).performClick();
		// The looper runs before the check, so a start that the featured page posts is recorded
		// before next reads it.
		shadowOf(Looper.getMainLooper()).idle();
		assertDish(index, "201");
		// Row 2 of the top-5 list opens HOT[2]; the view, position and id passed all point at row
		// 2.
		top5.performItemClick(top5.getChildAt(2), 2, 2);
		assertDish(index, HOT[2]);
	}

	@Test
	public void shortcutsOpenSearchCategoriesFlashSalePersonalAndCart() {
		IndexNewActivity index = open(IndexNewActivity.class);
		index.findViewById(R.id.index_search_rl).performClick();
		next(index, SearchActivity.class);
		index.findViewById(R.id.index_fenlei_caipin).performClick();
		// The dish-category shortcut is checked by its tab-tag extra alone.
		assertEquals(NewHomeActivity.TAB_DISH_CATEGORY, next(index).getStringExtra("HOME_TAB_TAG"));
		index.findViewById(R.id.index_fenlei_shicai).performClick();
		Intent category = next(index, NewHomeActivity.class);
		// The food-category intent is given to a new launcher to show it lands on the food tab
		// with that tab's label in the pressed colour.
		NewHomeActivity home = open(NewHomeActivity.class, category);
		assertEquals(NewHomeActivity.TAB_SPICE_FOOD_CATEGORY, ((TabHost) home.findViewById(R.id.tabhost)).getCurrentTabTag());
		assertEquals(home.getResources().getColor(R.color.sclb_bottom_press),
				((TextView) home.findViewById(R.id.tab_shicai)).getCurrentTextColor());
		index.findViewById(R.id.index_fenlei_xianshi).performClick();
		next(index, TimeLimiteActivity.class);
		index.findViewById(R.id.index_fenlei_geren).performClick();
		assertEquals(11008, next(index, LoginActivity.class).getIntExtra("to_which_activity", 0));
		index.findViewById(R.id.index_call_cart).performClick();
		// Signed out, the cart shortcut goes to login with 11001, as the bottom cart does.
		assertEquals(11001, next(index).getIntExtra("to_which_activity", 0));
		// After login the user icon opens the user centre instead of login.
		login("13800000041");
		index.findViewById(R.id.index_user).performClick();
		next(index, UserCenterActivity.class);
	}

	@Test
	public void firstRunHintPlaysOnceAndASecondBackExits() {
		// The hint is set on resume; Robolectric ends it once the screen is drawn.
		assertNotNull(Robolectric.buildActivity(IndexNewActivity.class).create().start().resume().get()
				.findViewById(R.id.index_fenlei_xianshi).getAnimation());
		// A second instance gets no hint animation, so the hint plays only on the first run.
		IndexNewActivity again = Robolectric.buildActivity(IndexNewActivity.class).create().start().resume().get();
		assertNull(again.findViewById(R.id.index_fenlei_xianshi).getAnimation());
		// The first back only toasts and keeps the screen open; only a second back finishes it.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void top5CartIconAddsTheDishForTheSignedInUserOnly() {
		IndexNewActivity index = index();
		ListView top5 = (ListView) index.findViewById(R.id.index_top5_listview);
		// Signed out, row 1's cart icon toasts and adds nothing.
		top5.getChildAt(1).findViewById(R.id.index_top_item_gwc_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
		// login returns the Store user, whose cart is read after the add: one line holding HOT[1]
		// with count 1.
		Store.User user = login("13800000042");
		top5.getChildAt(1).findViewById(R.id.index_top_item_gwc_img).performClick();
		waitForToast("添加成功!");
		assertEquals(HOT[1], user.carts.get(0).id);
		assertEquals(1, user.carts.get(0).count);
	}

	@Test
	public void backendErrorShowsTheAppsMessage() {
		failing("homepage/dishes/merge", () -> {
			IndexNewActivity index = open(IndexNewActivity.class);
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			assertEquals("服务器异常，请稍后再试", dialogText());
			// With the request failing, the top-5 adapter is set but holds no rows.
			assertEquals(0, ((ListView) index.findViewById(R.id.index_top5_listview)).getAdapter().getCount());
		});
	}

	@Test
	public void newDishTilesOpenNothingBeforeTheDishesLoad() {
		failing("homepage/dishes/merge", () -> {
			IndexNewActivity index = open(IndexNewActivity.class);
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			// Before any dishes have loaded, tile 0 starts nothing and next returns null.
			index.findViewById(R.id.index_cx_ll0).performClick();
			assertNull(next(index));
		});
	}

	/** The home tab as NewHomeActivity sets it up, once its top-5 list is filled from the backend. */
	private static IndexNewActivity index() {
		IndexNewActivity index = open(IndexNewActivity.class);
		ListView top5 = (ListView) index.findViewById(R.id.index_top5_listview);
		// Uses the child count, not the adapter count, because tests click laid-out rows through
		// getChildAt.
		waitFor(() -> top5.getChildCount() == 5);
		return index;
	}

	private static void assertDish(Activity from, String id) {
		// The dish screen receives the seed id as the DISH_ID string extra.
		assertEquals(id, next(from, SpiceFoodActivity.class).getStringExtra("DISH_ID"));
	}
}
