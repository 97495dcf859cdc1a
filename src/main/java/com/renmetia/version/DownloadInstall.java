/*
 * Drives the update download's screen side as its DownloadCallback. While the task runs it shows a
 * 0–100 progress dialog with a cancel button. On success it stores the new version name and code
 * in shared preferences and opens the system package installer on the saved file. The cancel
 * button only sets a flag, which the task reads through onCancel from its worker thread; that is
 * why the flag is volatile.
 */
package com.renmetia.version;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * 下载新版本时显示进度，下载完成后记下版本并打开安装界面
 */
public class DownloadInstall implements DownloadCallback {

	private final Context context;
	private final String versionName;
	private final String versionCode;
	private ProgressDialog progressDialog;
	private volatile boolean cancelled;

	public DownloadInstall(Context context, String apkPath, String versionName, String versionCode) {
		this.context = context;
		this.versionName = versionName;
		this.versionCode = versionCode;
	}

	@Override
	public void onDownloadPreare() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Back and outside taps can't close the dialog, so the cancel button is the only way for
		// the user to end the download.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelled = true;
					}
				});
		progressDialog.show();
	}

	@Override
	public void onChangeProgress(int progress) {
		progressDialog.setProgress(progress);
	}

	@Override
	public void onCompleted(boolean state, String filepath) {
		progressDialog.dismiss();
		if (!state) {
			// A cancelled download also completes with false; the flag limits the failure toast to
			// real failures.
			if (!cancelled) {
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		context.getSharedPreferences(DownloadManager.UpdateShared.SETTING_UPDATE_APK_INFO,
				Context.MODE_PRIVATE).edit()
				.putString(DownloadManager.UpdateShared.APK_VERSION, versionName)
				.putString(DownloadManager.UpdateShared.APK_VERCODE, versionCode).commit();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filepath)),
				"application/vnd.android.package-archive");
		// Starting an activity from a context that is not an Activity needs a new task, so the
		// flag is set.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public boolean onCancel() {
		return cancelled;
	}
}
