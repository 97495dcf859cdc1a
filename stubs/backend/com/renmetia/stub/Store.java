package com.renmetia.stub;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's server, its data: the in-memory state of the stub backend (categories, dishes and
 * ingredients, ads, hot words, the version setting, users with their tokens, carts, favourites, balance and
 * account, own recipes and orders), loaded from the seed file stubs/seed.json (relative to the working directory,
 * the project root); the Account, Users and Service areas keep the rest, from their own seed files.
 * Handlers run under the lock of this class; tests call {@link #reset()} for a fresh state of every area.
 */
public final class Store {

	public static final String SEED = "stubs/seed.json";

	/** A category; type "1" dishes, "2" ingredients. level, parent and type of children are set on load. */
	public static class Category {
		public String categoryid, categoryname, type, caturl;
		public List<Category> subcategorys = new ArrayList<>();
		public transient Category parent;
		public transient int level;
	}

	/** A dish (type "1") or an ingredient (type "2"); type comes from its category. Prices are strings. */
	public static class Item {
		public String id, categoryid, name, brief, price, promotePrice, marketprice, measure, unit, thumb, adimg;
		public String rate, brandname, note, dishPeople, special, fitfor;
		/** Stock left, units sold, days since it was put on sale. */
		public int stock, salecount, added;
		public boolean best;
		/** Dishes: cooktime, cookdifficulty, cookdesc, cooktip. */
		public Map<String, String> baseinfo;
		/** Dishes: [type "1" main / "2" auxiliary, name, weight]. */
		public List<List<String>> ingredients;
		/** Dishes: the cooking steps. */
		public List<String> steps;
		/** Ingredients: product attributes (产品品牌, 产品产地, ...). */
		public Map<String, String> attrs;
		/** Flash sale and limited sale, or null. */
		public Sale flash, limit;
		public transient String type;
	}

	/** A sale: start/end in seconds relative to the time the seed was loaded, sale price, stock left, limit per user. */
	public static class Sale {
		public long start, end;
		public String price;
		public int total, max;
		/** userid -> units taken at this sale. */
		public transient Map<String, Integer> taken = new HashMap<>();
	}

	public static class Ad {
		public String position, adname, adurl;
	}

	public static class User {
		public String userid, username, phonenumber, password, token;
		public List<CartLine> carts = new ArrayList<>();
		/** Ids of the favourite dishes/ingredients, oldest first. */
		public List<String> collects = new ArrayList<>();
		/** Balance in yuan; points, coupons and account movements (Account). */
		public BigDecimal money = BigDecimal.ZERO;
		public Account.Book account = new Account.Book();
		/** The user's own recipes (custom dishes), oldest first. */
		public List<Smart.Recipe> recipes = new ArrayList<>();
		/** Placed orders, oldest first (Orders). */
		public List<Orders.Order> orders = new ArrayList<>();
	}

	/** A cart line: foodType "1" dish, "2" ingredient (id = item id), "3" smart-select menu (name + mydishes). */
	public static class CartLine {
		public String cartid, foodType, id, name;
		public int count;
		public List<CartLine> mydishes;
	}

	private static class Seed {
		List<Category> categories;
		List<Item> items;
		List<Ad> ads;
		LinkedHashMap<String, Integer> hotWords;
		List<User> users;
		JsonObject version;
	}

	public static List<Category> categories;
	public static Map<String, Category> categoryById;
	public static List<Item> items;
	public static Map<String, Item> itemById;
	public static List<Ad> ads;
	/** Search keyword -> times searched. */
	public static Map<String, Integer> hotWords;
	public static List<User> users;
	/** latestVersion (int), latestVersionName, versionDesc. */
	public static JsonObject version;
	/** Epoch seconds of the last load; sale times are relative to it. */
	public static long loadedAt;
	private static int lastId;

	private Store() {
	}

	/** Reloads the seeds of every area, dropping every change (users, tokens, carts, orders, stock, codes, ...). */
	public static synchronized void reset() {
		Seed s = load(SEED, Seed.class);
		categories = s.categories;
		categoryById = new HashMap<>();
		for (Category c : categories) index(c, null);
		items = s.items;
		itemById = new HashMap<>();
		for (Item i : items) {
			i.type = categoryById.get(i.categoryid).type;
			itemById.put(i.id, i);
		}
		ads = s.ads;
		hotWords = s.hotWords;
		users = s.users;
		version = s.version;
		loadedAt = now();
		lastId = 1000;
		Account.reset();
		Users.reset();
		Service.reset();
	}

	/** Reads a seed file (relative to the project root) with Gson. */
	static <T> T load(String path, Class<T> type) {
		try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			return StubServer.GSON.fromJson(r, type);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + Paths.get(path).toAbsolutePath(), e);
		}
	}

	private static void index(Category c, Category parent) {
		c.parent = parent;
		c.level = parent == null ? 1 : parent.level + 1;
		if (parent != null) c.type = parent.type;
		categoryById.put(c.categoryid, c);
		for (Category sub : c.subcategorys) index(sub, c);
	}

	/** Wall-clock epoch seconds, as the app's new Date() sees it (Robolectric fakes System.currentTimeMillis in sandboxed classes). */
	public static long now() {
		return Instant.now().getEpochSecond();
	}

	/** A new id (cart lines, users, ...), unique until the next reset. */
	public static synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/** Registers a user whose login name and phone number are mobile; password as the app sends it (MD5 hex). */
	public static synchronized User createUser(String mobile, String password) {
		User u = new User();
		u.userid = nextId();
		u.username = mobile;
		u.phonenumber = mobile;
		u.password = password;
		u.token = newToken();
		users.add(u);
		Account.open(u);
		return u;
	}

	public static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The user holding this token; HTTP 451 when the token is missing or unknown. */
	public static synchronized User userFor(String token) {
		if (token != null && !token.isEmpty()) {
			for (User u : users) {
				if (token.equals(u.token)) return u;
			}
		}
		throw StubServer.fail(StubServer.BAD_TOKEN, "bad token");
	}

	/** The dish or ingredient with this id; HTTP 452 when there is none. */
	public static Item item(String id) {
		Item i = id == null ? null : itemById.get(id.trim());
		if (i == null) throw StubServer.fail(StubServer.NOT_FOUND, "no item " + id);
		return i;
	}
}
