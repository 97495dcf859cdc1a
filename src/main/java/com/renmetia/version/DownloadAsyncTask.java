/*
 * Downloads a file over HTTP to a local path on a background thread and reports start, progress
 * and result to a DownloadCallback on the main thread. execute takes the URL first and the save
 * path second. The callback's onCancel is polled between chunks so the caller can stop the
 * download, and a stopped or failed download deletes its file.
 */
package com.renmetia.version;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 APK：execute(下载地址, 保存路径)，进度与结果交给 DownloadCallback
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private static final String TAG = "DownloadAsyncTask";
	private final DownloadCallback callback;
	private String savePath;

	public DownloadAsyncTask(DownloadCallback callback, Context context) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onDownloadPreare();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Kept in a field because onPostExecute hands the path to onCompleted.
		savePath = params[1];
		File file = new File(savePath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// Any status other than 200 ends the task with false before anything is written to
			// disk.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength gives -1 when the server sends no length, and then no progress is
			// published. Otherwise 400,000 of 1,600,000 bytes gives 25.
			long total = conn.getContentLength();
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					// Cancellation is checked once per read of up to 8192 bytes, so a stop takes
					// effect on the next chunk, with the partial file removed and false returned.
					if (callback.onCancel()) {
						out.close();
						file.delete();
						return false;
					}
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						publishProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download failed", e);
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		callback.onChangeProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		callback.onCompleted(result, savePath);
	}
}
