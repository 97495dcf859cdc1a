package com.renmetia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renmetia.stub.Store.CartLine;
import com.renmetia.stub.Store.Item;
import com.renmetia.stub.Store.User;
import com.renmetia.stub.StubServer.Req;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.renmetia.stub.StubServer.BAD_PARAM;
import static com.renmetia.stub.StubServer.fail;
import static com.renmetia.stub.StubServer.obj;
import static com.renmetia.stub.StubServer.ok;

/**
 * Stand-in for the app's server, cart and checkout of the token's user: GET getcart (filter "0" all, "1" dishes,
 * "2" ingredients, "3" custom recipes), GET cart/payinfo (the user's coupons usable on the total of the chosen
 * cartids), GET payment (the payment methods), POST order (places an order; its refusals come as
 * {"data":{"errorCode","errorDesc"}}) and GET order (the user's orders, newest first). Orders are kept on
 * Store.User; balance and coupons are the Account area's, pickup points and delivery days the Users area's
 * (deliveryaddress). Online payment (payid "1") is left to the {@link Billing} stand-in.
 */
public final class Orders {

	public static final String ONLINE = "1", BALANCE = "3", PAID = "2", UNPAID = "0";
	static final List<Map<String, Object>> PAYMENTS = List.of(obj("payid", ONLINE, "payname", "在线支付"),
			obj("payid", "2", "payname", "货到付款"), obj("payid", BALANCE, "payname", "余额支付"));

	/** A placed order; paystatus "2" paid, "0" not yet (cash on delivery, online until Billing marks it paid). */
	public static class Order {
		public String ordersn, orderAmount, payid, paystatus;
		/** The ordered cart lines, as getcart showed them. */
		public List<Map<String, Object>> dishes = new ArrayList<>();
	}

	private Orders() {
	}

	static void register() {
		StubServer.ROUTES.put("getcart", Orders::getcart);
		StubServer.ROUTES.put("cart/payinfo", Orders::payinfo);
		StubServer.ROUTES.put("payment", req -> {
			req.user();
			return ok(obj("payments", PAYMENTS));
		});
		StubServer.ROUTES.put("order", Orders::order);
	}

	private static Object getcart(Req req) {
		User u = req.user();
		String filter = req.param("filter", "0");
		if (!filter.matches("[0-3]")) throw fail(BAD_PARAM, "bad filter");
		List<Map<String, Object>> carts = new ArrayList<>();
		for (CartLine l : u.carts) {
			if ("0".equals(filter) || filter.equals(l.foodType)) carts.add(cartItem(l));
		}
		return ok(obj("carts", carts));
	}

	/** BaseCartItem: a dish or ingredient line shows its item; a custom recipe its name and its ingredients' names. */
	static Map<String, Object> cartItem(CartLine l) {
		if (l.mydishes == null) {
			Item i = Store.item(l.id);
			return obj("cartid", l.cartid, "id", i.id, "foodType", l.foodType, "name", i.name, "price", Catalog.salePrice(i),
					"measure", i.measure, "unit", i.unit, "count", String.valueOf(l.count), "thumbs", List.of(i.thumb));
		}
		List<String> names = new ArrayList<>();
		for (CartLine d : l.mydishes) names.add(Store.item(d.id).name);
		return obj("cartid", l.cartid, "foodType", l.foodType, "name", l.name, "price", price(l).toPlainString(),
				"measure", "1", "unit", "份", "count", String.valueOf(l.count),
				"thumbs", List.of(Store.item(l.mydishes.get(0).id).thumb), "ingredients", names);
	}

	/** One unit of the line: the item's sale price; for a recipe, the sum over its ingredients. */
	static BigDecimal price(CartLine l) {
		if (l.mydishes == null) return new BigDecimal(Catalog.salePrice(Store.item(l.id)));
		BigDecimal p = BigDecimal.ZERO;
		for (CartLine d : l.mydishes) p = p.add(price(d).multiply(BigDecimal.valueOf(d.count)));
		return p;
	}

	/** The user's lines for a JSON array of cartids: 450 when none, 452 when one is not the user's. */
	static List<CartLine> lines(User u, String cartids) {
		List<CartLine> out = new ArrayList<>();
		for (JsonElement e : array(cartids, "购物车为空")) {
			CartLine l = CartCollect.line(u, e.getAsString());
			if (!out.contains(l)) out.add(l);
		}
		if (out.isEmpty()) throw fail(BAD_PARAM, "购物车为空");
		return out;
	}

	static BigDecimal total(List<CartLine> lines) {
		BigDecimal t = BigDecimal.ZERO;
		for (CartLine l : lines) t = t.add(price(l).multiply(BigDecimal.valueOf(l.count)));
		return t;
	}

	private static Object payinfo(Req req) {
		User u = req.user();
		return ok(obj("bonusList", usable(u, total(lines(u, req.required("cartids"))))));
	}

	/** Unused, within its dates, its minimum met by the amount and its value not above it. */
	static boolean usable(Account.Bonus b, BigDecimal amount) {
		long now = Store.now();
		return "0".equals(b.status) && b.start <= now && now <= b.end && new BigDecimal(b.minOrderAmount).compareTo(amount) <= 0
				&& new BigDecimal(b.bonusAmount).compareTo(amount) <= 0;
	}

	/** The user's coupons usable on the amount, as OrderActivity reads them. */
	static List<Map<String, Object>> usable(User u, BigDecimal amount) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Account.Bonus b : u.account.bonus) {
			if (usable(b, amount)) out.add(obj("bonusId", b.bonusId, "bonusAmount", b.bonusAmount, "minOrderAmount", b.minOrderAmount));
		}
		return out;
	}

	private static Object order(Req req) {
		User u = req.user();
		if (!req.isPost()) {
			List<Order> list = new ArrayList<>(u.orders);
			Collections.reverse(list);
			return ok(obj("orders", list));
		}
		try {
			return ok(place(u, req));
		} catch (StubServer.Failure f) {
			return StubServer.error(String.valueOf(f.status), f.getMessage());
		}
	}

	/**
	 * Checks the cart ids, the coupons and the stock; balance payment with too little balance places nothing. Then:
	 * uses the coupons, empties those cart lines, sells the stock, charges the balance (payid "3").
	 */
	static Map<String, Object> place(User u, Req req) {
		List<CartLine> lines = lines(u, req.param("cartids", "[]"));
		String payid = req.param("payid", "");
		List<Account.Bonus> used = new ArrayList<>();
		BigDecimal off = BigDecimal.ZERO;
		for (JsonElement e : array(req.param("bonusids", ""), "优惠券不可用")) {
			Account.Bonus b = u.account.bonus.stream().filter(x -> x.bonusId.equals(e.getAsString())).findFirst()
					.orElseThrow(() -> fail(BAD_PARAM, "优惠券不可用"));
			used.add(b);
			off = off.add(new BigDecimal(b.bonusAmount));
		}
		BigDecimal amount = total(lines).subtract(off);
		for (CartLine l : lines) CartCollect.stock(l, l.count);
		if (BALANCE.equals(payid) && u.money.compareTo(amount) < 0) {
			return obj("paystatus", UNPAID, "payerrordesc", "余额不足，请充值或选择其他支付方式");
		}
		Order o = new Order();
		o.ordersn = LocalDate.now().toString().replace("-", "") + Store.nextId();
		o.orderAmount = amount.toPlainString();
		o.payid = payid;
		o.paystatus = UNPAID;
		for (Account.Bonus b : used) b.status = "1";
		for (CartLine l : lines) {
			o.dishes.add(cartItem(l));
			sell(l, l.count);
			u.carts.remove(l);
		}
		u.orders.add(o);
		if (BALANCE.equals(payid)) {
			u.money = u.money.subtract(amount);
			paid(u, o);
		}
		return obj("ordersn", o.ordersn, "paystatus", o.paystatus);
	}

	/** The order is paid: a money-out movement of the account (AccountDetail lists it), and a point per whole yuan. */
	static void paid(User u, Order o) {
		o.paystatus = PAID;
		u.account.score += new BigDecimal(o.orderAmount).intValue();
		Account.move(u, "1", new BigDecimal(o.orderAmount), "订单支付 " + o.ordersn);
	}

	private static void sell(CartLine l, int n) {
		if (l.mydishes == null) {
			Item i = Store.item(l.id);
			i.stock -= n;
			i.salecount += n;
		} else {
			for (CartLine d : l.mydishes) sell(d, d.count * n);
		}
	}

	/** A JSON array parameter ("" = empty); 450 with desc when it is not one. */
	static JsonArray array(String json, String desc) {
		if (json.trim().isEmpty()) return new JsonArray();
		try {
			return JsonParser.parseString(json).getAsJsonArray();
		} catch (RuntimeException e) {
			throw fail(BAD_PARAM, desc);
		}
	}
}
