/*
 * Robolectric tests of the two ways to build a recipe of one's own, run against stub routes. The
 * newer path goes from naming the recipe through paged ingredient picks to a result list where
 * quantities change and the recipe is saved or put in the cart. The older picker and result
 * screens are tested too, including editing a saved recipe. Picks travel through lists on the
 * application object (autoSelectedDishEntries, smartSelectedItems) and the name through
 * caipu_name, so helpers wait on those, while saved recipes and cart lines are checked on the stub
 * Store's user. Refusals show a dialog with the stub's status code, and settled counts requests
 * still queued in Volley.
 */
package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.renmetia.bean.BaseCartItem;
import com.renmetia.bean.DishEntry;
import com.renmetia.bean.SmartSelectedItemEntry;
import com.renmetia.stub.Smart;
import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;
import com.renmetia.ui.Caipu_Name_Activity;
import com.renmetia.ui.MyFavoriteActivity;
import com.renmetia.ui.NewSelectResultActivity;
import com.renmetia.ui.NewSmartSelectActivity;
import com.renmetia.ui.SmartSelectActivity;
import com.renmetia.ui.SmartSelectResultActivity;
import com.renmetia.ui.UserCenterActivity;
import com.renmetia.utils.volley.HttpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Smart select and custom recipes: the new flow (name, pages, result) and the old one (SSA, SSRA). */
public class SmartTest extends AppTest {

	@Test
	public void nameARecipeAndPickIngredientsAcrossPages() {
		login("13800000091");
		NewSmartSelectActivity pick = pickPages("红烧肉");
		ViewPager pager = pick.findViewById(R.id.newauto_viewpager);
		// dealData merged the seed's sections by name into ten pages
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			titles.append(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getArguments().getString("title")).append('|');
		assertEquals("新鲜食材-猪肉|新鲜食材-牛羊肉|肉副类|新鲜食材-家禽类,蛋类|新鲜食材-新鲜蔬菜|米面粮油|调味品|调味品-调味酱、果酱,蜂蜜|速冻食品|当季水果|",
				titles.toString());
		// The same ingredient is clicked twice, yet after one more pick from page 1 the selected
		// grid holds two entries, so the second click did not add a duplicate.
		page(pick, 0).performItemClick(null, 0, 0);
		page(pick, 0).performItemClick(null, 0, 0);
		// The arrow on a page moves the pager to the next one.
		pageView(pick, 0).findViewById(R.id.auto_right_tv).performClick();
		waitFor(() -> pager.getCurrentItem() == 1);
		// The page header shows only the part of the title after the dash.
		assertEquals("牛羊肉", ((TextView) pageView(pick, 1).findViewById(R.id.id_autoselect_name)).getText().toString());
		page(pick, 1).performItemClick(null, 0, 0);
		waitFor(() -> ((AdapterView<?>) pick.findViewById(R.id.newauto_selectedItemsGridView)).getAdapter().getCount() == 2);
		pick.findViewById(R.id.newauto_next_img).performClick();
		next(pick, NewSelectResultActivity.class);
	}

	@Test
	public void changeQuantitiesRemoveARowAndSaveTheRecipe() {
		Store.User u = login("13800000092");
		NewSmartSelectActivity pick = pickTwo("红烧肉");
		NewSelectResultActivity result = result(pick);
		ListView list = result.findViewById(R.id.result_listview);
		// Item 201 shows its unit price per 500 g.
		assertEquals("¥ 15.80/500克", text(list, 0, R.id.sel_res_item_jiage));
		list.getChildAt(0).findViewById(R.id.sel_res_item_jia_im).performClick();
		waitFor(() -> "2".equals(text(list, 0, R.id.sel_res_item_sl_et)));
		EditText qty = list.getChildAt(1).findViewById(R.id.sel_res_item_sl_et);
		// A touch up is sent first, as a user would focus the box before typing.
		qty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		qty.setText("5");
		list.getChildAt(0).findViewById(R.id.sel_res_item_jian_im).performClick();
		list.getChildAt(0).findViewById(R.id.sel_res_item_jia_im).performClick();
		list.getChildAt(0).findViewById(R.id.sel_res_item_jia_im).performClick();
		// Row 0 goes 2 - 1 + 1 + 1 = 3, while row 1 keeps the typed 5.
		waitFor(() -> "3".equals(text(list, 0, R.id.sel_res_item_sl_et)) && "5".equals(text(list, 1, R.id.sel_res_item_sl_et)));
		// Deleting row 0 drops 201, so the saved recipe holds only 203 with 5.
		list.getChildAt(0).findViewById(R.id.sel_res_item_delete_im).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		result.findViewById(R.id.result_bottom_addcaipu).performClick();
		waitForToast("添加成功!");
		UserCenterActivity centre = follow(result, UserCenterActivity.class);
		// Saving finishes both the result and the picker screens and opens the user centre.
		assertTrue(result.isFinishing() && pick.isFinishing());
		assertEquals(1, u.recipes.size());
		assertEquals("红烧肉", u.recipes.get(0).name);
		assertEquals(Map.of("203", 5), u.recipes.get(0).items);
		ListView mine = centre.findViewById(R.id.user_caipu_listview);
		waitFor(() -> mine.getAdapter().getCount() == 1);
		assertEquals("红烧肉", ((BaseCartItem) mine.getAdapter().getItem(0)).getName());
		assertEquals(View.GONE, centre.findViewById(R.id.user_caipu_empty_rl).getVisibility());
	}

	@Test
	public void addTheRecipeToTheCart() {
		Store.User u = login("13800000093");
		NewSelectResultActivity result = result(pickTwo("牛肉炖土豆"));
		result.findViewById(R.id.result_bottom_cart).performClick();
		waitForToast("添加成功!");
		assertEquals(1, u.carts.size());
		Store.CartLine line = u.carts.get(0);
		// A recipe put in the cart becomes one line of food type "3" holding each ingredient in
		// mydishes.
		assertEquals("3", line.foodType);
		assertEquals("牛肉炖土豆", line.name);
		assertEquals(2, line.mydishes.size());
		assertEquals(1, line.mydishes.get(1).count);
		// Unlike saving, adding to the cart leaves the result screen open.
		assertFalse(result.isFinishing());
	}

	@Test
	public void openASavedRecipeAndChangeIt() {
		Store.User u = login("13800000094");
		Smart.Recipe r = saved(u, "家常小炒");
		MyFavoriteActivity favourites = open(MyFavoriteActivity.class);
		ListView saved = favourites.findViewById(R.id.listView);
		waitFor(() -> saved.getAdapter().getCount() == 1);
		saved.getAdapter().getView(0, null, saved).findViewById(R.id.cartItemModifyBtn).performClick();
		SmartSelectResultActivity edit = follow(favourites, SmartSelectResultActivity.class);
		ListView list = edit.findViewById(R.id.create_list_View);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("家常小炒", ((EditText) edit.findViewById(R.id.myDishName)).getText().toString());
		// When editing, the add-to-menu button is hidden; updateMyMenu saves changes to the same
		// recipe.
		assertEquals(View.GONE, edit.findViewById(R.id.addToMyMenu).getVisibility());
		assertEquals("2", text(list, 0, R.id.tvNumber));
		assertEquals("￥15.80", text(list, 0, R.id.itemPrice));
		list.getChildAt(0).findViewById(R.id.btnPlus).performClick();
		// Plus on row 0 takes 201 from 2 to 3.
		waitFor(() -> "3".equals(text(list, 0, R.id.tvNumber)));
		// Deleting row 1 removes 203, leaving only 201.
		list.getChildAt(1).findViewById(R.id.cartItemDeleteBtn).performClick();
		waitFor(() -> list.getChildCount() == 1);
		((EditText) edit.findViewById(R.id.myDishName)).setText("小炒肉");
		edit.findViewById(R.id.updateMyMenu).performClick();
		waitForToast("添加成功!");
		assertEquals(1, u.recipes.size());
		// One recipe still exists and r itself was renamed, so the update changed it rather than
		// adding one.
		assertEquals("小炒肉", r.name);
		assertEquals(Map.of("201", 3), r.items);
		// 添加 goes through the ingredient picker and back, still changing the same recipe
		edit.findViewById(R.id.addItemsBtn).performClick();
		SmartSelectActivity ssa = follow(edit, SmartSelectActivity.class);
		ViewGroup sections = (ViewGroup) ((ViewGroup) ssa.findViewById(R.id.horizontal_scrollview)).getChildAt(0);
		waitFor(() -> sections.getChildCount() > 20);
		((AdapterView<?>) sections.getChildAt(1).findViewById(R.id.id_autoselect_gridview)).performItemClick(null, 0, 0);
		ssa.findViewById(R.id.btn_search_autoselect).performClick();
		SmartSelectResultActivity again = follow(ssa, SmartSelectResultActivity.class);
		ListView picked = again.findViewById(R.id.create_list_View);
		waitFor(() -> picked.getChildCount() == 2);
		// 201 keeps the 3 set before the trip through the picker.
		assertEquals("3", text(picked, 0, R.id.tvNumber));
		assertEquals("小炒肉", ((EditText) again.findViewById(R.id.myDishName)).getText().toString());
		again.findViewById(R.id.updateMyMenu).performClick();
		waitFor(() -> r.items.size() == 2);
		assertEquals(1, u.recipes.size());
		assertEquals("小炒肉", r.name);
		assertEquals(Map.of("201", 3, "203", 1), r.items);
	}

	@Test
	public void userCentreRecipeRowsGoToTheCartAndOpenForChange() {
		Store.User u = login("13800000097");
		saved(u, "家常小炒");
		Smart.Recipe r = saved(u, "小炒肉");
		UserCenterActivity centre = open(UserCenterActivity.class);
		ListView mine = centre.findViewById(R.id.user_caipu_listview);
		waitFor(() -> mine.getAdapter().getCount() == 2);
		// Row 0 is the later saved 小炒肉, so the list shows the newest recipe first.
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.user_center_item_tocart).performClick();
		waitForToast("添加成功!");
		assertEquals("小炒肉", u.carts.get(0).name);
		// The cart line carries the recipe's quantities: 201 with 2.
		assertEquals(2, u.carts.get(0).mydishes.get(0).count);
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.user_center_item_edit).performClick();
		// Lets the edit click's posted work run before following the naming screen.
		shadowOf(Looper.getMainLooper()).idle();
		Activity naming = follow(centre, Caipu_Name_Activity.class);
		assertEquals("小炒肉", ((EditText) naming.findViewById(R.id.caipu_name_edit)).getText().toString());
		naming.findViewById(R.id.caipu_name_next).performClick();
		NewSmartSelectActivity pick = follow(naming, NewSmartSelectActivity.class);
		ViewPager pager = pick.findViewById(R.id.newauto_viewpager);
		// Editing loads the recipe's two ingredients into autoSelectedDishEntries before any new
		// pick.
		waitFor(() -> pager.getAdapter().getCount() > 1 && app().autoSelectedDishEntries.size() == 2);
		pageView(pick, 0).findViewById(R.id.auto_right_tv).performClick();
		// A page's fragment view exists only once the pager has created it, so page 2 is waited
		// for after moving on.
		waitFor(() -> pageView(pick, 2) != null);
		page(pick, 2).performItemClick(null, 0, 0);
		waitFor(() -> app().autoSelectedDishEntries.size() == 3);
		NewSelectResultActivity result = result(pick);
		ListView list = result.findViewById(R.id.result_listview);
		// Plus on row 0 raises 201 from 2 to 3 before saving.
		list.getChildAt(0).findViewById(R.id.sel_res_item_jia_im).performClick();
		result.findViewById(R.id.result_bottom_addcaipu).performClick();
		waitFor(() -> r.items.size() == 3);
		assertEquals(2, u.recipes.size());
		assertEquals("小炒肉", r.name);
		// The saved recipe keeps its id and name and gains 204 from page 2.
		assertEquals(Map.of("201", 3, "203", 1, "204", 1), r.items);
	}

	@Test
	public void oldFlowPicksIngredientsThenSavesAndAddsToCart() {
		Store.User u = login("13800000095");
		// after a login with to_which_activity 11005 the result screen opens without extras; nothing is picked yet
		SmartSelectResultActivity empty = open(SmartSelectResultActivity.class);
		// With no picks the request is refused with status 450.
		waitFor(() -> "请求失败(450)".equals(dialogText()));
		empty.findViewById(R.id.addItemsBtn).performClick();
		SmartSelectActivity ssa = follow(empty, SmartSelectActivity.class);
		ViewGroup sections = (ViewGroup) ((ViewGroup) ssa.findViewById(R.id.horizontal_scrollview)).getChildAt(0);
		waitFor(() -> sections.getChildCount() > 20);
		// Sections follow the category tree, the first named after its parent category.
		assertEquals("新鲜食材-猪肉", ((TextView) sections.getChildAt(0).findViewById(R.id.id_autoselect_name)).getText().toString());
		((AdapterView<?>) sections.getChildAt(0).findViewById(R.id.id_autoselect_gridview)).performItemClick(null, 0, 0);
		((AdapterView<?>) sections.getChildAt(1).findViewById(R.id.id_autoselect_gridview)).performItemClick(null, 0, 0);
		ssa.findViewById(R.id.btn_search_autoselect).performClick();
		SmartSelectResultActivity add = follow(ssa, SmartSelectResultActivity.class);
		ListView list = add.findViewById(R.id.create_list_View);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("精品五花肉", text(list, 0, R.id.itemName));
		add.findViewById(R.id.addToCart).performClick();
		// The cart needs a recipe name; without one the screen only toasts.
		assertEquals("请输入自创的菜谱的名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.myDishName)).setText("双拼");
		add.findViewById(R.id.addToCart).performClick();
		waitFor(() -> u.carts.size() == 1 && "添加成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("双拼", u.carts.get(0).name);
		add.findViewById(R.id.addToMyMenu).performClick();
		waitFor(() -> u.recipes.size() == 1);
		assertEquals(Map.of("201", 1, "203", 1), u.recipes.get(0).items);
	}

	@Test
	public void emptyNameEmptyPickAndUnknownRecipeAreRefused() {
		Store.User u = login("13800000096");
		// An id the stub does not know is refused with status 452.
		modify("999999");
		waitFor(() -> "请求失败(452)".equals(dialogText()));
		NewSelectResultActivity result = result(pickPages("空菜谱"));
		result.findViewById(R.id.result_bottom_addcaipu).performClick();
		// Saving a named recipe with no ingredients is refused with status 450.
		waitFor(() -> "请求失败(450)".equals(dialogText()));
		SmartSelectedItemEntry picked = new SmartSelectedItemEntry();
		picked.setId("201");
		app().smartSelectedItems.add(picked);
		SmartSelectResultActivity add = open(SmartSelectResultActivity.class);
		waitFor(() -> ((ListView) add.findViewById(R.id.create_list_View)).getChildCount() == 1);
		add.findViewById(R.id.addToMyMenu).performClick();
		// One picked ingredient but no name: saving from the old screen is refused with 450 and no
		// recipe is stored.
		waitFor(() -> "请求失败(450)".equals(dialogText()));
		assertTrue(u.recipes.isEmpty());
	}

	@Test
	public void aResumeKeepsTheEditsAndTheReturnedPicks() {
		Smart.Recipe r = saved(login("13800000098"), "家常小炒");
		ActivityController<SmartSelectResultActivity> edit = modify(r.id);
		ListView list = edit.get().findViewById(R.id.create_list_View);
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.btnPlus).performClick();
		list.getChildAt(1).findViewById(R.id.cartItemDeleteBtn).performClick();
		waitFor(() -> list.getChildCount() == 1);
		// Pause and resume must not reload the recipe from the server and undo the plus and the
		// delete.
		edit.pause().resume();
		// Waits until no request is queued before reading the list.
		waitFor(SmartTest::settled);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("3", text(list, 0, R.id.tvNumber));
		// picks handed back to the result screen stay through its resume
		app().autoSelectedDishEntries.add(entry("201"));
		ActivityController<NewSelectResultActivity> result = Robolectric.buildActivity(NewSelectResultActivity.class).setup();
		result.pause();
		// The picks handed back arrive while the screen is paused, as when a started screen
		// returns its result.
		shadowOf(result.get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", new ArrayList<>(List.of(entry("203")))));
		result.resume();
		// After resume the list begins with the returned 203, so resume did not rebuild it from
		// the earlier 201 entry.
		assertEquals("203", ((DishEntry) ((ListView) result.get().findViewById(R.id.result_listview)).getAdapter().getItem(0)).getId());
	}

	@Test
	public void quantityBoxesWriteOnlyTheirOwnRowAndSkipAnOverlongNumber() {
		DishEntry a = entry("201"), b = entry("203"), c = entry("204");
		app().autoSelectedDishEntries.addAll(List.of(a, b, c));
		ListView list = open(NewSelectResultActivity.class).findViewById(R.id.result_listview);
		waitFor(() -> list.getChildCount() == 3);
		// Deleting row 0 removes a, so row 1 is now c.
		list.getChildAt(0).findViewById(R.id.sel_res_item_delete_im).performClick();
		waitFor(() -> list.getChildCount() == 2);
		EditText qty = list.getChildAt(1).findViewById(R.id.sel_res_item_sl_et);
		qty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		qty.setText("7");
		// 99999999999 is longer than an int allows (2147483647), so it is skipped and c keeps 7; b
		// stays at its default 1 since only the touched box writes.
		qty.setText("99999999999");
		assertEquals(1, b.getSelece());
		assertEquals(7, c.getSelece());
	}

	@Test
	public void answersWithoutAListOrWithAMergeAtTheTreesEndStillShow() {
		Smart.Recipe r = saved(login("13800000099"), "家常小炒");
		// An answer whose data is JSON null must leave the list empty instead of failing.
		answering("getCustomDishDetail", req -> StubServer.ok(JsonNull.INSTANCE), () -> {
			ListView list = modify(r.id).get().findViewById(R.id.create_list_View);
			open(NewSmartSelectActivity.class, new Intent(app(), NewSmartSelectActivity.class).putExtra("show", 1).putExtra("id", r.id));
			waitFor(SmartTest::settled);
			assertEquals(0, list.getAdapter().getCount());
		});
		app().smartSelectedItems.add(new SmartSelectedItemEntry());
		// An answer with no list in its object also leaves the list empty.
		answering("getSpiceInfoForCustomDish", req -> StubServer.ok(new JsonObject()), () -> {
			ListView list = open(SmartSelectResultActivity.class).findViewById(R.id.create_list_View);
			waitFor(SmartTest::settled);
			assertEquals(0, list.getAdapter().getCount());
		});
		// 家禽类 merges the one category after it, and here none follows
		answering("getAllSpiceFood", req -> StubServer.ok(StubServer.GSON.fromJson("{\"categorys\":[{\"categoryname\":\"新鲜蔬菜\",\"isleaf\":true,"
				+ "\"spices\":[{\"id\":\"301\"}]},{\"categoryname\":\"家禽类\",\"isleaf\":true,\"spices\":[]}]}", JsonObject.class)), () -> {
			ViewPager pager = open(NewSmartSelectActivity.class).findViewById(R.id.newauto_viewpager);
			// Two leaf categories give two pages, as 家禽类 has nothing after it to merge.
			waitFor(() -> pager.getAdapter().getCount() == 2);
		});
	}

	/** A recipe of the user's own: 精品五花肉 (201) ×2 and 新鲜牛腩 (203) ×1. */
	private static Smart.Recipe saved(Store.User u, String name) {
		Smart.Recipe r = new Smart.Recipe();
		// A fresh id for each recipe, so two saved recipes of one user never share one.
		r.id = Store.nextId();
		r.name = name;
		r.items.put("201", 2);
		r.items.put("203", 1);
		u.recipes.add(r);
		return r;
	}

	/** From the user centre's add-recipe entry (an empty name is refused) to the ingredient pages, built. */
	private static NewSmartSelectActivity pickPages(String name) {
		UserCenterActivity centre = open(UserCenterActivity.class);
		centre.findViewById(R.id.caipu_empty_add_img).performClick();
		Activity naming = follow(centre, Caipu_Name_Activity.class);
		naming.findViewById(R.id.caipu_name_next).performClick();
		assertEquals("请输入菜谱名称", ShadowToast.getTextOfLatestToast());
		((EditText) naming.findViewById(R.id.caipu_name_edit)).setText(name);
		naming.findViewById(R.id.caipu_name_next).performClick();
		// The typed name is kept on the application for the later screens.
		assertEquals(name, app().caipu_name);
		NewSmartSelectActivity pick = follow(naming, NewSmartSelectActivity.class);
		ViewPager pager = pick.findViewById(R.id.newauto_viewpager);
		// More than one page means the categories have loaded and been split.
		waitFor(() -> pager.getAdapter().getCount() > 1);
		return pick;
	}

	/** Picks the first ingredient of the first two pages (精品五花肉 201, then 新鲜牛腩 203). */
	private static NewSmartSelectActivity pickTwo(String name) {
		NewSmartSelectActivity pick = pickPages(name);
		page(pick, 0).performItemClick(null, 0, 0);
		page(pick, 1).performItemClick(null, 0, 0);
		waitFor(() -> app().autoSelectedDishEntries.size() == 2);
		return pick;
	}

	private static NewSelectResultActivity result(NewSmartSelectActivity pick) {
		pick.findViewById(R.id.newauto_next_img).performClick();
		NewSelectResultActivity result = follow(pick, NewSelectResultActivity.class);
		ListView list = result.findViewById(R.id.result_listview);
		// Rows are laid out one per picked entry before the result is used.
		waitFor(() -> list.getChildCount() == app().autoSelectedDishEntries.size());
		return result;
	}

	/** The old result screen as a favourite's modify button opens it. */
	private static ActivityController<SmartSelectResultActivity> modify(String dishId) {
		Bundle extras = new Bundle();
		extras.putInt("show_which_mode", 10005);
		extras.putString("myDishId", dishId);
		// setup takes the screen through create, start and resume; the controller is returned so
		// tests can pause and resume it.
		return Robolectric.buildActivity(SmartSelectResultActivity.class, new Intent(app(), SmartSelectResultActivity.class).putExtras(extras)).setup();
	}

	private static DishEntry entry(String id) {
		DishEntry e = new DishEntry();
		e.setId(id);
		return e;
	}

	/** True once every request the app queued has been answered on the main looper. */
	private static boolean settled() {
		int[] pending = {0};
		((RequestQueue) ReflectionHelpers.getField(HttpManager.getInstance(), "requestQueue")).cancelAll(req -> {
			pending[0]++;
			return false;
		});
		return pending[0] == 0;
	}

	private static View pageView(NewSmartSelectActivity a, int i) {
		// getItem returns the page's fragment, whose view stays null until the pager has created
		// it.
		return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.newauto_viewpager)).getAdapter()).getItem(i).getView();
	}

	private static AdapterView<?> page(NewSmartSelectActivity a, int i) {
		return pageView(a, i).findViewById(R.id.id_autoselect_gridview);
	}

	private static String text(ListView list, int row, int id) {
		// Reads an attached child, so row counts from the first laid-out row, not from an adapter
		// position.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
