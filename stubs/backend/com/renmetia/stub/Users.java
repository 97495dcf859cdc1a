package com.renmetia.stub;

import com.renmetia.stub.StubServer.Req;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.renmetia.stub.StubServer.error;
import static com.renmetia.stub.StubServer.obj;
import static com.renmetia.stub.StubServer.ok;

/**
 * Stand-in for the app's server, accounts area, and for the SMS service (see below): register, login,
 * user/modifypass, userDetail (GET, POST), address (the city's districts), deliveryaddress (the city's pickup points
 * with the next delivery dates), aboutUs, userProtocolURL (userMoney is Account's). Districts, pickup
 * points, texts and the seed users' details come from stubs/seed_users.json. Refusals are the app's
 * {"data":{"errorCode","errorDesc"}} with HTTP 200; a bad token is HTTP 451.
 * <p>
 * smsVerifyCode also stands in for the SMS service, an outside service: it sends nothing, it logs the code
 * and keeps it until register or user/modifypass uses it ({@link #sentCode} reads it, as the user would
 * read the SMS). type "1" (password reset) needs a registered mobile, any other type a free one.
 */
public final class Users {

	public static final String SEED = "stubs/seed_users.json";

	/** The account's details besides the login record; sex "0" secret, "1" male, "2" female. */
	static final class Detail {
		/** "-1": no district, no pickup point, as the app reads them. */
		String nickName, email = "", sex = "0", districtId = "-1", address = "", consignee = "", mobile = "", deliveryPointId = "-1";
	}

	static final class Point {
		String addressid, address;
	}

	/** The city's districts (sub: id, name), as GET address answers them. */
	static final class City {
		List<Map<String, String>> sub;
	}

	private static final class Seed {
		City city;
		List<Point> points;
		Map<String, String> aboutUs;
		String userProtocolURL;
		Map<String, Detail> details;
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String[] WEEKDAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private static Seed seed;
	/** type + ":" + mobile -> the code sent last. */
	private static final Map<String, String> codes = new HashMap<>();
	private static final Map<Store.User, Detail> details = new HashMap<>();

	private Users() {
	}

	static void register() {
		StubServer.ROUTES.put("smsVerifyCode", Users::smsVerifyCode);
		StubServer.ROUTES.put("register", Users::register);
		StubServer.ROUTES.put("login", Users::login);
		StubServer.ROUTES.put("user/modifypass", Users::modifyPass);
		StubServer.ROUTES.put("userDetail", Users::userDetail);
		StubServer.ROUTES.put("address", r -> ok(obj("address", seed.city)));
		StubServer.ROUTES.put("deliveryaddress", Users::deliveryAddress);
		StubServer.ROUTES.put("aboutUs", r -> ok(obj("aboutUs", seed.aboutUs)));
		StubServer.ROUTES.put("userProtocolURL", r -> ok(obj("userProtocolURL", seed.userProtocolURL)));
	}

	/** Reloads the seed and forgets the codes and the details of users made since; called by Store.reset(). */
	static void reset() {
		seed = Store.load(SEED, Seed.class);
		codes.clear();
		details.clear();
		for (Store.User u : Store.users) {
			if (seed.details.containsKey(u.userid)) details.put(u, seed.details.get(u.userid));
		}
	}

	/** The code last sent to this mobile for this type ("0" register, "1" password reset), or null. */
	public static String sentCode(String mobile, String type) {
		synchronized (Store.class) {
			return codes.get(type + ":" + mobile);
		}
	}

	/** The user whose login name or mobile is name, or null. */
	private static Store.User byName(String name) {
		for (Store.User u : Store.users) {
			if (name.equals(u.username) || name.equals(u.phonenumber)) return u;
		}
		return null;
	}

	private static boolean useCode(String type, String mobile, String code) {
		return code.equals(codes.get(type + ":" + mobile)) && codes.remove(type + ":" + mobile) != null;
	}

	private static Object smsVerifyCode(Req r) {
		String mobile = r.required("mobileNum"), type = r.param("type", "0");
		if (!mobile.matches("1[34578]\\d{9}")) return error("1", "请输入有效的手机号");
		boolean known = byName(mobile) != null;
		if ("1".equals(type) && !known) return error("2", "该手机号未注册");
		if (!"1".equals(type) && known) return error("3", "该手机号已注册");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes.put(type + ":" + mobile, code);
		System.out.println("[SMS stand-in] code " + code + " for " + mobile + " (type " + type + "), not sent");
		return ok(obj("mobileNum", mobile));
	}

	private static Object register(Req r) {
		String name = r.required("nickname"), password = r.required("password"), mobile = r.required("phonenumber");
		if (!mobile.matches("1[34578]\\d{9}")) return error("1", "请输入有效的手机号");
		if (byName(mobile) != null) return error("3", "该手机号已注册");
		if (byName(name) != null) return error("4", "该用户名已被使用");
		if (!useCode("0", mobile, r.required("code"))) return error("5", "验证码错误");
		Store.User u = Store.createUser(mobile, password);
		u.username = name;
		return ok(obj("userid", u.userid));
	}

	/** A new token on every login: the one handed out before stops working (451). */
	private static Object login(Req r) {
		Store.User u = byName(r.required("nickname"));
		if (u == null || !u.password.equals(r.required("password"))) return error("6", "用户名或密码错误");
		u.token = Store.newToken();
		return ok(obj("user", obj("userid", u.userid, "username", u.username, "phonenumber", u.phonenumber,
				"token", u.token)));
	}

	private static Object modifyPass(Req r) {
		String mobile = r.required("mobileNum"), password = r.required("newpass");
		Store.User u = byName(mobile);
		if (u == null || !mobile.equals(u.phonenumber)) return error("2", "该手机号未注册");
		if (!useCode("1", mobile, r.required("code"))) return error("5", "验证码错误");
		u.password = password;
		return ok(obj("userid", u.userid));
	}

	/** GET answers the details; POST changes them (the nickname only when sent: NewPersonCenterActivity does). */
	private static Object userDetail(Req r) {
		Store.User u = r.user();
		Detail d = details.computeIfAbsent(u, k -> new Detail());
		if (r.isPost()) {
			String email = r.param("email", "");
			if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+")) return error("10", "邮箱格式不正确");
			d.sex = r.param("sex", d.sex);
			d.districtId = r.param("districtId", d.districtId);
			d.deliveryPointId = r.param("addressId", d.deliveryPointId);
			d.email = email;
			d.nickName = r.param("nickname", d.nickName);
			d.address = r.param("address", "");
			d.consignee = r.param("consignee", "");
			d.mobile = r.param("mobile", "");
		}
		return ok(obj("userDetail", obj("userName", u.username, "nickName", d.nickName == null ? u.username : d.nickName,
				"mobileNumber", u.phonenumber, "email", d.email, "sex", d.sex, "defaultDeliveryPointId", d.deliveryPointId,
				"defaultAddress", obj("consignee", d.consignee, "mobile", d.mobile, "address", d.address,
						"districtId", d.districtId))));
	}

	/**
	 * The pickup points of the city (regionid, which names the city, picks no fewer), the shipping id and the next
	 * three delivery dates (from tomorrow; deliveryTime is the date, sent back with the order). MyAccount reads only
	 * addresses; OrderActivity also reads shippingid and time.deliveryTimeList.
	 */
	private static Object deliveryAddress(Req r) {
		r.user();
		List<Map<String, Object>> points = new ArrayList<>();
		for (Point p : seed.points) points.add(obj("addressid", p.addressid, "address", p.address));
		List<Map<String, Object>> dates = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			dates.add(obj("deliveryDate", day.toString(), "deliveryWeekDay", WEEKDAYS[day.getDayOfWeek().ordinal()],
					"deliveryTime", day.toString()));
		}
		return ok(obj("addresses", points, "shippingid", "1", "time", obj("deliveryTimeList", dates)));
	}
}
