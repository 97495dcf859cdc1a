/*
 * Holds app-wide state that screens share: the logged-in user, the current dish, the smart-select
 * choices and a lazily opened search-history database session. onCreate sets up the HTTP and
 * image-loader singletons before it restores the user, so they are ready before any activity runs.
 * restoreUser rebuilds a User from the "user" preferences through Gson. getDaoSession reaches the
 * single instance from any context.
 */
package com.renmetia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renmetia.bean.DishEntry;
import com.renmetia.bean.SmartSelectedItemEntry;
import com.renmetia.bean.User;
import com.renmetia.dao.DaoMaster;
import com.renmetia.dao.DaoSession;
import com.renmetia.utils.volley.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用全局状态：登录用户、智能选材/菜谱的选择，以及搜索历史数据库
 */
public class BaseApplication extends Application {

	/** 登录用户，null 表示未登录 */
	public User user;
	public DishEntry currentDishEntry;
	public String caipu_name;
	public ArrayList<DishEntry> autoSelectedDishEntries = new ArrayList<DishEntry>();
	public List<SmartSelectedItemEntry> smartSelectedItems = new ArrayList<SmartSelectedItemEntry>();
	public Map<String, String> map4Dishes = new HashMap<String, String>();

	private DaoSession daoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		HttpManager.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		restoreUser();
	}

	/**
	 * 登录时保存在 "user" 中的用户信息（LoginActivity），注销或 451 时被清除；有 token 时恢复登录状态
	 */
	private void restoreUser() {
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		String token = sp.getString("token", "");
		// A missing token reads as the default "", which means no saved login, so user stays null.
		if ("".equals(token)) {
			return;
		}
		// Same JSON names as the login response that User is read from.
		JsonObject json = new JsonObject();
		json.addProperty("token", token);
		json.addProperty("username", sp.getString("username", null));
		json.addProperty("userid", sp.getString("userid", null));
		json.addProperty("phonenumber", sp.getString("phone", null));
		user = new Gson().fromJson(json, User.class);
	}

	/**
	 * 搜索历史数据库的会话，每个应用实例一个
	 */
	public static DaoSession getDaoSession(Context context) {
		// The cast only works when the manifest names this class as the application; otherwise it
		// throws ClassCastException.
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		// The first call opens "history_records_db" and creates its table through DevOpenHelper;
		// later calls return the same session.
		if (app.daoSession == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, "history_records_db", null);
			app.daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return app.daoSession;
	}
}
