package com.renmetia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renmetia.stub.Store.CartLine;
import com.renmetia.stub.Store.Item;
import com.renmetia.stub.Store.User;
import com.renmetia.stub.StubServer.Req;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
 * "2" ingredients, "3" custom recipes), GET cart/payinfo (total of the chosen cartids, the coupons usable on it,
 * the balance), GET deliveryaddress (the pickup points of regionid, the shipping id, the next three delivery days),
 * GET payment (payment methods), GET userBonus (the user's coupons; with amount, those usable on it), POST order
 * (places an order; its errors come as {"data":{"errorCode","errorDesc"}}) and GET order (the orders, newest first).
 * Pickup points, payment methods and the coupons each user is given come from stubs/seed_orders.json; balance,
 * coupons and orders are kept on Store.User. Online payment (payid "1") is left to the {@link Billing} stand-in.
 */
public final class Orders {

	public static final String SEED = "stubs/seed_orders.json";
	public static final String ONLINE = "1", BALANCE = "3", PAID = "2", UNPAID = "0";

	/** A pickup point of a region. */
	public static class Point {
		public String addressid, regionid, address;
	}

	/** A coupon; status "0" unused, "1" used; start/end epoch seconds (in the seed: days from load time). */
	public static class Bonus {
		public String bonusId, bonusSn, bonusName, bonusAmount, minOrderAmount, bonusUrl, status = "0";
		public long start, end;
	}

	/** A placed order; paystatus "2" paid, "0" not yet (cash on delivery, online until Billing marks it paid). */
	public static class Order {
		public String ordersn, orderAmount, goodsAmount, payid, paystatus, shippingid, addressid, address, deliveryTime;
		public long orderTime;
		public List<String> bonusids = new ArrayList<>();
		/** The ordered cart lines, as getcart showed them. */
		public List<Map<String, Object>> dishes = new ArrayList<>();
	}

	private static class Seed {
		String shippingid;
		List<Point> points;
		List<Map<String, String>> payments;
		List<Bonus> bonuses;
	}

	public static String shippingid;
	public static List<Point> points;
	public static List<Map<String, String>> payments;
	private static List<Bonus> gift;

	private Orders() {
	}

	static void register() {
		StubServer.ROUTES.put("getcart", Orders::getcart);
		StubServer.ROUTES.put("cart/payinfo", Orders::payinfo);
		StubServer.ROUTES.put("deliveryaddress", Orders::deliveryaddress);
		StubServer.ROUTES.put("payment", req -> {
			req.user();
			return ok(obj("payments", payments));
		});
		StubServer.ROUTES.put("userBonus", Orders::userBonus);
		StubServer.ROUTES.put("order", Orders::order);
	}

	static void reset() {
		try (Reader r = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
			Seed s = StubServer.GSON.fromJson(r, Seed.class);
			shippingid = s.shippingid;
			points = s.points;
			payments = s.payments;
			gift = s.bonuses;
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + Paths.get(SEED).toAbsolutePath(), e);
		}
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
		BigDecimal total = total(lines(u, req.required("cartids")));
		return ok(obj("bonusList", usable(u, total), "orderAmount", total.toPlainString(), "userMoney", u.money.toPlainString()));
	}

	/** Pickup points of the region, for the order screen and the account screens alike. */
	private static Object deliveryaddress(Req req) {
		req.user();
		String region = req.required("regionid");
		List<Point> in = new ArrayList<>();
		for (Point p : points) {
			if (p.regionid.equals(region)) in.add(p);
		}
		return ok(obj("addresses", in, "shippingid", shippingid, "time", obj("deliveryTimeList", days())));
	}

	/** The next three delivery days from tomorrow; deliveryTime, what an order sends back, is the ISO date. */
	static List<Map<String, Object>> days() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			LocalDate d = LocalDate.now().plusDays(i);
			out.add(obj("deliveryDate", String.format("%02d月%02d日", d.getMonthValue(), d.getDayOfMonth()),
					"deliveryWeekDay", "周" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1), "deliveryTime", d.toString()));
		}
		return out;
	}

	/** All the user's coupons (MyCoupon), or with amount only those usable on it. */
	private static Object userBonus(Req req) {
		User u = req.user();
		String amount = req.param("amount", null);
		if (amount != null) return ok(obj("bonusList", usable(u, money(amount))));
		List<Map<String, Object>> all = new ArrayList<>();
		for (Bonus b : bonuses(u)) all.add(bonus(b));
		return ok(obj("bonusList", all));
	}

	/** The user's coupons; a user is given the seed's coupons the first time they are asked for. */
	public static List<Bonus> bonuses(User u) {
		if (u.bonuses == null) {
			u.bonuses = new ArrayList<>();
			for (Bonus t : gift) {
				Bonus b = StubServer.GSON.fromJson(StubServer.GSON.toJson(t), Bonus.class);
				b.bonusId = Store.nextId();
				b.bonusSn = "B" + u.userid + "-" + b.bonusId;
				b.start = Store.loadedAt + t.start * 86400;
				b.end = Store.loadedAt + t.end * 86400;
				u.bonuses.add(b);
			}
		}
		return u.bonuses;
	}

	static Map<String, Object> bonus(Bonus b) {
		return obj("bonusId", b.bonusId, "bonusSn", b.bonusSn, "bonusName", b.bonusName, "bonusAmount", b.bonusAmount,
				"minOrderAmount", b.minOrderAmount, "useStartTime", String.valueOf(b.start), "useEndTime", String.valueOf(b.end),
				"status", b.status, "bonusUrl", b.bonusUrl, "isExpired", b.end < Store.now() ? "1" : "0");
	}

	/** Unused, within its dates, its minimum met by the amount and its value not above it. */
	static boolean usable(Bonus b, BigDecimal amount) {
		long now = Store.now();
		return "0".equals(b.status) && b.start <= now && now <= b.end && new BigDecimal(b.minOrderAmount).compareTo(amount) <= 0
				&& new BigDecimal(b.bonusAmount).compareTo(amount) <= 0;
	}

	static List<Map<String, Object>> usable(User u, BigDecimal amount) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Bonus b : bonuses(u)) {
			if (usable(b, amount)) out.add(bonus(b));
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
	 * Checks the cart ids, pickup point, day, payment, coupons and amount; balance payment with too little balance
	 * places nothing. Then: charges the balance (payid "3"), uses the coupons, empties those cart lines, sells the stock.
	 */
	static Map<String, Object> place(User u, Req req) {
		List<CartLine> lines = lines(u, req.param("cartids", "[]"));
		BigDecimal goods = total(lines);
		Point point = points.stream().filter(p -> p.addressid.equals(req.param("addressid"))).findFirst().orElse(null);
		if (point == null) throw fail(BAD_PARAM, "请选择取货点");
		String day = req.param("deliveryTime", "");
		if (days().stream().noneMatch(d -> day.equals(d.get("deliveryTime")))) throw fail(BAD_PARAM, "请选择配送时间");
		String payid = req.param("payid", "");
		if (payments.stream().noneMatch(p -> payid.equals(p.get("payid")))) throw fail(BAD_PARAM, "请选择支付方式");
		List<Bonus> used = new ArrayList<>();
		BigDecimal off = BigDecimal.ZERO;
		String bonusids = req.param("bonusids", "[]");
		for (JsonElement e : array(bonusids, "优惠券不可用")) {
			Bonus b = bonuses(u).stream().filter(x -> x.bonusId.equals(e.getAsString())).findFirst().orElse(null);
			if (b == null || used.contains(b) || !usable(b, goods)) throw fail(BAD_PARAM, "优惠券不可用");
			used.add(b);
			off = off.add(new BigDecimal(b.bonusAmount));
		}
		if (off.compareTo(goods) > 0) throw fail(BAD_PARAM, "优惠金额超过订单金额");
		BigDecimal amount = goods.subtract(off);
		if (money(req.param("amount", "")).compareTo(amount) != 0) throw fail(BAD_PARAM, "订单金额有误");
		for (CartLine l : lines) CartCollect.stock(l, l.count);
		if (BALANCE.equals(payid) && u.money.compareTo(amount) < 0) {
			return obj("paystatus", UNPAID, "payerrorcode", "1", "payerrordesc", "余额不足，请充值或选择其他支付方式");
		}
		Order o = new Order();
		o.ordersn = LocalDate.now().toString().replace("-", "") + Store.nextId();
		o.goodsAmount = goods.toPlainString();
		o.orderAmount = amount.toPlainString();
		o.payid = payid;
		o.paystatus = BALANCE.equals(payid) ? PAID : UNPAID;
		o.shippingid = req.param("shippingid");
		o.addressid = point.addressid;
		o.address = point.address;
		o.deliveryTime = day;
		o.orderTime = Store.now();
		for (Bonus b : used) {
			b.status = "1";
			o.bonusids.add(b.bonusId);
		}
		for (CartLine l : lines) {
			o.dishes.add(cartItem(l));
			sell(l, l.count);
			u.carts.remove(l);
		}
		if (PAID.equals(o.paystatus)) u.money = u.money.subtract(amount);
		u.orders.add(o);
		return obj("ordersn", o.ordersn, "paystatus", o.paystatus);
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

	static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			throw fail(BAD_PARAM, "订单金额有误");
		}
	}
}
