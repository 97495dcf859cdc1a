/*
 * Reports whether an active network exists and is connected, returning false when either the
 * connectivity service or the active network is missing.
 */
package com.renmetia.version;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IntentUtil {

	/** 当前是否有已连接的网络 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
