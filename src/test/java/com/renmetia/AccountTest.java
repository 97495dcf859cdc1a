/*
 * Robolectric tests that open the account screens against the test backend, drive them with
 * clicks, and check both the shown text and the user state the backend stores. Each test logs in a
 * numbered user whose seeded data decides the expected rows and amounts. answeringData swaps in a
 * fixed answer for one route while a body runs.
 */
package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.renmetia.stub.Account;
import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;
import com.renmetia.ui.AccountDetail;
import com.renmetia.ui.LoginActivity;
import com.renmetia.ui.MyCoupon;
import com.renmetia.ui.MyCredits;
import com.renmetia.ui.MyFavoriteActivity;
import com.renmetia.ui.MyUserMoneyActivity;
import com.renmetia.ui.ReChargeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Favourites, coupons, points, balance, recharge and account detail against the stand-in backend. */
public class AccountTest extends AppTest {

	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// A ListView with header or footer views wraps its adapter, and the wrapper's count
		// includes those rows. Unwrapping keeps the checks at exact counts such as 10 and 12.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so rows can be
		// checked whether or not they are on screen.
		return adapter(list).getView(position, null, list);
	}

	/**
	 * Static and shared, so each answeringData call resets it first.
	 */
	private static final AtomicBoolean asked = new AtomicBoolean();

	/** Runs body while the backend answers route with {"data": data}; asked tells when it was asked. */
	private static void answeringData(String route, Object data, Runnable body) {
		asked.set(false);
		// The handler ignores the request and answers success with the given data. asked lets a
		// test wait until the screen really made the call.
		answering(route, req -> {
			asked.set(true);
			return StubServer.ok(data);
		}, body);
	}

	/** The balance as MyUserMoneyActivity shows it. */
	private static String balance() {
		MyUserMoneyActivity m = open(MyUserMoneyActivity.class);
		// The screen fills the balance only after the backend answers, so an empty text means it
		// is not loaded yet.
		waitFor(() -> text(m, R.id.my_credits_count).length() > 0);
		assertEquals("我的余额", text(m, R.id.onlyBackTitle));
		return text(m, R.id.my_credits_count);
	}

	@Test
	public void favouritesListFilterDeleteAndAddToCart() {
		Store.User u = login("13900000001");
		// The first row is expected to be item 102, the last one added.
		u.collects.addAll(List.of("101", "207", "102"));
		MyFavoriteActivity a = open(MyFavoriteActivity.class);
		ListView list = a.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View first = row(list, 0);
		assertEquals("番茄炒蛋", text(first, R.id.itemName));
		assertEquals("￥16.00", text(first, R.id.itemPrice));
		assertEquals("/1份", text(first, R.id.itemMeasure));
		assertEquals("SCB000102", text(first, R.id.itemSN));

		// The spicy filter leaves one favourite. Switching back to all must restore three rows
		// before rows are checked.
		a.findViewById(R.id.sortBarSipceFood).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("西红柿", text(row(list, 0), R.id.itemName));
		a.findViewById(R.id.sortBarAll).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);

		// Deleting the checked first row, item 102, must leave 101 and 207 in the stored list in
		// their original order.
		row(list, 0).findViewById(R.id.cartItemCheckBox).performClick();
		a.findViewById(R.id.deleteButton).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("101", "207"), u.collects);

		// The first row is now 207, so adding it puts 207 first in the user's cart.
		row(list, 0).findViewById(R.id.cartItemCheckBox).performClick();
		a.findViewById(R.id.commitOrder).performClick();
		waitForToast("添加成功!");
		assertEquals("207", u.carts.get(0).id);
	}

	@Test
	public void favouritesEmptyNothingSelectedAndUnknownDelete() {
		Store.User u = login("13900000002");
		MyFavoriteActivity a = open(MyFavoriteActivity.class);
		ListView list = a.findViewById(R.id.listView);
		// With an empty answer there is no row to wait for, so the closed loading dialog marks the
		// end of the load.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getAdapter().getCount());
		// With nothing checked, delete is refused at once with a toast.
		a.findViewById(R.id.deleteButton).performClick();
		assertEquals("请选择提交内容", ShadowToast.getTextOfLatestToast());

		u.collects.add("101");
		a.findViewById(R.id.sortBarDish).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.cartItemCheckBox).performClick();
		u.collects.clear(); // removed meanwhile from another device
		// The backend no longer has 101, so this delete must end in a failure toast.
		a.findViewById(R.id.deleteButton).performClick();
		waitForToast("删除失败");
	}

	@Test
	public void favouritesAnswerWithoutAListShowsNone() {
		login("13900000003");
		// The favourites route answers without a list, and the screen must show an empty list
		// instead of failing.
		CartTest.answeringNoList("getcollect", () -> {
			MyFavoriteActivity a = open(MyFavoriteActivity.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
		});
	}

	@Test
	public void loggedOutFavouritesAskForLogin() {
		MyFavoriteActivity f = open(MyFavoriteActivity.class);
		// The login intent must carry 11007 in to_which_activity, and no loading dialog may have
		// appeared.
		assertEquals(11007, next(f, LoginActivity.class).getIntExtra("to_which_activity", 0));
		assertNull(ShadowDialog.getLatestDialog());

		// coupons, points, balance and movements ask nothing while logged out, as their code does
		for (Class<? extends Activity> c : List.of(MyCoupon.class, MyCredits.class, MyUserMoneyActivity.class, AccountDetail.class)) {
			// A null result means the screen started no other activity.
			assertNull(next(open(c)));
		}
	}

	@Test
	public void couponsListWithTheirState() {
		login("13800000000");
		MyCoupon a = open(MyCoupon.class);
		ListView list = a.findViewById(R.id.my_coupon_list);
		waitFor(() -> list.getAdapter() != null);
		// This user is seeded with four coupons. Rows 0, 2 and 3 show the unused, used and expired
		// states, and an unused row leaves its status text empty.
		assertEquals(4, list.getAdapter().getCount());
		View unused = row(list, 0);
		assertEquals("满50元减5元", text(unused, R.id.my_coupon_item_name));
		assertEquals("未使用", text(unused, R.id.my_coupon_item_desc));
		assertTrue(text(unused, R.id.my_coupon_item_time).startsWith("有效期："));
		assertEquals("", text(unused, R.id.my_coupon_item_status));
		assertEquals("已使用", text(row(list, 2), R.id.my_coupon_item_desc));
		assertEquals("已过期", text(row(list, 3), R.id.my_coupon_item_status));

		// A user without coupons still gets an adapter, only an empty one.
		login("13900000003");
		MyCoupon b = open(MyCoupon.class);
		ListView none = b.findViewById(R.id.my_coupon_list);
		waitFor(() -> none.getAdapter() != null);
		assertEquals(0, none.getAdapter().getCount());
	}

	@Test
	public void couponsAnswerWithoutDataShowsNoList() {
		login("13800000000");
		answeringData("userBonus", null, () -> {
			MyCoupon a = open(MyCoupon.class);
			// The request alone is not enough, since the answer is handled after it; the timed
			// wait that follows comes before checking that no adapter was set.
			waitFor(asked::get);
			long end = System.nanoTime() + 1_000_000_000L; // the answer is handled meanwhile
			waitFor(() -> System.nanoTime() > end);
			assertNull(a.<ListView>findViewById(R.id.my_coupon_list).getAdapter());
		});
	}

	@Test
	public void pointsAndBalanceShow() {
		login("13800000000");
		MyCredits c = open(MyCredits.class);
		TextView count = c.findViewById(R.id.my_credits_count);
		waitFor(() -> count.getText().length() > 0);
		// This user is seeded with 350 points and a balance of 120.00.
		assertEquals("350", count.getText().toString());
		assertEquals("我的积分", text(c, R.id.onlyBackTitle));
		assertEquals("每消费1元积1分，100积分可抵1元", text(c, R.id.my_credits_desc));
		assertEquals("120.00", balance());
	}

	@Test
	public void rechargeStaysUnpaidUntilPaid() {
		login("13800000000");
		ReChargeActivity r = open(ReChargeActivity.class);
		// Submitting with no amount chosen is refused with a toast before any request.
		r.findViewById(R.id.re_charge_sub_btn).performClick();
		assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
		r.findViewById(R.id.re_charge_amount_1).performClick();
		r.findViewById(R.id.re_charge_sub_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		String shown = dialogText();
		// No online payment is available, so the order stays unpaid and the balance must not
		// change.
		assertTrue(shown, shown.startsWith("充值单号：CZ") && shown.endsWith("充值未完成：暂无可用的在线支付"));
		assertEquals("120.00", balance());

		// The order number is the text between the prefix and the first line break. Marking it
		// paid raises the balance by 100.00, from 120.00 to 220.00, and the movement list then
		// starts with that recharge.
		Account.markPaid(shown.substring("充值单号：".length(), shown.indexOf('\n')));
		assertEquals("220.00", balance());
		AccountDetail d = open(AccountDetail.class);
		ListView list = d.findViewById(R.id.account_detail_list_view);
		waitFor(() -> adapter(list).getCount() > 0);
		assertEquals("账户充值", text(row(list, 0), R.id.detail_item_name));
		assertEquals("100.00", text(row(list, 0), R.id.detail_item_count));
	}

	@Test
	public void accountDetailListsMovementsAndLoadsMore() {
		login("13800000000");
		AccountDetail a = open(AccountDetail.class);
		ListView list = a.findViewById(R.id.account_detail_list_view);
		// The first page holds 10 movements; the footer click loads a second page of 2, making 12.
		waitFor(() -> adapter(list).getCount() == 10);
		View first = row(list, 0);
		assertEquals("订单支付 201601010001", text(first, R.id.detail_item_name));
		assertEquals("-45.60", text(first, R.id.detail_item_count));
		assertTrue(text(first, R.id.detail_item_time).startsWith("日期："));
		assertEquals("100.00", text(row(list, 1), R.id.detail_item_count));

		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> adapter(list).getCount() == 12);
		assertEquals("订单支付 201512210009", text(row(list, 11), R.id.detail_item_name));

		login("13900000004");
		AccountDetail b = open(AccountDetail.class);
		ListView none = b.findViewById(R.id.account_detail_list_view);
		// A user without movements gives no row to wait on, so the refresh time in the header
		// marks the end of the load.
		waitFor(() -> text(none, R.id.xlistview_header_time).length() > 0);
		assertEquals(0, adapter(none).getCount());
	}

	@Test
	public void accountDetailAnswerWithoutAListShowsNoMoreRows() {
		login("13800000000");
		ListView list = open(AccountDetail.class).findViewById(R.id.account_detail_list_view);
		waitFor(() -> adapter(list).getCount() == 10);
		// An empty JSON object carries no list, so loading more must add nothing. The footer's
		// progress bar going away marks the end of the attempt.
		answeringData("orderDetail", new JsonObject(), () -> {
			list.findViewById(R.id.xlistview_footer_content).performClick();
			waitFor(() -> list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
			assertEquals(10, adapter(list).getCount());

			// Still inside the override, a freshly opened screen must show no rows at all.
			ListView none = open(AccountDetail.class).findViewById(R.id.account_detail_list_view);
			waitFor(() -> text(none, R.id.xlistview_header_time).length() > 0);
			assertEquals(0, adapter(none).getCount());
		});
	}
}
