package com.renmetia.stub;

import com.renmetia.stub.Store.Category;
import com.renmetia.stub.Store.Item;
import com.renmetia.stub.Store.Sale;
import com.renmetia.stub.Store.User;
import com.renmetia.stub.StubServer.Req;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.renmetia.stub.StubServer.obj;
import static com.renmetia.stub.StubServer.ok;

/**
 * Stand-in for the app's server, catalogue area: categories, dish/ingredient lists (filtered, sorted, paged
 * from the seed), details, search and hot words, flash and limited sales, home-page ads and the merged
 * home-page lists. JSON field names are those the app's beans read (DishEntry, DishDetails, TimeDishEntry,
 * CategoryEntry, ADEntry); dish lists are {"dishes":[...]}.
 */
public final class Catalog {

	/** Days since it was put on sale below which an item counts as new (is_new). */
	static final int NEW_DAYS = 7;

	private Catalog() {
	}

	static void register() {
		Map<String, StubServer.Handler> r = StubServer.ROUTES;
		r.put("category", Catalog::category);
		r.put("category/dishes", Catalog::categoryDishes);
		r.put("category/dishes/baseinfo", req -> ok(obj("dish", details(Store.item(req.required("dishid"))))));
		r.put("category/dishes/detail", req -> ok(obj("dish", details(Store.item(req.required("dishid"))))));
		r.put("category/homepage/dishes", req -> ok(obj("dishes", page(under(named(req.param("type", null), req.required("categoryname"))), req))));
		r.put("search", Catalog::search);
		r.put("search/hotWords", Catalog::hotWords);
		r.put("dishes/flashsale", req -> ok(obj("dishes", sales(true))));
		r.put("dishes/limitsale", req -> ok(obj("dishes", sales(false))));
		r.put("homepage/ad", req -> ok(obj("ads", Store.ads.stream()
				.filter(a -> a.position.equals(req.param("adPosition", "index")))
				.map(a -> obj("adname", a.adname, "adurl", a.adurl)).collect(Collectors.toList()))));
		r.put("homepage/dishes/merge", Catalog::merge);
	}

	// ---------------------------------------------------------------- handlers

	/** type (1 dishes / 2 ingredients), categoryname (that category only), level (deepest level shown). */
	private static Object category(Req req) {
		String type = req.param("type", null), name = req.param("categoryname", null);
		int level = req.intParam("level", Integer.MAX_VALUE);
		List<Object> out = new ArrayList<>();
		if (name != null) {
			Category c = findNamed(type, name);
			if (c != null) out.add(category(c, level, false));
		} else {
			for (Category c : Store.categories) {
				if (type == null || type.equals(c.type)) out.add(category(c, level, false));
			}
		}
		return ok(obj("categorys", out));
	}

	/** A category's list; each item's promotePrice is the price it sells at (salePrice), a promotion or not. */
	private static Object categoryDishes(Req req) {
		List<Map<String, Object>> dishes = page(under(categoryOf(req.required("categoryid"))), req);
		for (Map<String, Object> d : dishes) d.put("promotePrice", salePrice(Store.item((String) d.get("id"))));
		return ok(obj("dishes", dishes));
	}

	/** keyword (every space-separated word found in name, brief or category names), plus sort and paging. */
	private static Object search(Req req) {
		String keyword = req.param("keyword", "").trim();
		List<Item> found = new ArrayList<>();
		if (!keyword.isEmpty()) {
			String[] words = keyword.toLowerCase().split("\\s+");
			for (Item i : Store.items) {
				StringBuilder text = new StringBuilder(i.name).append(' ').append(i.brief);
				for (Category c = Store.categoryById.get(i.categoryid); c != null; c = c.parent) text.append(' ').append(c.categoryname);
				String t = text.toString().toLowerCase();
				boolean all = true;
				for (String w : words) all &= t.contains(w);
				if (all) found.add(i);
			}
			if (req.intParam("start", 0) == 0) Store.hotWords.merge(keyword, 1, Integer::sum);
		}
		return ok(obj("dishes", page(found, req)));
	}

	/** The expectCount most searched keywords. */
	private static Object hotWords(Req req) {
		List<String> words = Store.hotWords.entrySet().stream()
				.sorted((a, b) -> b.getValue() - a.getValue()).limit(Math.max(0, req.intParam("expectCount", 10)))
				.map(Map.Entry::getKey).collect(Collectors.toList());
		return ok(obj("hotWords", words));
	}

	/** newDishes (newest first), hotDishes (best sellers), bestDishes (recommended); type all/1/2; each group paged. */
	private static Object merge(Req req) {
		String type = req.param("type", "all");
		List<Item> all = Store.items.stream().filter(i -> "all".equals(type) || i.type.equals(type)).collect(Collectors.toList());
		List<Item> newest = new ArrayList<>(all), hot = new ArrayList<>(all);
		newest.sort(NATURAL.get("newest"));
		hot.sort(NATURAL.get("sale"));
		List<Item> best = all.stream().filter(i -> i.best).collect(Collectors.toList());
		return ok(obj("newDishes", obj("dishes", page(newest, req)), "hotDishes", obj("dishes", page(hot, req)),
				"bestDishes", obj("dishes", page(best, req))));
	}

	// ---------------------------------------------------------------- queries

	/** Sort orders with direction=0 (newest first, best sellers first, cheapest first); direction=1 reverses. */
	static final Map<String, Comparator<Item>> NATURAL = Map.of(
			"newest", Comparator.comparingInt((Item i) -> i.added),
			"sale", Comparator.comparingInt((Item i) -> -i.salecount),
			"price", Comparator.comparing((Item i) -> new BigDecimal(salePrice(i))));

	/** Sorts by orderby (default|newest|sale|price) and direction (0|1), then pages by start/num, as DishEntry maps. */
	static List<Map<String, Object>> page(List<Item> list, Req req) {
		List<Item> l = new ArrayList<>(list);
		Comparator<Item> c = NATURAL.get(req.param("orderby", "default"));
		if (c != null) l.sort(c);
		if ("1".equals(req.param("direction"))) Collections.reverse(l);
		return req.page(l).stream().map(Catalog::entry).collect(Collectors.toList());
	}

	static Category categoryOf(String id) {
		Category c = Store.categoryById.get(id);
		if (c == null) throw StubServer.fail(StubServer.NOT_FOUND, "no category " + id);
		return c;
	}

	/** The category of that type (any when null) with exactly that name, or null. */
	static Category findNamed(String type, String name) {
		for (Category c : Store.categoryById.values()) {
			if (c.categoryname.equals(name) && (type == null || type.equals(c.type))) return c;
		}
		return null;
	}

	private static Category named(String type, String name) {
		Category c = findNamed(type, name);
		if (c == null) throw StubServer.fail(StubServer.NOT_FOUND, "no category " + name);
		return c;
	}

	/** The items of a category and of all its sub-categories, in seed order. */
	static List<Item> under(Category c) {
		List<Item> out = new ArrayList<>();
		for (Item i : Store.items) {
			for (Category k = Store.categoryById.get(i.categoryid); k != null; k = k.parent) {
				if (k == c) {
					out.add(i);
					break;
				}
			}
		}
		return out;
	}

	/** Items on flash sale (flash) or limited sale, by start time. */
	static List<Map<String, Object>> sales(boolean flash) {
		return Store.items.stream().filter(i -> (flash ? i.flash : i.limit) != null)
				.sorted(Comparator.comparingLong(i -> (flash ? i.flash : i.limit).start))
				.map(i -> timeEntry(i, flash ? i.flash : i.limit)).collect(Collectors.toList());
	}

	/** The price the cart takes: a running sale's, else the promotion's, else the item's. */
	static String salePrice(Item i) {
		Sale s = running(i);
		return s != null ? s.price : i.promotePrice != null ? i.promotePrice : i.price;
	}

	/** The item's flash or limited sale that runs now, or null. */
	static Sale running(Item i) {
		long t = Store.now() - Store.loadedAt;
		for (Sale s : new Sale[] {i.flash, i.limit}) {
			if (s != null && s.start <= t && t < s.end) return s;
		}
		return null;
	}

	/** n more units to the user's cart: while a sale runs, off its stock left; 466 past that or past the user's limit. */
	static void take(User u, Item i, int n) {
		Sale s = running(i);
		if (s == null || n <= 0) return;
		int mine = s.taken.getOrDefault(u.userid, 0) + n;
		if (n > s.total || mine > s.max) throw StubServer.fail(StubServer.NO_STOCK, "超出抢购数量");
		s.total -= n;
		s.taken.put(u.userid, mine);
	}

	/** The item's product number, as its pages and lists show it. */
	static String sn(Item i) {
		return String.format("SCB%06d", Integer.parseInt(i.id));
	}

	// ---------------------------------------------------------------- JSON shapes

	/** CategoryEntry; subcategorys down to maxLevel; spices (the leaf's items as DishEntry) when asked. */
	public static Map<String, Object> category(Category c, int maxLevel, boolean spices) {
		List<Object> subs = new ArrayList<>();
		if (c.level < maxLevel) {
			for (Category s : c.subcategorys) subs.add(category(s, maxLevel, spices));
		}
		boolean leaf = c.subcategorys.isEmpty();
		return obj("categoryname", c.categoryname, "categoryid", c.categoryid, "categorylevel", String.valueOf(c.level),
				"type", c.type, "isleaf", leaf, "subcategorys", subs, "caturl", c.caturl,
				"spices", spices && leaf ? under(c).stream().map(Catalog::entry).collect(Collectors.toList()) : null);
	}

	/** DishEntry. */
	public static Map<String, Object> entry(Item i) {
		return obj("id", i.id, "type", i.type, "name", i.name, "thumb", i.thumb, "price", i.price,
				"promotePrice", i.promotePrice, "measure", i.measure, "unit", i.unit, "count", String.valueOf(i.salecount),
				"rate", i.rate, "brief", i.brief, "adimg", i.adimg);
	}

	/** DishDetails: the dish page (baseinfo, ingredients, cookway), the ingredient page and its description. */
	public static Map<String, Object> details(Item i) {
		List<Object> ingredients = new ArrayList<>(), cookway = new ArrayList<>(), attrs = new ArrayList<>();
		if (i.ingredients != null) {
			for (List<String> g : i.ingredients) ingredients.add(obj("type", g.get(0), "name", g.get(1), "weight", g.get(2)));
		}
		if (i.steps != null) {
			for (int n = 0; n < i.steps.size(); n++) {
				cookway.add(obj("id", String.valueOf(n + 1), "cooking_thumb", i.thumb.replace(".png", "_" + (n + 1) + ".png"),
						"step_desc", i.steps.get(n)));
			}
		}
		if (i.attrs != null) {
			for (Map.Entry<String, String> a : i.attrs.entrySet()) attrs.add(obj("name", a.getKey(), "value", a.getValue()));
		}
		Map<String, String> b = i.baseinfo != null ? i.baseinfo : Map.of();
		return obj("name", i.name, "thumbs", List.of(i.thumb), "price", i.price, "dishPeople", i.dishPeople,
				"baseinfo", obj("cooktime", b.get("cooktime"), "cookdifficulty", b.get("cookdifficulty"),
						"cookdesc", b.get("cookdesc") != null ? b.get("cookdesc") : i.brief, "cooktip", b.get("cooktip")),
				"ingredients", ingredients, "cookway", cookway,
				"measure", i.measure, "unit", i.unit, "shopprice", i.price, "promoteprice", i.promotePrice,
				"marketmeasure", i.marketprice != null ? i.measure : null, "marketunit", i.marketprice != null ? i.unit : null,
				"marketprice", i.marketprice, "note", i.note, "sn", sn(i),
				"salecount", String.valueOf(i.salecount), "brandname", i.brandname, "rate", i.rate,
				"dishdesc", obj("name", i.name, "attrs", attrs), "special", i.special, "fitfor", i.fitfor);
	}

	/** TimeDishEntry: times in epoch seconds, total = sale stock left, maxbuyforeach = limit per user. */
	public static Map<String, Object> timeEntry(Item i, Sale s) {
		return obj("id", i.id, "type", i.type, "thumb", i.thumb, "name", i.name, "price", i.price, "promotePrice", s.price,
				"measure", i.measure, "unit", i.unit, "startTime", String.valueOf(Store.loadedAt + s.start),
				"endTime", String.valueOf(Store.loadedAt + s.end), "currentTime", String.valueOf(Store.now()),
				"total", String.valueOf(s.total), "maxbuyforeach", String.valueOf(s.max),
				"is_new", i.added <= NEW_DAYS ? "1" : "0", "is_best", i.best ? "1" : "0");
	}
}
