/*
 * Drives the cart screens against the backend with data set up per test. Each test signs in a new
 * user with login, seeds that user's Store lines through put and recipe, opens a screen and waits
 * on the main looper for the backend's answer. It then checks both the rows and totals on screen
 * and the user's lines in Store. The tests can share Store because AppTest resets it before each
 * one. The pay, date and address pickers and the refresh list's title buttons are checked here as
 * well.
 */
package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renmetia.bean.BaseCartItem;
import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;
import com.renmetia.ui.Activity_Pay;
import com.renmetia.ui.AddressDateActivity;
import com.renmetia.ui.AddressListActivity;
import com.renmetia.ui.NewShoppingCartActivity;
import com.renmetia.ui.OrderActivity;
import com.renmetia.ui.ShoppingCartActivity;
import com.renmetia.ui.base.BaseRefreshListActivity;
import com.renmetia.widgets.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CartTest extends AppTest {

	/** Puts count of an item into the user's cart, as the add buttons of the dish screens do; returns the cartid. */
	static String put(Store.User u, String itemId, int count) {
		// Store.nextId gives each line its own cartid, so a test can find that line again later,
		// as the delete and checkout checks do. foodType is copied from the item so that the
		// cart's kind tabs and pages sort the line.
		Store.CartLine l = new Store.CartLine();
		l.cartid = Store.nextId();
		l.id = itemId;
		l.foodType = Store.item(itemId).type;
		l.count = count;
		// Lines are appended, so the order of put and recipe calls is the order the tests expect
		// for rows; the first put is row 0.
		u.carts.add(l);
		return l.cartid;
	}

	/** A smart-select recipe line of one each of the items. */
	static String recipe(Store.User u, String name, String... itemIds) {
		Store.CartLine l = new Store.CartLine();
		l.cartid = Store.nextId();
		// "3" is the kind the smart-select tab and the third NewShoppingCart page show.
		l.foodType = "3";
		l.name = name;
		l.count = 1;
		l.mydishes = new ArrayList<>();
		// Each ingredient is a nested line with only id and count set. The cart joins their names,
		// as row 2's materialValues shows for 207 and 206.
		for (String id : itemIds) {
			Store.CartLine d = new Store.CartLine();
			d.id = id;
			d.count = 1;
			l.mydishes.add(d);
		}
		u.carts.add(l);
		return l.cartid;
	}

	/** Runs body while the backend answers route with {"data":{}}: no list at all. */
	static void answeringNoList(String route, Runnable body) {
		// The answer's data is an empty object with no cart list in it.
		answering(route, req -> StubServer.ok(new JsonObject()), body);
	}

	/**
	 * A null convertView makes a fresh row each time, so the tests fetch a row again after each
	 * change instead of keeping an old one.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Opens the cart as the app does and waits for its lines (rows of them) and total. */
	private static ShoppingCartActivity openCart(int rows) {
		ShoppingCartActivity cart = open(ShoppingCartActivity.class);
		ListView list = cart.findViewById(R.id.listView);
		// The total is waited for as well, so that assertions on it don't read it before the load
		// has set it.
		waitFor(() -> list.getAdapter().getCount() == rows && text(cart, R.id.bottomAmountTextView).length() > 0);
		return cart;
	}

	@Test
	public void cartListsItemsWithTotalsAndChangesQuantities() {
		Store.User u = login("13900000001");
		String dish = put(u, "101", 2);
		put(u, "207", 3);
		recipe(u, "番茄炒蛋套餐", "207", "206");
		ShoppingCartActivity cart = openCart(3);
		ListView list = cart.findViewById(R.id.listView);
		assertEquals("购物车", text(cart, R.id.onlyBackTitle));
		assertEquals("红烧肉", text(row(list, 0), R.id.itemName));
		assertEquals("￥32.00", text(row(list, 0), R.id.itemPrice));
		assertEquals("/1份", text(row(list, 0), R.id.itemMeasure));
		assertEquals("西红柿,农家土鸡蛋", text(row(list, 2), R.id.materialValues));
		assertEquals("￥22.50", text(row(list, 2), R.id.itemPrice));

		// This ticks every line. The total is 2×32.00 + 3×4.50 + 22.50 = 100.00 over 2+3+1 = 6
		// items.
		cart.findViewById(R.id.countCheckBox).performClick();
		assertEquals("总金额:￥100.00", text(cart, R.id.bottomAmountTextView));
		assertEquals(" 共6件商品", text(cart, R.id.countCheckBox));

		// The new count is read back from the adapter and then from Store, which shows that it
		// went through the backend. The total becomes 3×32.00 + 36.00 = 132.00.
		row(list, 0).findViewById(R.id.btnPlus).performClick();
		waitFor(() -> "3".equals(((BaseCartItem) list.getAdapter().getItem(0)).getCount()));
		assertEquals(3, u.carts.get(0).count);
		assertEquals("总金额:￥132.00", text(cart, R.id.bottomAmountTextView));
		row(list, 0).findViewById(R.id.btnMinus).performClick();
		waitFor(() -> "2".equals(((BaseCartItem) list.getAdapter().getItem(0)).getCount()));

		// more than the stock: the server refuses with 466 and the cart shows its stock dialog
		Store.item("101").stock = 2;
		// The count is 2 and the stock is 2, so asking for 3 is refused. The line's count and
		// cartid must stay unchanged.
		row(list, 0).findViewById(R.id.btnPlus).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
		assertEquals(app().getString(R.string.http_status_code_466), dialogText());
		assertEquals(2, u.carts.get(0).count);
		assertEquals(dish, u.carts.get(0).cartid);
	}

	@Test
	public void cartFiltersDeletesAndGoesToCheckout() {
		Store.User u = login("13900000002");
		String dish = put(u, "101", 2);
		String tomato = put(u, "207", 3);
		String recipe = recipe(u, "番茄炒蛋套餐", "207", "206");
		ShoppingCartActivity cart = openCart(3);
		ListView list = cart.findViewById(R.id.listView);

		// Each tab reloads the list. The dish tab keeps only item 101 and the smart-select tab
		// only the recipe.
		cart.findViewById(R.id.sortBarDish).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		cart.findViewById(R.id.sortBarSmartSelect).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && "3".equals(((BaseCartItem) list.getAdapter().getItem(0)).getFoodType()));
		cart.findViewById(R.id.sortBarAll).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);

		// Row 1 is the 207 line, so it is removed from Store by its cartid.
		row(list, 1).findViewById(R.id.cartItemDeleteBtn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, u.carts.size());
		assertTrue(u.carts.stream().noneMatch(l -> l.cartid.equals(tomato)));

		// Nothing is ticked yet, so the commit only shows a toast. Ticking rows 0 and 1 then gives
		// 64.00 + 22.50 = 86.50.
		cart.findViewById(R.id.commitOrder).performClick();
		assertEquals("请选择提交内容", ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.cartItemCheckBox).performClick();
		row(list, 1).findViewById(R.id.cartItemCheckBox).performClick();
		assertEquals("总金额:￥86.50", text(cart, R.id.bottomAmountTextView));
		cart.findViewById(R.id.commitOrder).performClick();
		Intent next = next(cart, OrderActivity.class);
		// The chosen cartids go to the next screen as a JSON array in row order, and the amount
		// goes with two decimals.
		assertEquals("[\"" + dish + "\",\"" + recipe + "\"]", next.getStringExtra("responseInfo"));
		assertEquals("86.50", next.getStringExtra("amount"));
	}

	@Test
	public void cartKeepsItsTabWhenTheUserComesBack() {
		Store.User u = login("13900000005");
		put(u, "101", 1);
		put(u, "207", 1);
		// The controller is kept so the test can drive the lifecycle itself.
		ActivityController<ShoppingCartActivity> c = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
		ListView list = c.get().findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		c.get().findViewById(R.id.sortBarDish).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// This line is added while the screen is open. After the restart the list reloads, and the
		// dish tab must still be active: 101 and 102 give 2 rows, where all lines would give 3.
		put(u, "102", 1);
		c.pause().stop().restart().resume();
		// The wait is for more than one row, not exactly two, so that a reload showing 3 rows ends
		// the wait and fails the assertion rather than timing out.
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals(2, list.getAdapter().getCount()); // the dishes, as the tab still shows
	}

	@Test
	public void emptyCartHasNothingToCheckOut() {
		login("13900000003");
		ShoppingCartActivity cart = openCart(0);
		// The empty total has no decimals, unlike the totals worked out above.
		assertEquals("总金额:￥0", text(cart, R.id.bottomAmountTextView));
		cart.findViewById(R.id.commitOrder).performClick();
		assertEquals("请选择提交内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cartWithoutLinesOrThatFailedLeavesNoSpinner() {
		login("13900000006");
		// The first case passes only if the total text is still set when data holds no list. The
		// second waits for the HTTP error dialog and then expects no progress dialog left showing.
		answeringNoList("getcart", () -> openCart(0));
		failing("getcart", () -> {
			open(ShoppingCartActivity.class);
			waitFor(() -> dialogText() != null);
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		});
	}

	@Test
	public void loggedOutCartShowsTheLoginHintAndAsksNothing() {
		// No user is set, so the hint shows and no dialog of any kind appears.
		ShoppingCartActivity cart = open(ShoppingCartActivity.class);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_no_login).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newCartShowsEachKindOnItsPage() {
		Store.User u = login("13900000004");
		put(u, "101", 1);
		put(u, "207", 2);
		put(u, "208", 1);
		recipe(u, "番茄炒蛋套餐", "207", "206");
		NewShoppingCartActivity a = open(NewShoppingCartActivity.class);
		ViewPager pager = a.findViewById(R.id.ViewPager);
		waitForAsTimePasses(() -> pages(pager).equals(Map.of("1", 1, "2", 2))); // the pages load 200 ms after they are made
		assertEquals("红烧肉", text(row((ListView) pager.getChildAt(0).findViewById(R.id.swipe_listview), 0), R.id.shopping_item_name));
		// The third tab moves the pager to item 2, and that page then holds the single recipe
		// line.
		a.findViewById(R.id.shoppingcart_tab3_rl).performClick();
		waitForAsTimePasses(() -> pager.getCurrentItem() == 2 && Integer.valueOf(1).equals(pages(pager).get("3")));
		a.findViewById(R.id.shoppingcart_back_rl).performClick();
		assertTrue(a.isFinishing());
	}

	/** foodType -> rows of each cart page the pager holds (pages still loading left out). */
	private static Map<String, Integer> pages(ViewPager pager) {
		// Pages are keyed by the foodType of their first line. A page that is empty looks the same
		// as one still loading, and a later page of the same kind overwrites an earlier one.
		Map<String, Integer> out = new HashMap<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListAdapter lines = ((ListView) pager.getChildAt(i).findViewById(R.id.swipe_listview)).getAdapter();
			if (lines.getCount() > 0) out.put(((BaseCartItem) lines.getItem(0)).getFoodType(), lines.getCount());
		}
		return out;
	}

	@Test
	public void payDateAndAddressPickersMarkTheChosenRow() {
		// Each pay row shows its own marker and hides the others.
		Activity_Pay pay = open(Activity_Pay.class);
		pay.findViewById(R.id.pay_type_aplay_rl).performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_aplay_select).getVisibility());
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.pay_daofu_select).getVisibility());
		pay.findViewById(R.id.pay_type_daofu_rl).performClick();
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.pay_aplay_select).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_daofu_select).getVisibility());
		pay.findViewById(R.id.pay_type_yue_rl).performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_yue_select).getVisibility());

		// The date list opens with row 1's afternoon marked. Choosing row 2's morning moves the
		// mark there.
		AddressDateActivity date = open(AddressDateActivity.class);
		ListView days = date.findViewById(R.id.addr_date_listview);
		assertEquals(4, days.getAdapter().getCount());
		assertEquals("[周一]", text(row(days, 2), R.id.date_item_weak));
		assertEquals(View.VISIBLE, row(days, 1).findViewById(R.id.date_item_select_afertnoon).getVisibility());
		row(days, 2).findViewById(R.id.date_item_rl_morning).performClick();
		assertEquals(View.VISIBLE, row(days, 2).findViewById(R.id.date_item_select_morning).getVisibility());
		assertEquals(View.INVISIBLE, row(days, 1).findViewById(R.id.date_item_select_afertnoon).getVisibility());

		// Row 1 opens marked. Unmarked rows are GONE, not INVISIBLE.
		AddressListActivity addresses = open(AddressListActivity.class);
		ListView list = addresses.findViewById(R.id.address_list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("刘德华1", text(row(list, 1), R.id.add_item_name_tv));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.add_item_select).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.add_item_select).getVisibility());
	}

	@Test
	public void refreshListTitleButtonsGoToCartAndBack() {
		// The right title button starts the cart, and the left one finishes the screen.
		BaseRefreshListActivity a = open(BaseRefreshListActivity.class);
		a.findViewById(R.id.title_right_btn).performClick();
		next(a, ShoppingCartActivity.class);
		a.findViewById(R.id.title_left_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
