/*
 * Two static helpers: a short toast, and extraction of the data member from a JSON response body.
 */
package com.renmetia.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class CommonTools {

	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 服务器响应为 {"data": {...}}：返回 data 成员的 JSON 文本，没有 data 时返回 null
	 */
	public static String getValidJSONString(String json) {
		// Throws if the text is not JSON or its top level is not an object; {"data":[1]} gives
		// "[1]", and {"data":null} gives the text "null", not null.
		JsonElement data = JsonParser.parseString(json).getAsJsonObject().get("data");
		return data == null ? null : data.toString();
	}
}
