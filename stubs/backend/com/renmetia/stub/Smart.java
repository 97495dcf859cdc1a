package com.renmetia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renmetia.stub.Store.Item;
import com.renmetia.stub.Store.User;
import com.renmetia.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.renmetia.stub.CartCollect.array;
import static com.renmetia.stub.CartCollect.str;
import static com.renmetia.stub.StubServer.BAD_PARAM;
import static com.renmetia.stub.StubServer.fail;
import static com.renmetia.stub.StubServer.obj;
import static com.renmetia.stub.StubServer.ok;

/**
 * Stand-in for the app's server, smart-select area: the ingredient tree with its ingredients (getAllSpiceFood),
 * rows for picked ingredient ids (getSpiceInfoForCustomDish), and the user's own recipes, kept in
 * Store.User.recipes: getCustomDishDetail and POST customDish (form: token, action 1 add / 2 change,
 * customDish={"dishId","dishName","spiceFood":[{"id","count"}]}). The recipes are listed among the favourites
 * (Account's getcollect) and deleted through POST collect (CartCollect).
 */
public final class Smart {

	/** A user's recipe: its ingredients as item id -> count, in the order given. */
	public static class Recipe {
		public String id, name;
		public Map<String, Integer> items = new LinkedHashMap<>();
	}

	private Smart() {
	}

	static void register() {
		Map<String, StubServer.Handler> r = StubServer.ROUTES;
		r.put("getAllSpiceFood", req -> ok(obj("categorys", Store.categories.stream().filter(c -> "2".equals(c.type))
				.map(c -> Catalog.category(c, Integer.MAX_VALUE, true)).collect(Collectors.toList()))));
		r.put("getSpiceInfoForCustomDish", Smart::spiceInfo);
		r.put("getCustomDishDetail", req -> ok(detail(recipe(req.user(), req.required("id")))));
		r.put("customDish", Smart::save);
	}

	/**
	 * ids={"id":[...]}: one row each, with its count in the user's recipe named by id (being changed), else 1, and that
	 * recipe's dishName; 450 when none is picked, 452 for an id that is no ingredient.
	 */
	private static Object spiceInfo(Req req) {
		Map<String, Integer> counts = Map.of();
		String name = null;
		for (Recipe r : req.user().recipes) {
			if (r.id.equals(req.param("id"))) {
				counts = r.items;
				name = r.name;
			}
		}
		List<Object> rows = new ArrayList<>();
		for (JsonElement e : array(req.jsonParam("ids"), "id")) {
			Item i = ingredient(e.getAsString());
			rows.add(row(i, String.valueOf(counts.getOrDefault(i.id, 1))));
		}
		if (rows.isEmpty()) throw fail(BAD_PARAM, "no ingredient picked");
		return ok(obj("dishName", name, "spiceFood", rows));
	}

	/** Adds (action 1) or changes (action 2, dishId of one of the user's recipes) a recipe; answers its dishId. */
	private static Object save(Req req) {
		User u = req.user();
		String action = req.required("action");
		JsonObject d = req.jsonParam("customDish");
		Recipe r = new Recipe();
		r.name = str(d, "dishName");
		if (r.name == null || r.name.trim().isEmpty()) throw fail(BAD_PARAM, "empty name");
		for (JsonElement e : array(d, "spiceFood")) {
			JsonObject o = e.getAsJsonObject();
			r.items.merge(ingredient(str(o, "id")).id, CartCollect.count(o), Integer::sum);
		}
		if (r.items.isEmpty()) throw fail(BAD_PARAM, "no ingredient picked");
		if ("1".equals(action)) {
			r.id = Store.nextId();
			u.recipes.add(r);
		} else {
			Recipe old = recipe(u, str(d, "dishId"));
			old.name = r.name;
			old.items = r.items;
			r = old;
		}
		return ok(obj("dishId", r.id));
	}

	/** The user's recipe with this id; 452 when there is none. */
	static Recipe recipe(User u, String id) {
		for (Recipe r : u.recipes) {
			if (r.id.equals(id)) return r;
		}
		throw fail(StubServer.NOT_FOUND, "no recipe " + id);
	}

	static Item ingredient(String id) {
		Item i = Store.item(id);
		if (!"2".equals(i.type)) throw fail(StubServer.NOT_FOUND, "no ingredient " + id);
		return i;
	}

	/** Data4SmartSelectResultItem: dishName and spiceFood rows with the saved counts. */
	static Map<String, Object> detail(Recipe r) {
		List<Object> rows = new ArrayList<>();
		r.items.forEach((id, n) -> rows.add(row(Store.item(id), String.valueOf(n))));
		return obj("dishName", r.name, "spiceFood", rows);
	}

	/** BaseCartItem of a dish or ingredient, with a count unless it is null (favourites). */
	static Map<String, Object> row(Item i, String count) {
		return obj("id", i.id, "foodType", i.type, "name", i.name, "price", i.price, "measure", i.measure, "unit", i.unit,
				"count", count, "sn", Catalog.sn(i), "thumbs", List.of(i.thumb));
	}

	/**
	 * The user's recipes as favourites rows (BaseCartItem, foodType "3"), newest first: what getcollect lists for
	 * filter 0 and 3 and what the user centre's recipe list shows. dishId opens getCustomDishDetail; id, the same,
	 * adds the recipe to the cart.
	 */
	public static List<Map<String, Object>> favourites(User u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Recipe r : u.recipes) {
			List<String> names = r.items.keySet().stream().map(id -> Store.item(id).name).collect(Collectors.toList());
			out.add(0, obj("id", r.id, "dishId", r.id, "foodType", "3", "name", r.name, "ingredients", names,
					"thumbs", List.of(Store.item(r.items.keySet().iterator().next()).thumb)));
		}
		return out;
	}
}
