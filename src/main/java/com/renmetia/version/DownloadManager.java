/*
 * Checks a server for a newer app version on a background thread and reports the outcome through a
 * Handler on the thread that built the manager. checkDownload first requires connectivity. Unless
 * the accord flag forces the check, it then applies a once-per-day and 48-hour throttle kept in
 * SharedPreferences. It then fills the Const identity fields and queries through HttpRequestUtil.
 * A differing version code leads to an update dialog, or to a broadcast when needDialog is false;
 * other results may show a toast. Update now hands the download to DownloadAsyncTask, while update
 * later stores a timestamp that the throttle reads.
 */
package com.renmetia.version;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

	private static final String TAG = "DownloadManager";
	private Context mContext;
	private AlertDialog noticeDialog;
	private ProgressDialog progressDialog;
	private VersionInfoEntry versionEntry = null;
	// 检查结果状态
	static final int CHECK_SUCCESS = 1;
	/**
	 * Result codes sent from the worker thread as Message.what values and handled in handler.
	 */
	static final int CHECK_FAIL = 0;
	static final int CHECK_NOUPGRADE = 2;
	static final int CHECK_NETFAIL = 3;
	//是否准时检查
	private boolean isAccord;
	/**
	 * When false, a found update is announced by broadcast instead of a dialog, and no toasts are
	 * shown.
	 */
	private boolean needDialog;
	/**
	 * days formats CHECK_DATE values and seconds formats UPDATE_DATE values; the throttle compares
	 * and parses those strings with these same patterns.
	 */
	private SimpleDateFormat days = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat seconds = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * accord makes checkDownload skip the throttle and, together with needDialog, enables the
	 * result toasts.
	 */
	public DownloadManager(Context context, boolean accord, boolean needDialog) {
		super();
		this.mContext = context;
		this.isAccord = accord;
		this.needDialog = needDialog;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread running the constructor, so that
	 * thread must have one; dialogs and toasts then run there rather than on the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_SUCCESS:
				if (needDialog) {
					showNoticeDialog();
				} else {
					Log.d(TAG, "tim add =========== send broadcast");
					Intent myBroadIntent = new Intent(
							Const.broadcast_version_update);
					mContext.sendBroadcast(myBroadIntent);
				}
				
				break;
			// A failed or unparsed response shows the same up-to-date toast as CHECK_NOUPGRADE.
			case CHECK_FAIL:
				if (isAccord && needDialog) {
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case CHECK_NOUPGRADE:
				if (isAccord && needDialog) {
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case CHECK_NETFAIL:
				if (isAccord && needDialog) {
					Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs the whole check on a new thread because the connectivity probe and the HTTP request
	 * block.
	 */
	public void checkDownload() {
		new Thread() {
			@Override
			public void run() {
				boolean result = IntentUtil.isConnect(mContext);
				if (!result) {
					Log.d(TAG, "net work check fail");
					handler.sendEmptyMessage(CHECK_NETFAIL);
					return;
				}
				// A throttled check stops silently unless accord is set, in which case the query
				// still runs.
				if (!checkTodayUpdate()) {
					if(!isAccord)return;
				}
				// 向服务器查询最新版本
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("appKey", Const.APPKey);
				// These Const fields must be set before getSourceResult, which reads
				// Const.DEVICE_ID when it builds the query string.
				Const.APP_PACKAGE_NAME = getPackageName();
				paramMap.put("packageName", Const.APP_PACKAGE_NAME);
				Const.APP_VERSION_CODE  = getVersionCode();
				paramMap.put("currentVersion", Const.APP_VERSION_CODE );
				Const.DEVICE_ID = getDeviceID();
				versionEntry = HttpRequestUtil.getSourceResult(
						"http://app.example:8080/OrderApi/version",
						paramMap, mContext);
				try {
					if (versionEntry != null) {
						// Any exception from the comparison, such as a missing latest version, is
						// caught below and reported as CHECK_FAIL.
						if (checkVersionCode()) {// 检查version code
							handler.sendEmptyMessage(CHECK_SUCCESS);
						} else {
							handler.sendEmptyMessage(CHECK_NOUPGRADE);
						}
					} else {
						handler.sendEmptyMessage(CHECK_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CHECK_FAIL);
				}
			}
		}.start();
	}

	/**
	 * 显示更新提示信息
	 */
	@SuppressWarnings("deprecation")
	private void showNoticeDialog() {
		// The screen width is read before show(), and setContentView is called after show(), so
		// the custom layout replaces the dialog's window content.
		noticeDialog = new AlertDialog.Builder(mContext).create();
		int width = noticeDialog.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		noticeDialog.show();
		noticeDialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		noticeDialog.getWindow().setContentView(R.layout.pop_update_version);

		TextView versionInfo = (TextView) noticeDialog.getWindow()
				.findViewById(R.id.versionInfo);

		TextView updateInfo = (TextView) noticeDialog.getWindow().findViewById(
				R.id.updateInfo);

		updateInfo.setText(versionEntry.getVersionDesc().toString());

		versionInfo.setText("更新提示(" + versionEntry.getLastestVersionName() + ")");

		TextView updateLater = (TextView) noticeDialog.getWindow()
				.findViewById(R.id.update_later);
		updateLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "go to update later");
				noticeDialog.dismiss();
				// Stores the current time as UPDATE_DATE, which starts the 48-hour wait in
				// checkTodayUpdate.
				laterUpdate();
			}
		});

		TextView updateNow = (TextView) noticeDialog.getWindow().findViewById(
				R.id.update_now);
		updateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String apkPath = Const.apkSavepath;
				Log.d(TAG, "go to downFile" + apkPath);
				// DownloadInstall receives the save path and the server's version name and code,
				// and DownloadAsyncTask downloads from the server URL into that path.
				DownloadCallback downCallback = new DownloadInstall(mContext,
						apkPath, versionEntry.getLastestVersionName(), versionEntry.getLatestVersion());
				DownloadAsyncTask request = new DownloadAsyncTask(downCallback, mContext);
				request.execute(versionEntry.getDownloadUrl(), apkPath);
				noticeDialog.dismiss();
			}
		});
	}

	/**
	 * Returns false when the check should be throttled. It reads both stored values first, so the
	 * comparisons below use the values from before this call records today's date.
	 */
	private boolean checkTodayUpdate() {
		boolean result = true;
		// 获取本地共享存储数据
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				UpdateShared.SETTING_UPDATE_APK_INFO,
				Context.MODE_PRIVATE);
		String checkDate = sharedPreference.getString(
				UpdateShared.CHECK_DATE, "");
		String updateDate = sharedPreference.getString(
				UpdateShared.UPDATE_DATE, "");
		Log.d("DownloadManager---------------checkDate------------", checkDate);
		Log.d("DownloadManager---------------updateDate------------", updateDate);
		// Both keys empty means no check was stored yet, so the check proceeds and only CHECK_DATE
		// is recorded.
		if ("".equals(checkDate) && "".equals(updateDate)) {
			Log.d(TAG, "new install APK");
			result = true;
			String dateStr = days.format(new Date());
			sharedPreference.edit()
					.putString(UpdateShared.CHECK_DATE, dateStr).commit();
		} else {
			alreayCheckTodayUpdate();
			try {
				// A check already recorded today blocks a second one.
				if (checkDate.equalsIgnoreCase(days.format(new Date()))) {
					result = false;
				} else {
					long time = new Date().getTime()
							- seconds.parse(updateDate).getTime();
					time = time / 1000;
					// Milliseconds are truncated to whole hours, so 47.9 hours becomes 47, which
					// is below 48 and blocks; 50 hours allows the check.
					time = time / (60 * 60);
					if (time < Const.defaultMinUpdateHours) {
						result = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 已经检查今天是否有更新
	 */
	private void alreayCheckTodayUpdate() {
		String date = days.format(new Date());
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				UpdateShared.SETTING_UPDATE_APK_INFO,
				Context.MODE_PRIVATE);
		sharedPreference.edit()
				.putString(UpdateShared.CHECK_DATE, date).commit();
	}

	/**
	 * 选择稍候更新，记录更新时间
	 */
	private void laterUpdate() {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				UpdateShared.SETTING_UPDATE_APK_INFO,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the timestamp is stored before the dialog's click
		// handler returns.
		sharedPreference
				.edit()
				.putString(UpdateShared.UPDATE_DATE,
						seconds.format(new Date())).commit();
	}

	/**
	 * 检查APK版本号是否变化
	 * 
	 * @return
	 */

	private boolean checkApkVerName() {
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				UpdateShared.SETTING_UPDATE_APK_INFO,
				Context.MODE_PRIVATE);
		String oldversion = sharedPreference.getString(
				UpdateShared.APK_VERSION, Const.APP_VERSION);
		if (versionEntry.getUpdateFlag() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检查升级标签
	 * 
	 * @return
	 */
	private boolean checkUpdateFlag() {

		// Any nonzero server flag counts as set.
		if (versionEntry.getUpdateFlag() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检查versionCode
	 * 
	 * @return
	 */
	private boolean checkVersionCode() {
		String oldcode  = getVersionCode();
		String newcode = versionEntry.getLatestVersion();
		// The codes are compared as strings for inequality only: server "12" against installed
		// "12" gives false, and any other value, including the empty string from a failed lookup,
		// gives true.
		if (!newcode.equals(oldcode)) {
			return true;
		}
		return false;
	}
	
	//获取应用版本号
	public String getVersionCode(){
		// Stays empty if the package lookup throws, and the empty string is what gets sent as
		// currentVersion.
		String versionCode = "";
	    try {
	    	PackageManager packageManager = mContext.getPackageManager();
	        PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
		    versionCode = String.valueOf(packInfo.versionCode);

		    Log.d(TAG,"tim add get versionCode"+versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionCode;
		        
	}
	
	public String getPackageName(){
		return mContext.getPackageName();
	}
	

	//获取设备的唯一标识
	public String getDeviceID(){
        // Uses the telephony service's device ID, which checkDownload copies into Const.DEVICE_ID
        // for the request query.
        TelephonyManager tm = (TelephonyManager) mContext
        .getSystemService(Context.TELEPHONY_SERVICE);
        String DEVICE_ID = tm.getDeviceId();

		Log.e("DEVICE_ID ", DEVICE_ID + " ");
		
		return DEVICE_ID;
	}
	

	/**
	 * 文件共享常量
	 * 
	 */
	interface UpdateShared {
		// 更新文件共享存储
		String SETTING_UPDATE_APK_INFO = "cbt_upgrade_setting";
		// 更新APK版本
		String APK_VERSION = "apkversion";
		// 更新APK的VercodeName
		String APK_VERCODE = "apkvercode";
		// 上次检查更新时间
		String CHECK_DATE = "checkdate";
		// 上次更新APK，不是指文件共享的修改
		String UPDATE_DATE = "updatedate";
	}
}
