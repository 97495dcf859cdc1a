/*
 * Robolectric tests that drive the order screen the way the cart opens it: the cart line ids go in
 * as a JSON array and the amount as text, and the screen runs against the stub server's in-memory
 * store. openOrder returns only once the pickup date and the payment choices have loaded. submit
 * picks a payment radio by index, presses submit and returns the intent the screen started, so a
 * test can check that intent and then the signed-in user's balance, cart, orders and stock in the
 * Store. The last two tests fail or empty the pickup-point route and show that submitting then
 * only raises a toast and creates no order.
 */
package com.renmetia;

import static com.renmetia.CartTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renmetia.stub.Billing;
import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;
import com.renmetia.ui.MyOrder;
import com.renmetia.ui.OrderActivity;
import com.renmetia.ui.OrderConfirmActivity;
import com.renmetia.widgets.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Each test checks its own user's carts, orders and account fields straight from the stub Store,
 * next to what the screens display.
 */
public class OrderTest extends AppTest {

	/** Opens the order screen as the cart does (cart ids as JSON, amount) and waits for its points and payments. */
	private static OrderActivity openOrder(String amount, String... cartids) {
		// Gson turns the varargs array into a JSON array string such as ["id"], the form the
		// screen reads from "responseInfo"; the amount stays a string such as "64.00".
		Intent intent = new Intent(app(), OrderActivity.class).putExtra("responseInfo", new Gson().toJson(cartids))
				.putExtra("amount", amount);
		OrderActivity order = open(OrderActivity.class, intent);
		RadioButton firstDay = order.findViewById(R.id.order_date_one);
		// Both the default date and the payment list arrive asynchronously, and submit indexes
		// into the payment group, so returning before the radios exist would break submit.
		waitFor(() -> firstDay.isChecked() && group(order, R.id.order_radio_payment).getChildCount() > 0);
		return order;
	}

	private static RadioGroup group(Activity a, int id) {
		return a.findViewById(id);
	}

	/** Picks payment method index, submits and returns the screen the order screen starts. */
	private static Intent submit(OrderActivity order, int payment) {
		// The index is a position in the loaded payment group; across these tests 2 pays from
		// balance, 1 answers "order" and 0 answers "wait" with an order number.
		group(order, R.id.order_radio_payment).getChildAt(payment).performClick();
		order.findViewById(R.id.order_sub_btn).performClick();
		// The submit answer comes back asynchronously, so the test waits until the shadow records
		// a started activity before reading it.
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		return next(order);
	}

	private static String coupon(LinearLayout coupons, int i) {
		// The coupons are TextViews placed directly in the LinearLayout; a child of any other kind
		// would fail the cast.
		return ((TextView) coupons.getChildAt(i)).getText().toString();
	}

	@Test
	public void orderScreenOffersChoicesAndThePaymentFromBalanceUsesACoupon() {
		Store.User u = signIn(Store.users.get(0)); // the seed's 13800000000: balance 120.00, four coupons
		// Puts two of item 101 in the cart and keeps the returned cart line id for the order
		// screen.
		String cartid = put(u, "101", 2);
		OrderActivity order = openOrder("64.00", cartid);
		LinearLayout coupons = order.findViewById(R.id.order_coupon);
		waitFor(() -> coupons.getChildCount() > 0);
		assertEquals(5, group(order, R.id.order_radio_address).getChildCount()); // every point of the city
		assertEquals("龙华区国贸路提货点", ((RadioButton) group(order, R.id.order_radio_address).getChildAt(0)).getText().toString());
		assertTrue(text(order, R.id.order_date_three).startsWith("周"));
		assertEquals(3, group(order, R.id.order_radio_payment).getChildCount());
		// of the four coupons, one needs more than 64, one is used and one expired
		assertEquals(1, coupons.getChildCount());
		assertEquals("满50元立减5元", coupon(coupons, 0));
		coupons.getChildAt(0).performClick();
		assertEquals("￥ 5", text(order, R.id.coupon_amount));
		// The total is the amount less the chosen coupon: 64.00 - 5 = 59.00.
		assertEquals("￥ 59.00", text(order, R.id.order_amount));

		Intent result = submit(order, 2);
		assertEquals(OrderConfirmActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("success", result.getStringExtra("confirm_info"));
		// Balance 120.00 - 59 = 61; compareTo ignores scale, so 61 and 61.00 both match.
		assertEquals(0, new BigDecimal("61").compareTo(u.money));
		// The score grows by the paid 59 on top of the seeded 350.
		assertEquals(350 + 59, u.account.score);
		assertTrue(u.carts.isEmpty());
		assertEquals("1", u.account.bonus.get(0).status);
		// Two units were bought, so stock drops from 50 to 48.
		assertEquals(48, Store.item("101").stock);
		// The newest account movement is titled with the new order's sn.
		assertEquals("订单支付 " + u.orders.get(0).ordersn, u.account.moves.get(u.account.moves.size() - 1).title);
		assertEquals("支付成功", text(open(OrderConfirmActivity.class, result), R.id.paydetail_tittle_tv));
	}

	@Test
	public void ordersShowTheirResultAndMyOrderListsThem() {
		Store.User u = login("13900000012");
		String egg = put(u, "102", 1);
		// This user's balance cannot cover 16.00, so paying from balance is refused and the line
		// stays in the cart.
		Intent low = submit(openOrder("16.00", egg), 2);
		assertEquals("余额不足，请充值或选择其他支付方式", low.getStringExtra("confirm_info"));
		assertEquals(1, u.carts.size());
		assertEquals("余额不足，请充值或选择其他支付方式", text(open(OrderConfirmActivity.class, low), R.id.paydetail_tittle_tv));

		// The same cart id is reused because the refused payment left it in the cart; payment 1
		// answers "order".
		assertEquals("order", submit(openOrder("16.00", egg), 1).getStringExtra("confirm_info"));
		String tofu = put(u, "104", 2);
		// Payment 0 leaves the order unpaid: the answer is "wait" and confirm_sn carries the order
		// number.
		Intent online = submit(openOrder("36.00", tofu), 0);
		assertEquals("wait", online.getStringExtra("confirm_info"));
		String sn = online.getStringExtra("confirm_sn");
		Activity confirm = open(OrderConfirmActivity.class, online);
		assertEquals("订单已提交，等待支付", text(confirm, R.id.paydetail_tittle_tv));
		assertEquals(sn, text(confirm, R.id.paydetail_sn_content));

		confirm.findViewById(R.id.paydetail_orderlist).performClick();
		Intent toOrders = next(confirm, MyOrder.class);
		ListView list = open(MyOrder.class, toOrders).findViewById(R.id.listView);
		// Two orders exist, the "order" one and the unpaid one; the refused payment created none.
		// Position 0 holds the newest.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals(sn, text(newest, R.id.wait_number_text));
		assertEquals("￥36.00", text(newest, R.id.wait_amount_digit));
		assertEquals("待支付", text(newest, R.id.wait_pay_btn));
		assertEquals("麻婆豆腐", text(newest, R.id.OrderitemName));
		assertEquals("×2", text(newest, R.id.OrderitemCount));

		// Marks the order paid in the stub; reopening MyOrder with the same intent fetches the
		// list again and shows the new state.
		Billing.markPaid(sn);
		ListView again = open(MyOrder.class, toOrders).findViewById(R.id.listView);
		waitFor(() -> again.getAdapter().getCount() == 2);
		assertEquals("已支付", text(again.getAdapter().getView(0, null, again), R.id.wait_pay_btn));
	}

	@Test
	public void pickupPointsThatCouldNotLoadLeaveTheChoiceMissing() {
		Store.User u = login("13900000015");
		String cartid = put(u, "102", 1);
		Intent intent = new Intent(app(), OrderActivity.class).putExtra("responseInfo", new Gson().toJson(new String[] { cartid }))
				.putExtra("amount", "16.00");
		// While the pickup-point route fails, the screen shows an error dialog and has no point to
		// select when submit is pressed.
		failing("deliveryaddress", () -> {
			OrderActivity order = open(OrderActivity.class, intent);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
			order.findViewById(R.id.order_sub_btn).performClick();
		});
		// Checked after failing returns, since the toast was raised inside its body.
		assertEquals("请选择取货点", ShadowToast.getTextOfLatestToast());
		assertTrue(u.orders.isEmpty());
	}

	@Test
	public void noPickupPointsOrPaymentMethodsLeaveTheChoiceMissing() {
		Store.User u = login("13900000016");
		String cartid = put(u, "102", 1);
		// The real handler is kept so the wrapper can reuse its answer and only empty the address
		// list.
		StubServer.Handler points = StubServer.ROUTES.get("deliveryaddress");
		// The latch holds the payment answer until the test has put a placeholder radio in the
		// group, so the empty answer must remove that radio rather than find the group already
		// empty.
		CountDownLatch held = new CountDownLatch(1);
		try {
			answering("deliveryaddress", req -> {
				JsonObject o = (JsonObject) points.handle(req);
				o.getAsJsonObject("data").add("addresses", new JsonArray());
				return o;
			}, () -> answering("payment", req -> {
				held.await();
				return StubServer.ok(StubServer.obj("payments", List.of()));
			}, () -> {
				OrderActivity order = open(OrderActivity.class, new Intent(app(), OrderActivity.class)
						.putExtra("responseInfo", new Gson().toJson(new String[] { cartid })).putExtra("amount", "16.00"));
				RadioGroup pay = group(order, R.id.order_radio_payment);
				pay.addView(new RadioButton(order)); // gone once the answer is shown
				// Releases the held payment answer now that the placeholder is in place.
				held.countDown();
				RadioButton firstDay = order.findViewById(R.id.order_date_one);
				// The group emptying shows the empty payment answer has been applied.
				waitFor(() -> firstDay.isChecked() && pay.getChildCount() == 0);
				order.findViewById(R.id.order_sub_btn).performClick();
			}));
		} finally {
			// Counting down again is harmless, and it releases the stub's request thread if the
			// body threw before its own countdown.
			held.countDown();
		}
		assertEquals("请选择取货点", ShadowToast.getTextOfLatestToast());
		assertTrue(u.orders.isEmpty());
	}
}
