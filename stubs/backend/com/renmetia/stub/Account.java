package com.renmetia.stub;

import com.google.gson.JsonObject;
import com.renmetia.stub.Store.Item;
import com.renmetia.stub.Store.User;
import com.renmetia.stub.StubServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.renmetia.stub.StubServer.BAD_PARAM;
import static com.renmetia.stub.StubServer.GSON;
import static com.renmetia.stub.StubServer.fail;
import static com.renmetia.stub.StubServer.obj;
import static com.renmetia.stub.StubServer.ok;

/**
 * Stand-in for the app's server, the token user's account: GET getcollect (the user's own recipes, then favourite
 * dishes and ingredients; filter by foodType, paged by start/num), userBonus (coupons with their state), userScore (points,
 * which paid orders raise: Orders.paid), userMoney (balance), orderDetail (the account's
 * movements, newest first, older than start, num rows) and POST recharge (token, amount).
 * The balance is Store.User.money; points, coupons and movements are Store.User.account, seeded by phone number from
 * stubs/seed_account.json when the user is created.
 * <p>
 * Paying a recharge is the business of a billing service that cannot be had, so this is a billing stand-in too:
 * a recharge always answers unpaid (paystatus "0") and stays so; only a test's own call to {@link #markPaid(String)}
 * pays it, which raises the balance and adds a movement.
 */
public final class Account {

	public static final String SEED = "stubs/seed_account.json";

	/** Points, coupons and movements of one user. */
	public static class Book {
		public int score;
		public List<Bonus> bonus = new ArrayList<>();
		public List<Move> moves = new ArrayList<>();
	}

	/** A coupon: status "0" unused, "1" used; valid from start to end, epoch seconds (in the seed: days from its load). */
	public static class Bonus {
		public String bonusId, bonusName, bonusAmount, minOrderAmount, bonusUrl, status;
		public long start, end;
	}

	/** A movement of the account: type "1" money out (orders), "0" money in (recharges); time in epoch seconds. */
	public static class Move {
		public String type, amount, title;
		public long ago, time;
	}

	private static class Recharge {
		User user;
		BigDecimal amount;
		boolean paid;
	}

	private static JsonObject seed;
	private static final Map<String, Recharge> recharges = new HashMap<>();

	private Account() {
	}

	static void register() {
		StubServer.ROUTES.put("getcollect", Account::favourites);
		StubServer.ROUTES.put("userBonus", Account::bonus);
		StubServer.ROUTES.put("userScore", req -> ok(obj("userScore", String.valueOf(req.user().account.score),
				"desc", seed.get("scoreDesc").getAsString())));
		StubServer.ROUTES.put("userMoney", req -> ok(obj("userMoney", yuan(req.user().money))));
		StubServer.ROUTES.put("recharge", Account::recharge);
		StubServer.ROUTES.put("orderDetail", Account::movements);
	}

	/** Reads the seed, forgets the recharges and opens the accounts of the seed's users (Store.reset()). */
	static void reset() {
		seed = Store.load(SEED, JsonObject.class);
		recharges.clear();
		for (User u : Store.users) open(u);
	}

	/** Gives a user the balance, points, coupons and movements the seed holds for the phone number, or none. */
	static void open(User u) {
		JsonObject a = seed.getAsJsonObject("accounts").getAsJsonObject(String.valueOf(u.phonenumber));
		u.money = a == null ? BigDecimal.ZERO : a.get("money").getAsBigDecimal();
		u.account = a == null ? new Book() : GSON.fromJson(a, Book.class);
		for (Move m : u.account.moves) m.time = Store.loadedAt - m.ago;
		for (Bonus b : u.account.bonus) {
			b.start = Store.loadedAt + b.start * 86400;
			b.end = Store.loadedAt + b.end * 86400;
		}
	}

	/** Adds a movement of the account at the current time: type "1" money out, "0" money in. */
	public static void move(User u, String type, BigDecimal amount, String title) {
		Move m = new Move();
		m.type = type;
		m.amount = yuan(amount);
		m.title = title;
		m.time = Store.now();
		u.account.moves.add(m);
	}

	/** Billing stand-in: what the payment service would report for a paid recharge. Only tests call it. */
	public static void markPaid(String sn) {
		synchronized (Store.class) {
			Recharge r = recharges.get(sn);
			if (r == null || r.paid) throw new IllegalArgumentException("no unpaid recharge " + sn);
			r.paid = true;
			r.user.money = r.user.money.add(r.amount);
			move(r.user, "0", r.amount, "账户充值");
		}
	}

	static String yuan(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * The user's own recipes (filter 0 and 3), then the favourite dishes and ingredients as BaseCartItem rows, each
	 * newest first; dishId (the collect id) of a favourite is the item id.
	 */
	private static Object favourites(Req req) {
		User u = req.user();
		String filter = req.param("filter", "0");
		List<Object> rows = new ArrayList<>();
		if ("0".equals(filter) || "3".equals(filter)) rows.addAll(Smart.favourites(u));
		for (int n = u.collects.size() - 1; n >= 0; n--) {
			Item i = Store.item(u.collects.get(n));
			if ("0".equals(filter) || filter.equals(i.type)) {
				Map<String, Object> row = Smart.row(i, null);
				row.put("dishId", i.id);
				rows.add(row);
			}
		}
		return ok(obj("collect", req.page(rows)));
	}

	/** All the user's coupons; times in epoch seconds, isExpired "1" once the end has passed. */
	private static Object bonus(Req req) {
		List<Object> list = new ArrayList<>();
		for (Bonus b : req.user().account.bonus) {
			list.add(obj("bonusName", b.bonusName, "useStartTime", String.valueOf(b.start), "useEndTime", String.valueOf(b.end),
					"status", b.status, "bonusUrl", b.bonusUrl, "isExpired", b.end < Store.now() ? "1" : "0"));
		}
		return ok(obj("bonusList", list));
	}

	/** A recharge of amount yuan (positive, at most 2 decimals): answers its number, unpaid (paystatus "0"). */
	private static Object recharge(Req req) {
		User u = req.user();
		BigDecimal amount;
		try {
			amount = new BigDecimal(req.required("amount"));
		} catch (NumberFormatException e) {
			throw fail(BAD_PARAM, "bad amount");
		}
		if (amount.signum() <= 0 || amount.scale() > 2) throw fail(BAD_PARAM, "bad amount");
		Recharge r = new Recharge();
		r.user = u;
		r.amount = amount;
		String sn = "CZ" + Store.nextId();
		recharges.put(sn, r);
		return ok(obj("ordersn", sn, "paystatus", "0"));
	}

	/** num movements older than start (epoch seconds; 0 = from the newest), newest first. */
	private static Object movements(Req req) {
		User u = req.user();
		long start = req.intParam("start", 0);
		int num = req.intParam("num", 10);
		if (num <= 0) throw fail(BAD_PARAM, "bad num");
		List<Move> moves = new ArrayList<>(u.account.moves);
		Collections.reverse(moves);
		moves.sort((a, b) -> Long.compare(b.time, a.time));
		List<Object> list = new ArrayList<>();
		for (Move m : moves) {
			if (list.size() < num && (start == 0 || m.time < start)) {
				list.add(obj("type", m.type, "orderAmount", m.amount, "orderTime", String.valueOf(m.time),
						"typeUrl", "http://app.example:8080/OrderApi/images/move_" + m.type + ".png", "orderTitle", m.title));
			}
		}
		return ok(obj("orderList", list));
	}
}
