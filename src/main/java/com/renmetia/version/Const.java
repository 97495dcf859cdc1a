/*
 * Holds process-wide constants and mutable static fields for the version-update check: the update
 * broadcast action, the 48-hour throttle, the local APK save path, and the identity values that
 * HttpRequestUtil puts into its request.
 */
package com.renmetia.version;

import android.os.Environment;

public final class Const {
	/** 是否开启DEBUG模式 */
	public static final boolean debug = false;
	
	/** 下载路径 */
	public static final String downloadUrl = "";
	
	/** 检测更新网址 */ 
	public static final String apkCheckUpdateUrl = "/version";
	
	/** 版本更新广播 */
	public static final String broadcast_version_update = "com.renmetia.versionUpdate";
	
	/** 默认两次更新间隔48小时 */
	public static final int defaultMinUpdateHours = 48;;
	
	/** 本地保存的APK文件路径 */
	public final static String apkSavepath = Environment.getExternalStorageDirectory()
			.toString() + "/ExampleShop/data/ExampleShop.apk";
	
	public static final String apkName = "CropHeader.apk";
	
	public final static String debugfile = Environment.getExternalStorageDirectory()
			.toString() + "/Header/" + "data/"+apkName;
	
	public static String APP_VERSION = "1.00.1.2.2";
	public static String APP_VERSION_CODE = "1";
	/**
	 * DownloadManager.checkDownload overwrites the package name, version code and device ID before
	 * each request, so readers see the values from the latest check.
	 */
	public static String APP_PACKAGE_NAME = "";
	public static String APPKey = "YOUR_APP_KEY";
	public static String APP_SECRET = "YOUR_APP_SECRET";
	public static String DEVICE_ID = "";
}
