package com.renmetia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renmetia.stub.Store.CartLine;
import com.renmetia.stub.Store.Item;
import com.renmetia.stub.Store.User;
import com.renmetia.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.renmetia.stub.StubServer.BAD_PARAM;
import static com.renmetia.stub.StubServer.fail;
import static com.renmetia.stub.StubServer.obj;
import static com.renmetia.stub.StubServer.ok;

/**
 * Stand-in for the app's server, cart and favourites of the token's user (kept in Store.User):
 * POST cart (form: token, cart={"cart":[{"id","flag","count"[,"cartid"]} or {"name","flag","mydishes":[...]}]}, id
 * that of an item or of one of the user's recipes;
 * flag "0" = add, "1" = set the count of the line cartid, "2" = delete the line cartid)
 * and POST collect (form: token, collect={"collects":[{"id","flag"} or {"collect_id","flag"}]}): flag "0" = add,
 * "2" = delete the favourite collect_id (an id of the user's own recipes deletes that recipe).
 */
public final class CartCollect {

	private CartCollect() {
	}

	static void register() {
		StubServer.ROUTES.put("cart", CartCollect::cart);
		StubServer.ROUTES.put("collect", CartCollect::collect);
	}

	/** Answers {"data":{"cartids":[ids of the lines set, deleted, added to or created]}}; 452 unknown item or line, 466 over stock. */
	private static Object cart(Req req) {
		User u = req.user();
		JsonArray items = array(req.jsonParam("cart"), "cart");
		List<CartLine> added = new ArrayList<>(), deleted = new ArrayList<>();
		Map<CartLine, Integer> counts = new LinkedHashMap<>();
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			String flag = String.valueOf(str(o, "flag"));
			if ("1".equals(flag)) counts.put(line(u, str(o, "cartid")), count(o));
			else if ("2".equals(flag)) deleted.add(line(u, str(o, "cartid")));
			else added.add(o.has("mydishes") ? menuLine(o) : recipeOrDishLine(u, o));
		}
		for (CartLine l : added) {
			CartLine same = same(u, l);
			if (same != null && same.count + l.count > Store.item(l.id).stock) throw fail(StubServer.NO_STOCK, "out of stock");
		}
		counts.forEach(CartCollect::stock);
		for (CartLine l : added) take(u, l, l.count);
		counts.forEach((l, n) -> take(u, l, n - l.count));
		List<String> ids = new ArrayList<>();
		counts.forEach((l, n) -> {
			l.count = n;
			ids.add(l.cartid);
		});
		for (CartLine l : deleted) {
			u.carts.remove(l);
			ids.add(l.cartid);
		}
		for (CartLine l : added) {
			CartLine same = same(u, l);
			if (same != null) {
				same.count += l.count;
			} else {
				l.cartid = Store.nextId();
				u.carts.add(l);
				same = l;
			}
			ids.add(same.cartid);
		}
		return ok(obj("cartids", ids));
	}

	/** The user's line for the same item (dish and ingredient lines only), or null. */
	static CartLine same(User u, CartLine l) {
		for (CartLine c : u.carts) {
			if (l.mydishes == null && c.mydishes == null && l.id.equals(c.id)) return c;
		}
		return null;
	}

	/** The user's cart line cartid; 452 when the user has none such (another user's line included). */
	static CartLine line(User u, String cartid) {
		for (CartLine c : u.carts) {
			if (c.cartid.equals(cartid)) return c;
		}
		throw fail(StubServer.NOT_FOUND, "购物车中没有该商品");
	}

	/** 466 when n of the line (of a recipe: n times each ingredient's count) is more than the stock. */
	static void stock(CartLine l, int n) {
		if (l.mydishes == null) {
			if (n > Store.item(l.id).stock) throw fail(StubServer.NO_STOCK, "商品库存不足");
		} else {
			for (CartLine d : l.mydishes) stock(d, d.count * n);
		}
	}

	/** Catalog.take for n of the line (of a recipe: n times each ingredient's count). */
	static void take(User u, CartLine l, int n) {
		if (l.mydishes == null) {
			Catalog.take(u, Store.item(l.id), n);
		} else {
			for (CartLine d : l.mydishes) take(u, d, d.count * n);
		}
	}

	/** A dish or ingredient line: id of an item, count 1..stock. */
	static CartLine dishLine(JsonObject o) {
		Item i = Store.item(str(o, "id"));
		CartLine l = new CartLine();
		l.id = i.id;
		l.foodType = i.type;
		l.count = count(o);
		if (l.count > i.stock) throw fail(StubServer.NO_STOCK, "out of stock");
		return l;
	}

	/** Of an id of the user's own recipes, its smart-select menu line (count 1); else a dish or ingredient line. */
	static CartLine recipeOrDishLine(User u, JsonObject o) {
		for (Smart.Recipe r : u.recipes) {
			if (!r.id.equals(str(o, "id"))) continue;
			List<Object> dishes = new ArrayList<>();
			r.items.forEach((id, n) -> dishes.add(obj("id", id, "count", String.valueOf(n))));
			return menuLine(StubServer.GSON.toJsonTree(obj("name", r.name, "mydishes", dishes)).getAsJsonObject());
		}
		return dishLine(o);
	}

	/** A smart-select menu line: name and its ingredient lines. */
	static CartLine menuLine(JsonObject o) {
		CartLine l = new CartLine();
		l.foodType = "3";
		l.name = str(o, "name");
		if (l.name == null || l.name.trim().isEmpty()) throw fail(BAD_PARAM, "missing name");
		l.count = 1;
		l.mydishes = new ArrayList<>();
		for (JsonElement e : array(o, "mydishes")) l.mydishes.add(dishLine(e.getAsJsonObject()));
		if (l.mydishes.isEmpty()) throw fail(BAD_PARAM, "empty menu");
		return l;
	}

	/**
	 * Items {"id","flag":"0"} add a favourite, {"collect_id","flag":"2"} delete one. Answers {"data":{"collects":[ids
	 * added]}}; an id already collected stays once. A collect_id the user does not have: nothing changes and the
	 * answer is the error body (errorCode 452), which the favourites screen shows as a failed delete.
	 */
	private static Object collect(Req req) {
		User u = req.user();
		List<String> ids = new ArrayList<>(), gone = new ArrayList<>();
		for (JsonElement e : array(req.jsonParam("collect"), "collects")) {
			JsonObject o = e.getAsJsonObject();
			if ("2".equals(str(o, "flag"))) {
				String id = str(o, "collect_id");
				if (u.recipes.removeIf(r -> r.id.equals(id))) continue;
				if (!u.collects.contains(id)) return StubServer.error("452", "no favourite " + id);
				gone.add(id);
				continue;
			}
			ids.add(Store.item(str(o, "id")).id);
		}
		u.collects.removeAll(gone);
		for (String id : ids) {
			if (!u.collects.contains(id)) u.collects.add(id);
		}
		return ok(obj("collects", ids));
	}

	static JsonArray array(JsonObject o, String name) {
		JsonElement a = o.get(name);
		if (a == null || !a.isJsonArray()) throw fail(BAD_PARAM, "missing " + name);
		return a.getAsJsonArray();
	}

	static String str(JsonObject o, String name) {
		JsonElement v = o.get(name);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}

	static int count(JsonObject o) {
		try {
			int n = Integer.parseInt(str(o, "count"));
			if (n > 0) return n;
		} catch (RuntimeException ignored) {
			// not a number
		}
		throw fail(BAD_PARAM, "bad count");
	}
}
